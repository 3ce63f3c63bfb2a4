/*
 * Holds the startup parameters of the DICE program as public static fields with their defaults.
 * Each field is numbered in a comment and followed by a _DESCR text, and some also have an _ALIAS
 * short name. main hands the command-line arguments to the singleton's inherited load and then
 * prints the values. semanticCheck turns the raw values into derived forms: it splits the package
 * and model lists, pulls credentials out of a hostname containing '@', and pushes the trace, debug
 * and record/playback flags into the logging and command-service layers. Those flags are copied
 * once, so changing a field after semanticCheck has run does not reach the other layers.
 */
package com.cisco.nm.dice;

import com.cisco.nm.lib.cmdsvc.CmdSvc;
import com.cisco.nm.lib.cmdsvc.common.DiceLog;
import com.cisco.nm.lib.scope.Scope;
import com.cisco.nm.util.CredentialedHostname;
import com.cisco.nm.util.HashtableFactory;
import com.cisco.nm.util.Log;
import com.cisco.nm.util.Str;
import com.cisco.nm.util.UtilEnv;

import java.applet.Applet;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.swing.JInternalFrame;

//
// Main elements of the runtime environment of the DICE applet.
// The integers number the startup parameters.
//
public class Env extends com.cisco.nm.util.Env {
    //
    // Program control.
    //
    // 0
    public static boolean printUsage = false;
    /**
     * Each _ALIAS string is a short alternative name for the parameter field just above it, as h
     * is for printUsage.
     */
    public static String printUsage_ALIAS = "h";
    public static String printUsage_DESCR = "show usage info";

    // 1
    public static boolean printPackageUsage = false;
    public static String printPackageUsage_ALIAS = "ph";
    public static String printPackageUsage_DESCR = "show usage info for packages";

    // 2
    public static boolean traceLoading = false;
    public static String traceLoading_DESCR = "trace loading";

    // 3
    public static boolean enableLoadSave = false;
    public static String enableLoadSave_DESCR = "turn on/off the loading/saving of DICE documents";

    // 4
    public static boolean execMode = true;
    public static String execMode_DESCR = "exec mode";

    // 5
    public static boolean verbose = false;
    public static String verbose_ALIAS = "v";
    public static String verbose_DESCR = "show messages";

    // 6
    public static boolean headless = false;
    public static String headless_DESCR = "don't create any GUI";

    // 7
    public static boolean debug = false;
    public static String debug_ALIAS = "d";
    /**
     * When true, semanticCheck also turns on UtilEnv.debug.
     */
    public static String debug_DESCR = "show debugging messages";

    // 8
    public static String logFormat = "<relsecs> <package>.<class>.<method>: <message>";
    /**
     * semanticCheck passes this string unchanged to Log.setFormat.
     */
    public static String logFormat_DESCR = "format of log messages";

    // 9
    public static boolean logTrace = false;
    /**
     * semanticCheck copies this into Log._PrintStackTraces.
     */
    public static String logTrace_DESCR = "append a stacktrace to each log line";

    // 10
    public static String appName_DESCR = "short name of the application";

    // 11
    public static boolean isAdtran = false;
    public static String isAdtran_DESCR = "CVDM flavor for Adtran";

    // 12
    public static String pkgs = null;
    /**
     * semanticCheck splits this on commas into pkgsArr.
     */
    public static String pkgs_DESCR = "comma-separated list of DICE packages to be loaded";

    // 13
    public static String models = null;
    /**
     * semanticCheck splits this on commas into modelsTab; while it is null, modelsTab is not
     * touched.
     */
    public static String models_DESCR = "comma-separated list of (unqualified) classnames of data models to be constructed (null==all)";

    // 14
    public static int modelTimeout = 0;
    public static String modelTimeout_DESCR = "timeout in seconds for inter-model dependencies (0 = infinite)";

    // 15
    public static boolean showInternalExceptions = false;
    public static String showInternalExceptions_ALIAS = "X";
    public static String showInternalExceptions_DESCR = "show internal/forwarded exceptions";

    // 16
    public static boolean showMemStats = false;
    public static String showMemStats_DESCR = "show memory statistics";

    // 17
    public static boolean traceResourceLoading = false;
    /**
     * When true, semanticCheck also turns on UtilEnv.verbose; a false value leaves that flag as it
     * was.
     */
    public static String traceResourceLoading_DESCR = "trace the resource loading requests";

    // 18
    public static boolean traceModelBackingup = false;
    public static String traceModelBackingup_DESCR = "trace the backing up of the data models";

    // 19
    public static boolean showModelData = false;
    public static String showModelData_DESCR = "show the data model";

    // 20
    public static boolean traceRegistry = false;
    public static String traceRegistry_DESCR = "trace registry actions";

    // 21
    public static boolean traceLaunch = false;
    public static String traceLaunch_DESCR = "trace launch and exec actions";

    // 22
    public static boolean traceAPI = true;
    /**
     * traceAPI is one of the few flags that default to on, along with execMode, connectBack and
     * createUI, so it has to be switched off explicitly.
     */
    public static String traceAPI_DESCR = "trace API-related operations";

    // 23
    public static boolean traceDiceDoc = false;
    public static String traceDiceDoc_DESCR = "trace DICE document format-related operations";

    // 24
    public static boolean connectBack = true;
    public static String connectBack_DESCR = "connect back to the device the applet was loaded from";

    // 25
    public static String protocol = null;
    public static String protocol_DESCR = "device access protocol (telnet|ssh|http|https)";

    // 26
    public static boolean traceConnect = false;
    public static String traceConnect_DESCR = "trace connecting to the device";

    // 27
    public static String hostname = null;
    /**
     * If the value holds credentials joined with '@', semanticCheck moves them into username,
     * loginpw and enablepw and keeps only the host part here.
     */
    public static String hostname_DESCR = "hostname of the target device";

    // 28
    public static String platform = "IOS";
    public static String platform_DESCR = "platform of target device (IOS|CatOS)";

    // 29
    public static int defaultSSHKeySize = 1024;
    public static String defaultSSHKeySize_DESCR = "Default SSH key size";

    // 30    
    public static String initDAA = null;
    public static String initDAA_DESCR = "initialize DAA Repository with this resource or file";

    // 31
    public static String username = null;
    /**
     * An explicit username, loginpw or enablepw wins over the credentials embedded in hostname,
     * because semanticCheck fills each of them only while it is still null.
     */
    public static String username_DESCR = "valid user name on target device";

    // 32
    public static String loginpw = null;
    public static String loginpw_DESCR = "login password on target device";

    // 33
    public static String enableUsername = null;
    /**
     * semanticCheck never fills this from hostname; it only extracts username, loginpw and
     * enablepw.
     */
    public static String enableUsername_DESCR = "enable username on target device";

    // 34
    public static String enablepw = null;
    public static String enablepw_DESCR = "enable password on target device";

    // 35
    public static boolean showExtDAAs = false;
    public static String showExtDAAs_DESCR = "show externalization of DAA repository";

    // 36
    public static boolean traceDAA = false;
    public static String traceDAA_DESCR = "trace device access attribute handling";

    // 37
    public static boolean traceScope = false;
    /**
     * semanticCheck copies this into Scope._Trace.
     */
    public static String traceScope_DESCR = "trace the parsing of Show Command output";

    // 38
    public static boolean traceRecPlay = false;
    /**
     * This flag and the record and playback flags below are copied into the command service Env,
     * but not into its ssh2 Env.
     */
    public static String traceRecPlay_DESCR = "trace record/playback mode";

    // 39
    public static boolean record = false;
    public static String record_DESCR = "record CLI commands/response into file";

    // 40
    public static boolean playback = false;
    public static String playback_DESCR = "playback CLI commands/response from file";

    // 41
    public static String cliImg = null;
    /**
     * Before the path is handed to the command service as its CLI image location, system property
     * macros in it are expanded.
     */
    public static String cliImg_DESCR = "directory to hold CLI command/response files";

    // 42
    public static boolean showCmdSvcDebug = false;
    /**
     * This flag and the two after it feed both the command service Env and its ssh2 Env.
     */
    public static String showCmdSvcDebug_DESCR = "show Command Service debug messages";

    // 43
    public static boolean showCmdSvcTrace = false;
    public static String showCmdSvcTrace_DESCR = "show Command Service trace messages";

    // 44
    public static boolean showCmdSvcError = false;
    public static String showCmdSvcError_DESCR = "show Command Service error messages";

    // 45
    public static String cmdSvcRawTraceTarget = null;
    public static String cmdSvcRawTraceTarget_ALIAS = "o";
    public static String cmdSvcRawTraceTarget_DESCR = "file to write raw CmdSvc IO into (\"-\" for stdout)";

    // 46
    public static boolean traceInit = false;
    public static String traceInit_DESCR = "trace the initialization steps";

    // 47
    public static boolean traceThreads = false;
    public static String traceThreads_DESCR = "trace the starting/stopping of threads";

    // 48
    public static boolean tracePipes = false;
    public static String tracePipes_DESCR = "trace state changes of piped streams";

    // 49
    public static boolean traceModelDeps = false;
    public static String traceModelDeps_DESCR = "trace the model dependencies";

    // 50
    public static boolean traceCliCache = false;
    public static String traceCliCache_DESCR = "trace the CLI cache";

    // 51
    public static boolean traceRequestSending = false;
    public static String traceRequestSending_DESCR = "trace the sending of requests";

    // 52
    public static boolean traceRequestQueue = false;
    public static String traceRequestQueue_DESCR = "trace the request queue operations";

    // 53
    public static boolean traceConfigReader = false;
    public static String traceConfigReader_DESCR = "trace the ConfigReader";

    // 54
    public static boolean showCliContext = false;
    public static String showCliContext_DESCR = "show the CliContext tree after each model changed to CONSTRUCTED";

    // 55
    public static boolean traceDelivery = false;
    public static String traceDelivery_DESCR = "trace the delivery of commands to the device";

    // 56
    public static String helpTagPrefix = null;
    public static String helpTagPrefix_DESCR = "string to be prepended to online help tags";

    // 57
    public static String helpIndex = null;
    public static String helpIndex_DESCR = "path/file of the online help index page";

    // 58
    public static String helpTagPrefixPath = null;
    public static String helpTagPrefixPath_DESCR = "path/file prefix for online help tags";

    // 59
    public static boolean traceUID = false;
    public static String traceUID_DESCR = "Trace UID";

    // 60
    public static boolean verboseProgress = false;
    public static String verboseProgress_DESCR = "progress information is printed on the console";

    // 61
    public static boolean showAlloyLookAndFeel = false;
    public static String showAlloyLookAndFeel_DESCR = "show Alloy Look and Feel";

    // 62
    public static boolean showPanel = false;
    public static String showPanel_DESCR = "show panel border";

    // 63
    public static String sgzLaunchOverrideSource = null;
    public static String sgzLaunchOverrideSource_DESCR = "override for SGZ cross-launching";

    // 64
    public static boolean termAfterInit = false;
    public static String termAfterInit_DESCR = "terminate after all data model are fully constructed";

    // 65
    public static boolean createUI = true;
    public static String createUI_DESCR = "construct the user interface";

    /**
     * Turns the loaded parameter fields into derived state and pushes them into other layers. It
     * reads the fields, so they must be set before it runs, and it throws if the raw trace file
     * cannot be opened.
     */
    @Override
    public void semanticCheck() throws Exception {
        //
        // Perform some checks in order to turn the information provided
        // at startup time into an easily digestable form.
        //
        pkgsArr = Str.split(pkgs, ',');

        //
        // Extract the hostname and credential parts (if any) from
        // the "hostname" startup parameter
        //
        if (hostname != null && hostname.indexOf("@") > 0) {
            // The hostname counts as credentialed only when '@' appears after the first character;
            // a value such as @host is left unchanged.
            CredentialedHostname credentials = new CredentialedHostname(hostname);
            // Each embedded part is copied only when the matching explicit field is still null, so
            // parameters given on their own take precedence.
            if (username == null)
                username = credentials._username;
            if (loginpw == null)
                loginpw = credentials._loginpw;
            if (enablepw == null)
                enablepw = credentials._enablepw;
            hostname = credentials._hostname;
        }

        //
        // Turn on Scope class tracing.
        //
        Scope._Trace = traceScope;

        //
        // Fix-up the CodeBase so that it points to an actual directory.
        //
        String codebase = ".";
        
        Applet applet = null; // never set, so the block below is skipped
        
        if (applet != null) {
            codebase = applet.getCodeBase().toString();

            //
            // Strip "file:/" and any query string.
            //
            if (codebase.startsWith("file:/"))
                codebase = Str.fsUnescaped(codebase.substring(6));
            int queryPos = codebase.indexOf('?');
            if (queryPos > 0)
                codebase = codebase.substring(0, queryPos);

            //
            // If the codebase names a file, use its directory and
            // strip a trailing slash.
            //
            File file = new File(codebase);
            if (file.isFile())
                codebase = file.getParent();
            if (codebase.endsWith("/"))
                codebase = codebase.substring(0, codebase.length() - 1);
        }

        //
        // Setup the global Logger to use the DiceLog class.
        //
        if (traceResourceLoading)
            UtilEnv.verbose = true;

        // Like the verbose switch above, this only ever turns UtilEnv.debug on; a false debug
        // never clears a value set elsewhere.
        if (debug)
            UtilEnv.debug = true;
        Log.setFormat(logFormat);
        Log._PrintStackTraces = logTrace;
        // From here on the command service logs through DiceLog, and its message flags and
        // record/playback settings are copied from the fields above.
        com.cisco.nm.lib.cmdsvc.Env.setLogType(new DiceLog());
        com.cisco.nm.lib.cmdsvc.Env._dbg = showCmdSvcDebug;
        com.cisco.nm.lib.cmdsvc.Env._trace = showCmdSvcTrace;
        com.cisco.nm.lib.cmdsvc.Env._err = showCmdSvcError;
        com.cisco.nm.lib.cmdsvc.Env._TraceRecPlay = traceRecPlay;
        com.cisco.nm.lib.cmdsvc.Env._CliImage = Str.expandPropMacros(cliImg, System.getProperties());
        com.cisco.nm.lib.cmdsvc.Env._Record = record;
        com.cisco.nm.lib.cmdsvc.Env._Playback = playback;
        // The ssh2 layer receives only the debug, trace and error flags, not the record/playback
        // settings.
        com.cisco.nm.lib.cmdsvc.ssh2.Env._dbg = showCmdSvcDebug;
        com.cisco.nm.lib.cmdsvc.ssh2.Env._trace = showCmdSvcTrace;
        com.cisco.nm.lib.cmdsvc.ssh2.Env._err = showCmdSvcError;
        
        // When models is null, modelsTab keeps its current value, which is null at class load.
        if (models != null)
            modelsTab = HashtableFactory.create(0, Str.split(models, ','));

        //
        // Construct a stream for the raw CmdSvc.
        //
        if (cmdSvcRawTraceTarget != null) {
            // "-" selects standard output. Any other value is opened with FileOutputStream, which
            // creates or truncates the file; if the file cannot be opened, that exception leaves
            // semanticCheck.
            if (cmdSvcRawTraceTarget.equals("-"))
                _cmdSvcRawLogStream = System.out;
            else
                _cmdSvcRawLogStream = new FileOutputStream(cmdSvcRawTraceTarget);
        }

    }
    
    // singleton instance
    static Env _Instance = new Env();
    /**
     * Returns the single instance created when the class is loaded.
     */
    public static Env instance() {
        return _Instance;
    }
    
    /**
     * Loads the command-line arguments into the singleton and then prints the resulting values;
     * both load and printValues are inherited.
     */
    public static void main(String[] args) {
        Env.instance().load(args);
        Env.instance().printValues();
    }

    public static byte END = 0; // the settings end here
    public static JInternalFrame _jinternalFrame = null;

    /**
     * Filled by semanticCheck from the comma-separated pkgs value.
     */
    public static String[] pkgsArr;
    public static Hashtable modelsTab; // same as models but access as a Hashtable
    /**
     * Evaluated once, when the class is initialized.
     */
    public static final boolean isK9 = CmdSvc.isK9();
    /**
     * Set by semanticCheck only when cmdSvcRawTraceTarget is given; otherwise it stays null.
     */
    public static OutputStream _cmdSvcRawLogStream;
}
