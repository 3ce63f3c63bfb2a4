package com.cisco.cpnm.launcher;

import com.cisco.cpnm.boot.external.LauncherStatus;
import com.cisco.cpnm.boot.internal.BootstrapApplet;
import com.cisco.cpnm.i18n.ResourceBundleHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/*
 * Bootstrap for the launching application
 */
public final class AppLauncher implements LauncherStatus {
	/**
	 * Root item for the frame/dialog that the applet will reside in
	 */
	private JFrame appFrame;
	private ConsoleManager consoleMgr;
	private final String fileSep = System.getProperty("file.separator");
	private final String osName = System.getProperty("os.name");
	private BootstrapApplet applet = null;
	/*
	 * The single instance of this class is kept in this field
	 */
	private static AppLauncher launcher = null;
	private static final String codeBase = System.getProperty("user.dir"); // installation directory
	/**
	 * Splash screen container
	 */
	private LauncherSplashScreen splashScreen = null;

	private String applicationFullName = "Cisco Configuration Assistant";
	private String applicationVersion = "";
	private static String applicationCopyright = "";


	//Cisco-specific constants.  Some read from the startup.properties file
	private HashMap startupPropertiesMap;

	private static final String RECONNECT_ARGUMENT = "RECONNECTING_FROM_APPLICATION";

	/*
	 * The system property used to pass the arguments to the JVM
	 */
	private static final String COMMANDLINE_ARGUMENT_SYSTEM_PROPERTY_NAME = "commandline.arguments";

	private boolean launchedFromDesktop = true;

	private String requestedConnectionUrl = "";

	//a reference to the resource bundle handler
	private ResourceBundleHandler rbh = ResourceBundleHandler.getInstance();
	private static final String LAUNCHER_RB = "launcherRB";

	public static AppLauncher getDefaultInstance() {
		// Creates the single instance on the first call and returns the same one afterwards.
		if (launcher != null) {
			return launcher;
		} else {
			launcher = new AppLauncher();
			return launcher;
		}
	}
	/**
	 * Main method for the launcher
	 * @param args
	 */
	public static void main(String args[]) {
		AppLauncher.getDefaultInstance().initialize(args);
	}
	/**
	 * Side Note: no localized strings should be set before the resource bundle
	 * is loaded, so do not access any attributes that use strings
	 *
	 * @param args
	 */
	@SuppressWarnings("deprecation")
	private void initialize(String[] args) {
		// Must come first, because getLocalizedString and all localized messages depend on this
		// bundle.
		ResourceBundleHandler.loadResourceBundle(LAUNCHER_RB);
		// On Windows, align user.home with the USERPROFILE environment variable

		String osName = System.getProperty("os.name");
		// Done before hasWriteAccess and anything else that reads user.home, so the write check
		// and later files use the same home directory as USERPROFILE.
		if (osName.contains("Windows")) {
			String userHome_System = System.getProperty("user.home");
			if (userHome_System != null) {
				String userHome_Environment = System.getenv("USERPROFILE");
				if (userHome_Environment != null) {
					if (!userHome_Environment.equals(userHome_System)) {
						System.setProperty("user.home", System.getenv("USERPROFILE"));
					}
				}
			}
		}

		//checks for accessibility JDK installation and if required then repairs them
		handleAccessibilityErrors();
		//If there is some error while has write acess then return.
                if(!hasWriteAccess()) {
                    return;
                }

		// Must run before getStartupPropertiesMap, which copies requestedConnectionUrl into the
		// map as CONNECTION.
		parseLaunchingModeAndUrl(args);  
		startupPropertiesMap = this.getStartupPropertiesMap();

		// Must run after the startup properties are loaded, because it reads PRODUCT_FULL_NAME,
		// and before registerAppLock, so this launch's own LOCK is never mistaken for another
		// instance.
		handleMultipleSessions();

		//initialize the splash screen
		splashScreen = LauncherSplashScreen.getSplashScreen(codeBase);
		if (splashScreen == null) {
			LauncherErrorHandler.showError("Corrupt installation - launcher files not found", true);
			return;
		}

		//set the version information and display screen
		if (startupPropertiesMap.containsKey("COPYRIGHT"))
		{
			applicationCopyright=startupPropertiesMap.get("COPYRIGHT").toString();
		}

		//Show copyright info.
		splashScreen.show();
		splashScreen.displayProductDetails(applicationFullName, applicationVersion, applicationCopyright);

		boolean startedApp = false;
		try {			
			updateProgress("Setting look and feel...");
			//this is the earliest we can do
			OSAdapter.getDefaultUtils().setLookAndFeel();			
			
			/*
			 * Creates a file named "LOCK" in the utilities directory
			 */
			registerAppLock();

			//launch the console manager
			consoleMgr = new ConsoleManager();

			if (startupPropertiesMap.containsKey("PRODUCT_SHORT_NAME"))
			{
				consoleMgr.setProductShortName(startupPropertiesMap.get("PRODUCT_SHORT_NAME").toString());
			}
			consoleMgr.init();

			//need to create the stub & context & applet
			LauncherStub stub = new LauncherStub();
			stub.setParameterMap(startupPropertiesMap);
			LauncherContext context = new LauncherContext();
			context.setAppHelper(AppLauncher.this);
			stub.setAppletContext(context);

			updateProgress("Initializing package manager");

			applet = new BootstrapApplet();
			applet.setConsoleLogFile(consoleMgr.getConsoleLogFile());
			applet.setLauncherStatusManager(this);
			applet.setStub(stub);
			applet.init();

			/*
			 * and now use the AWT Event Dispatch Thread to start the applet
			 */
			startApplet();			


			// startApplet may only queue the start on the Event Dispatch Thread. From here on,
			// errors are logged rather than shown as fatal.
			updateProgress("Initializing user interface");     
			startedApp = true;

			//the applet is running, so the application frame can be created
			appFrame = new JFrame();
			appFrame.getContentPane().add(applet);			

			appFrame.setBackground(Color.LIGHT_GRAY);
			// Closing the window always goes through the exit confirmation instead of disposing
			// the frame.
			appFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			appFrame.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent evt) {
					getExitConfirmation();
				}
			});
			appFrame.setTitle(applicationFullName);
			setAppWindowDefaultSizeAndLocation();

			//load the icon image
			final String appIconImageName = "application.png";
			final java.net.URL appIconImageUrl = LauncherSplashScreen.class.getResource("/" + appIconImageName);

			Image appIconImage = null;
			if (appIconImageUrl != null) {	
				appIconImage = Toolkit.getDefaultToolkit().createImage(appIconImageUrl);
				if (appIconImage != null) {
					appFrame.setIconImage(appIconImage);					
				}
			}			

			//make sure the app is the front most item on the desktop
			appFrame.requestFocus();
			appFrame.setVisible(true);

			disposeSplashScreen();



		} catch (Throwable t) {		
			disposeSplashScreen();
			String errorMessage = getExceptionErrors(t);		
			/*
			 * Once the application has started, only log the error;
			 * otherwise show it and exit
			 */
			
			if (startedApp) {
				// consoleMgr is always set once startedApp is true, because it is created before
				// the applet.
				consoleMgr.logErrorMessage(errorMessage);
				return;
			}
			LauncherErrorHandler.showError(errorMessage,true);

			return;
		} finally {
			//log all the system variables
			logSystemInfo();

			//Put the application in front of the user's display
			if (!(appFrame ==null)) {
				// Runs after both the normal and the error paths, so only a frame that was
				// actually shown is brought to the front.
				if (appFrame.isVisible()) {
					if (!appFrame.hasFocus()) {
						appFrame.toFront();
					}
				}
			}
		}
	}

	/**
	 * Produces "java.io.IOException: x\n  at A.b(A.java:1)\n", with one "  at" line per stack
	 * frame.
	 */
	private String getExceptionErrors(Throwable t) {
		StringBuffer buf = new StringBuffer("");
		buf.append(t.toString()).append("\n"); //NOI18N
		StackTraceElement ste[] = t.getStackTrace();
		for (int i = 0; i < ste.length; i++) {
			buf.append("  at " + ste[i].toString()).append("\n"); //NOI18N
		}
		return buf.toString();
	}
	private String getRandomFileName() {
		StringBuffer buffer = new StringBuffer("tempFile");
		java.util.Random random = new java.util.Random();
		buffer.append(random.nextLong());
		buffer.append(System.currentTimeMillis());
		buffer.append(random.nextLong());
		// Minus signs from negative longs are removed. Example: -5, 1000, 7 gives
		// "tempFile-510007", then "tempFile510007".
		return buffer.toString().replaceAll("-", "");
	}
	private void cleanup(File[] files) {
		for (int i = 0; i < files.length; i++) {
			if (files[i] != null) {
				if (files[i].exists()) {
					try {
						files[i].delete();
						// Files that cannot be deleted now, for example while still held open, are
						// scheduled for deletion at JVM exit.
						if (files[i].exists()) {
							files[i].deleteOnExit();
						}
					} catch (SecurityException e) {
						//do nothing
					}
				}
			}
		}
	}
	private boolean hasWriteAccess() {
		StringBuffer buffer = new StringBuffer("");
		File installationDir = new File(codeBase);
		File userHomeDir = new File(
				System.getProperty("user.home"));
		File installationDirTempFile = null;
		File userHomeDirTempFile = null;
		boolean hasWriteAccess = false;
		try {
			// If the installation directory throws, the user home file is never created and stays
			// null, which cleanup tolerates.
			installationDirTempFile = new File(installationDir, getRandomFileName());
			userHomeDirTempFile = new File(userHomeDir, getRandomFileName());
			// createNewFile returning false (the name already exists) still counts as access. Only
			// an exception marks the check as failed.
			installationDirTempFile.createNewFile();
			userHomeDirTempFile.createNewFile();
			hasWriteAccess = true;
		} catch (Throwable t) {
			String errorStackTrace = getExceptionErrors(t);
			System.err.println(errorStackTrace);
			if (t.getMessage() != null) {
				buffer.append(getLocalizedString("Read/write access problems:\n"));
				buffer.append(t.getMessage());
			} else {
				buffer.append(getLocalizedString(
						"Cannot verify read/write access to installation directory and user home directory"));
				buffer.append("\n"); //NOI18N
				buffer.append(errorStackTrace);
			}
			buffer.append("\n=======================================\n"); //NOI18N
			buffer.append(getLocalizedString(
					"Note: Read/write access is required for user home directory and installation directory:\n"));
			buffer.append(userHomeDir.toString());
			buffer.append("\n"); //NOI18N
			buffer.append(installationDir.toString());
			buffer.append("\n=======================================\n"); //NOI18N
			LauncherErrorHandler.showError(
					buffer.toString(), true);
		} finally {
			cleanup(new File[]{installationDirTempFile, userHomeDirTempFile});
		}
		return hasWriteAccess;
	}
	private void startApplet() {

		// applet.start must run on the Event Dispatch Thread. Off it, the call re-posts itself and
		// returns before the applet has started.
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					startApplet();
				}
			});
			return;
		}

		applet.start();
	}
	/**
	 *Look for startup.properties and create a hashmap 
	 * that contains all the properties in this file
	 */
	private HashMap getStartupPropertiesMap() {

		HashMap map = new HashMap();

		//add the location of the installation directory
		System.setProperty ("ROOTDIR", codeBase);

		// Set before the file is read, so startup.properties entries with the same keys override
		// them.
		map.put("ROOTDIR", codeBase); //NOI18N
		map.put("CODEBASE", codeBase); //NOI18N


		if (!requestedConnectionUrl.equals (""))
			map.put ("CONNECTION", requestedConnectionUrl);


		StringBuffer filePath = new StringBuffer(codeBase);
		filePath.append(fileSep).append("startup").append(fileSep).append("startup.properties"); //NOI18N
		File f = new File(filePath.toString());
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(f);

			Properties startupProperties = new Properties();

			//load the startup properties as a set of name-value pairs
			startupProperties.load(fis);

			Iterator iter = startupProperties.keySet().iterator();

			while (iter.hasNext()) {
				String propertyName = iter.next().toString();
				String propertyValue = startupProperties.getProperty(propertyName);
				map.put(propertyName, propertyValue);
			}
		} catch (Exception e) {
			// On a read failure the error is shown, but the map is still returned with the entries
			// added above.
			String errorMessage = e.getMessage();
			if (errorMessage == null) {
				errorMessage = "Cannot read startup.properties";
			}
			LauncherErrorHandler.showError(errorMessage,true);

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					//do nothing
				}
			}
		} //finally


		// now set the full name and the version
			if (map.containsKey("PRODUCT_FULL_NAME"))
			{

				String val = map.get("PRODUCT_FULL_NAME").toString();

				// A blank or whitespace-only value keeps the default name or version.
				if ((val!=null) && (!val.trim().equals("")))
					applicationFullName = val;
			}

			if(map.containsKey("PRODUCT_VERSION"))
			{
				String val = map.get("PRODUCT_VERSION").toString();

				if ((val!=null) && (!val.trim().equals("")))

					applicationVersion   = val;
			}

		return map;
	}

	/**
	 *  Retrieves URL from either command line or from the environment variable
	 * 
	 * @param args
	 */
	private void parseLaunchingModeAndUrl(String args[]) {
		URL url = null;
		// When this system property is set and non-empty, args is ignored entirely, even if the
		// property has no reconnect token.
		final String cmdLineSysPropValue = System.getProperty(COMMANDLINE_ARGUMENT_SYSTEM_PROPERTY_NAME);
		if (cmdLineSysPropValue != null && !cmdLineSysPropValue.equals("")) //NOI18N
		{
			if (cmdLineSysPropValue.indexOf(RECONNECT_ARGUMENT) != -1) {
				launchedFromDesktop = false;
				int argStartingIndex = cmdLineSysPropValue.indexOf(RECONNECT_ARGUMENT) + RECONNECT_ARGUMENT.length() + 1;
				int argEndingIndex = cmdLineSysPropValue.length();
				String argument = cmdLineSysPropValue.substring(argStartingIndex, argEndingIndex);

				try {
					url = new URL(argument);
					requestedConnectionUrl = url.toString();

				} catch (MalformedURLException e) {
					//ignore this one
				}
				// "OFFLINE" is not a valid URL, so it falls through the catch above and is stored
				// as a marker instead.
				if (argument.equals("OFFLINE")) //NOI18N
				{
					requestedConnectionUrl = "OFFLINE";
				} //if
			}
		} //if
		else {

			// The first argument that parses as a URL wins. Arguments that do not parse are
			// skipped.
			for (int i = 0; i < args.length; i++) {
				if (requestedConnectionUrl.equals("")) //NOI18N
				{
					try {
						url = new URL(args[i]);
						requestedConnectionUrl = url.toString();
						break;

					} catch (MalformedURLException e) {
					}
				}
			}
		} //else
	}

	/**
	 * hide the splash screen
	 */
	private void disposeSplashScreen() {
		if (splashScreen != null) {
			splashScreen.dispose();
		}
	}

	/**
	 * Displays the initial progress of the launch on the splash screen
	 * @param status
	 */
	public void updateProgress(String status) {
		if (splashScreen != null && status != null) {
			// status is a resource-bundle key and is shown in its localized form.
			splashScreen.updateStatus(getLocalizedString(status));
		}

	}

	/**
	 * Perform all exit operations
	 */
	void completeExitOperations() {
		try {
			if (applet != null) {
				// stop precedes destroy, following the applet lifecycle. Any exception is only
				// printed, so the caller's System.exit still runs.
				applet.stop();
				applet.destroy();
			}

			if (consoleMgr != null) {
				consoleMgr.exit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Launches an instance of the application for the new device using the new URL
	 */
	void launchNewSessionForRequestedUrl(String urlString) {		
		launchAppInstance(urlString, RECONNECT_ARGUMENT);
	}

	/**
	 * Launches new app instance for current device(same URL)
	 *
	 */
	void relaunchAppForCurrentUrl(String urlString) {
		launchAppInstance(urlString, ""); //NOI18N
	}


	void relaunchApp() {
		launchAppInstance("", ""); //NOI18N
	}

	void relaunchAppInOfflineMode() {
		// The space splits into two tokens when invokeLauncher builds the command. With an empty
		// URL, the new process receives the token followed by OFFLINE.
		launchAppInstance("", RECONNECT_ARGUMENT + " OFFLINE"); //NOI18N
	}

	/**
	 * Launcher method invoked to launch an instance of the app
	 *
	 */
	void launchAppInstance(String urlString, String reconnectArgument) {

		invokeLauncher(urlString, reconnectArgument);
	}

	private void invokeLauncherForWindowsPlatform(String urlString, String reconnectArgument) {
		String[] commandArray = null;
		File prelaunchJarFile = new File(codeBase + "\\utilities\\prelaunch\\prelaunch.jar"); //NOI18N
		String workingDirPath = codeBase;

		String launcherFileRelativePath = null; //executables needs to be referred to by their relative path
		File launcherFile = null;
		StringBuffer sb = new StringBuffer(codeBase);
		String launcherFilePath = sb.append("\\startup\\startup-script.vbs").toString(); //NOI18N
		launcherFileRelativePath = "startup\\startup-script.vbs"; //NOI18N		
		launcherFile = new File(launcherFilePath);		

		//if startup scripts not found, launch is done using prelaunch		
		if (!launcherFile.exists()) {
			sb = new StringBuffer(codeBase);
			sb.append("\\utilities\\prelaunch\\prelaunch.exe"); //NOI18N
			launcherFile = new File(sb.toString());

			if (!launcherFile.exists()) { //no launcher visible and no prelaunch		
				LauncherErrorHandler.showError("Corrupt Installation, no launcher files found.", false);
				return;
			} else { //new launcher exists, also check if we really need exe or just any prelaunch jar being pointed to

				if (prelaunchJarFile.exists()) {
					workingDirPath = workingDirPath + "\\utilities\\prelaunch"; //NOI18N
					launcherFileRelativePath = "prelaunch.exe"; //NOI18N
				} else {
					launcherFileRelativePath = "utilities\\prelaunch\\prelaunch.exe"; //NOI18N
				}
			}

		} //launch using prelaunch

		File workingDirForNewProcess = new File(workingDirPath);

		if (launcherFileRelativePath.endsWith(".vbs")) {
			reconnectArgument = "NULL"; //NOI18N
			if (urlString.equals("")) //NOI18N
			{
				urlString = "NULL"; //NOI18N
			}
		}

		commandArray = new String[]{"cmd", "/c", "start", launcherFileRelativePath, reconnectArgument, urlString}; //NOI18N


		createProcess(commandArray, workingDirForNewProcess);
	}

	private void createProcess(String[] commandArrayForNewProcess,
			File workingDirForNewProcess) {
		String[] envVariablesForNewProcess = null;
		try {
			Runtime.getRuntime().exec(commandArrayForNewProcess, envVariablesForNewProcess, workingDirForNewProcess);
		} catch (Exception e) { //in case of exception, launch is failed!
			String errorMessage = e.getMessage();
			if (errorMessage == null) {
				errorMessage = "Failed to launch new JVM"; //NOI18N
			}
			LauncherErrorHandler.showError(errorMessage, false);
			e.printStackTrace();
		}
	}

	private void invokeLauncher(String urlString, String reconnectArgument) {

		final String DEFAULT_USER_LANGUAGE = "en"; //NOI18N
		final String DEFAULT_USER_REGION = "US"; //NOI18N

		final String DEFAULT_JVM_STARTING_HEAP = "128m"; //NOI18N
		final String DEFAULT_JVM_MAXIMUM_HEAP = "128m"; //NOI18N
		final String DEFAULT_JVM_OTHER_OPTIONS = ""; //NOI18N

		final String PROPERTY_JAVAPATH = "JAVAPATH"; //NOI18N
		final String PROPERTY_CLASSPATH = "CLASSPATH"; //NOI18N
		final String PROPERTY_LAUNCHCLASS = "LAUNCHCLASS"; //NOI18N

		final String PROPERTY_STARTING_HEAP = "JVM_STARTING_HEAP"; //NOI18N
		final String PROPERTY_MAXIMUM_HEAP = "JVM_MAXIMUM_HEAP"; //NOI18N
		final String PROPERTY_JVM_OPTIONS = "JVMOPTIONS"; //NOI18N

		final String PROPERTY_USER_LANGUAGE = "USER_LANGUAGE"; //NOI18N
		final String PROPERTY_USER_REGION = "USER_REGION"; //NOI18N

		ArrayList<String> commandList = new ArrayList<String>();

		File propFile = new File(codeBase + System.getProperty("file.separator") + "startup" //NOI18N
				+ System.getProperty("file.separator") + "startup.properties"); //NOI18N
		Properties startupProperties = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(propFile);

			startupProperties = new Properties();

			//load the startup properties as a set of name-value pairs
			startupProperties.load(fis);

			if (startupProperties.containsKey(PROPERTY_JAVAPATH)
					&& startupProperties.containsKey(PROPERTY_CLASSPATH)
					&& startupProperties.containsKey(PROPERTY_LAUNCHCLASS)) {
				// On Windows javaw is used, so the new JVM opens no console window.
				String javaPath = System.getProperty("java.home") //NOI18N
						+ System.getProperty("file.separator") + "bin" //NOI18N
						+ System.getProperty("file.separator") //NOI18N
						+ (!System.getProperty("os.name").startsWith("Windows") ? "java" : "javaw");//NOI18N

				String classPath = startupProperties.getProperty(PROPERTY_CLASSPATH);
				// CLASSPATH is written with Windows separators. Example on Unix:
				// "lib\a.jar;lib\b.jar" becomes "lib/a.jar:lib/b.jar".
				if (!System.getProperty("file.separator").equals("\\")) //NOI18N
				{
					classPath = classPath.replaceAll("\\\\", //NOI18N
							System.getProperty("file.separator")); //NOI18N
				}

				if (!System.getProperty("path.separator").equals(";")) //NOI18N
				{
					classPath = classPath.replaceAll(";", //NOI18N
							System.getProperty("path.separator")); //NOI18N
				}

				String launchClass = startupProperties.getProperty(PROPERTY_LAUNCHCLASS);

				//user language and region
				String userLanguage = System.getProperty("user.language"); //NOI18N
				// The fallbacks from startup.properties and the defaults apply only when the
				// running JVM has no such property.
				if (userLanguage == null) {
					userLanguage = startupProperties.getProperty(PROPERTY_USER_LANGUAGE);
					if (userLanguage == null) {
						userLanguage = DEFAULT_USER_LANGUAGE; //NOI18N
					}
				}

				String userRegion = System.getProperty("user.region"); //NOI18N
				if (userRegion == null) {
					userRegion = startupProperties.getProperty(PROPERTY_USER_REGION);
					if (userRegion == null) {
						userRegion = DEFAULT_USER_REGION; //NOI18N
					}
				}


				//initial heap size
				String startingHeap = startupProperties.getProperty(PROPERTY_STARTING_HEAP);
				if (startingHeap == null) {
					startingHeap = DEFAULT_JVM_STARTING_HEAP; //NOI18N
				}

				//maximum heap size
				String maximumHeap = startupProperties.getProperty(PROPERTY_MAXIMUM_HEAP);
				if (maximumHeap == null) {
					maximumHeap = DEFAULT_JVM_MAXIMUM_HEAP; //NOI18N
				}

				//other JVM options
				String jvmOtherOptions = startupProperties.getProperty(PROPERTY_JVM_OPTIONS);
				if (jvmOtherOptions == null) {
					jvmOtherOptions = DEFAULT_JVM_OTHER_OPTIONS; //NOI18N
				}


				//generate the command
				StringBuffer jvmOptions = new StringBuffer();

				jvmOptions.append("-Xms").append(startingHeap).append(" "); //NOI18N
				jvmOptions.append("-Xmx").append(maximumHeap).append(" "); //NOI18N

				jvmOptions.append("-Duser.language=").append(userLanguage).append(" "); //NOI18N
				jvmOptions.append("-Duser.region=").append(userRegion); //NOI18N

				if (!jvmOtherOptions.equals("")) //NOI18N
				{
					jvmOptions.append(" ").append(jvmOtherOptions); //NOI18N
				}

				StringBuffer command = new StringBuffer(""); //NOI18N
				command.append(javaPath).append(" "); //NOI18N
				command.append(jvmOptions.toString()).append(" "); //NOI18N
				command.append("-classpath ").append(classPath).append(" "); //NOI18N
				command.append(launchClass).append(" "); //NOI18N
				command.append(reconnectArgument).append(" "); //NOI18N
				command.append(urlString);

				System.out.println("command generated is:"); //NOI18N
				System.out.println(command.toString());
				commandList = new ArrayList<String>();

				// The Java path and class path are passed as single arguments. The JVM options and
				// the remaining values are split on whitespace, so an empty reconnect argument or
				// URL adds no argument at all.
				commandList.add(javaPath);
				addTokens(commandList, jvmOptions.toString());
				commandList.add("-classpath"); //NOI18N
				commandList.add(classPath.trim());
				addTokens(commandList, launchClass + " " + reconnectArgument + " " + urlString); //NOI18N

			} else {
				// Without all three keys no command is built, and commandList stays empty.
				LauncherErrorHandler.showError("Required Startup properties not found", true);//NOI18N
			}
		} catch (Exception e) {
			e.printStackTrace();
			LauncherErrorHandler.showError(e.getMessage(), true);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// If the properties were missing or unreadable, the error is already shown and commandList
		// is still empty, so no process is started.
		if (commandList.isEmpty()) {
			return;
		}
		try {
			ProcessBuilder process = new ProcessBuilder(commandList);
			process.directory(new File(codeBase));
			process.start();
		} catch (Exception e) {
			e.printStackTrace();
			LauncherErrorHandler.showError(" Error in Runtime.exec ", true); //NOI18N
		}
	}

	/**
	 * Adds each whitespace-separated word of text to the command; blank text adds none.
	 */
	private static void addTokens(List<String> command, String text) {
		StringTokenizer strTok = new StringTokenizer(text);
		while (strTok.hasMoreTokens()) {
			command.add(strTok.nextToken());
		}
	}

	void displayURL(String urlString) {

		try {
			OSAdapter.getDefaultUtils().launchBrowser(urlString);
		} catch (Exception e) {
			String errorMessage = e.getMessage();
			if (errorMessage == null) {
				errorMessage = "Exception in displayURL " + urlString; //NOI18N
			}
			LauncherErrorHandler.showError(errorMessage, false);
		}
	}

	/**
	 *Tries to create the LOCK file in the utilities directory
	 *
	 *
	 */
	private void registerAppLock()
	{
		StringBuffer lockFilePath = new StringBuffer(codeBase);
		lockFilePath.append (this.fileSep).append("utilities"); //NOI18N
		lockFilePath.append (this.fileSep).append("LOCK"); //NOI18N

		try
		{
			File lockFile = new File(lockFilePath.toString());
			// Opening in "rw" mode creates LOCK if it is absent. A later launch treats a LOCK it
			// cannot delete as a running instance.
			RandomAccessFile raf = new RandomAccessFile(lockFile, "rw"); //NOI18N
		}
		catch (Exception e)
		{
			//the lock is optional
		}
	}

	void setAppTitle (String title)
	{
		// Only valid after initialize has created the frame. Before that, appFrame is null.
		appFrame.setTitle(title);
	}

	void getExitConfirmation ()
	{		
		int selectedOption = JOptionPane.showConfirmDialog(
				appFrame,
				getLocalizedString("Are you sure you want to exit?"),
				getLocalizedString("Exit"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE
				); //NOI18N

		// No, or closing the dialog, leaves the application running.
		if (selectedOption == JOptionPane.YES_OPTION)
			handleExitRequest(false);
	}

	void handleExitRequest (boolean askConfirmation)
	{
		// With true, the confirmation dialog calls back here with false only if the user chooses
		// Yes.
		if (askConfirmation)
		{

			getExitConfirmation ();
			//will invoke this method again with askConfirmation false
		}
		else
		{
			completeExitOperations ();
			System.exit(0);
		}
	}

	/**
	 * convenience method
	 * @param key
	 * @return
	 */
	private String getLocalizedString (String key)
	{
		return rbh.getString(key);
	}

	void setAppWindowRelativeSizeAndLocation (java.awt.Rectangle relBounds)
	{
		Dimension screenDimension = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize();
		int screenWidth = screenDimension.width;

                // The frame fills the screen to the right of a region relBounds.width wide.
                // Example: screen 1600, rel 400x900 gives x=400, y=0, 1200x900. relBounds.x and
                // relBounds.y are ignored.
                appFrame.setBounds(relBounds.width, 0, screenWidth-relBounds.width, relBounds.height);
	}

	void setAppWindowDefaultSizeAndLocation ()
	{
		Dimension screenDimension = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds().getSize();

		int appWidth   = screenDimension.width;
		int appHeight  = screenDimension.height;
		// This always evaluates to 0, because the frame spans the full width. For 1921 pixels: 960
		// - 960 = 0.
		int appXCoord  = screenDimension.width/2 - appWidth/2;
		int appYCoord  = screenDimension.height/2 - appHeight/2;

		appFrame.setSize(appWidth, appHeight);
		appFrame.setLocation(appXCoord, appYCoord);
	}

	private void handleAccessibilityErrors() {
		final String ASSISTIVE_TECHNOLOGY_ERROR = "java.awt.AWTError: Assistive Technology not found"; //NOI18N
		final String LINK_ERROR_1 = "java.lang.UnsatisfiedLinkError: no JavaAccessBridge in java.library.path"; //NOI18N
		final String LINK_ERROR_2 = "java.lang.UnsatisfiedLinkError: no JAWTAccessBridge in java.library.path"; //NOI18N
		try {
			//force to initialize the default toolkit.
			Toolkit.getDefaultToolkit();				
		} catch (Throwable t) {
			String error = getExceptionErrors(t);
			// Matches on the text from getExceptionErrors (toString plus stack trace). Any other
			// toolkit failure is swallowed and the launch continues.
			if (error.contains(ASSISTIVE_TECHNOLOGY_ERROR)
					|| error.contains(LINK_ERROR_1)
					|| error.contains(LINK_ERROR_2)) {
				boolean repairSuccessful = AccessibilityPackageRepair.execute();
				if (!repairSuccessful)
				{
					boolean disableSuccessful = AccessibilityPackageRepair.disableAccessibility();
					if (disableSuccessful)
					{

						final StringBuffer buffer = new StringBuffer("");
						buffer.append("The Java Access Bridge related files were found to be corrupt, so accessibility has been disabled.");
						buffer.append("You can continue to use the application, but a reinstallation" + 
								"will be required if you want to use assistive technologies like" + 
								"the screen reader with this application.");
						//exit gracefully
						LauncherErrorHandler.showError(buffer.toString(),false);

						// The user is told first, then a fresh process is started and this one
						// exits.
						relaunchApp();
						System.exit(0);
					}
					else //disable attempt also failed
					{
						final StringBuffer buffer = new StringBuffer("");
						buffer.append("The installation is corrupt, ");
						buffer.append("a reinstallation is required.");
						buffer.append("If the existing installation cannot be removed due to other errors, ");
						buffer.append("manually delete the application files from the installation folder and then reinstall.");
						//exit gracefully
						LauncherErrorHandler.showError(buffer.toString(), true); //NOI18N							
					}	
				}//unsuccessful repair	

				// Reached after a successful repair, or if showError above returns. The new
				// process starts with the repaired or disabled accessibility setup.
				relaunchApp();
				System.exit(0);
			}
		}
	}

	/**
	 * Handles the possibility that the application is launched twice
	 * on the same machine
	 */
	private void handleMultipleSessions() {

		// The duplicate-instance check is skipped when PRODUCT_FULL_NAME is exactly this value.
		if (startupPropertiesMap.containsKey("PRODUCT_FULL_NAME") && startupPropertiesMap.get("PRODUCT_FULL_NAME").equals("Cisco Network Assistant")) return; // no check for CNA

		StringBuffer fileBuffer = new StringBuffer(System.getProperty("user.dir"));
		fileBuffer.append(System.getProperty("file.separator")).append("utilities");
		fileBuffer.append(System.getProperty("file.separator")).append("LOCK");

		File lockFile = new File(fileBuffer.toString());

		//if the lock file exists, cannot lock it
		if (lockFile.exists()) {
			boolean canDeleteFile = false;
			if (lockFile.exists()) {
				if (lockFile.delete()) {
					canDeleteFile = true;
				}
			}

			// A LOCK that can be deleted is taken as left over from an earlier run, and the launch
			// continues. Only an undeletable LOCK counts as another running instance.
			if ((!lockFile.exists()) || (canDeleteFile)) //then the lock file is deleted, can proceed
			{
				return;
			} else {

				//display a message that another instance is running
				Border defaultBorder = BorderFactory.createEmptyBorder(8, 8, 8, 8);

				javax.swing.JLabel label = new javax.swing.JLabel (rbh.getCompoundString("Another instance of {0} is already running.", new Object[] {applicationFullName}));
				label.setBorder(defaultBorder);

				javax.swing.JButton okButton = new javax.swing.JButton("   " + getLocalizedString("OK") + "   ");
				okButton.setBorder(defaultBorder);
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						System.exit(0);
					}
				});

				JDialog messageDialog = new JDialog();
				messageDialog.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent evt) {
						System.exit(0);
					}
				});

				messageDialog.setAlwaysOnTop(true);
				messageDialog.setModal(true);
				messageDialog.setTitle(applicationFullName);
				messageDialog.getContentPane().add(label, BorderLayout.NORTH);
				messageDialog.getContentPane().add(okButton, BorderLayout.CENTER);
				messageDialog.pack();

				Dimension screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
				// Centers the packed dialog. Example: screen 1280x1024 and dialog 300x100 give
				// (490, 462).
				int xCoord = screenDimension.width / 2 - messageDialog.getPreferredSize().width / 2;
				int yCoord = screenDimension.height / 2 - messageDialog.getPreferredSize().height / 2;
				messageDialog.setLocation(xCoord, yCoord);

				try {
					OSAdapter.getDefaultUtils().setLookAndFeel();
					// The dialog appears two seconds after the look and feel is set.
					Thread.sleep(2000);
				} catch (Exception e) {
					//nothing
				}
				// The dialog is modal and both OK and closing it call System.exit, so a duplicate
				// launch never gets past this call.
				messageDialog.setVisible(true);

			}
		}
	}

	/**
	 * Prints every environment variable and system property to standard output. It is called from
	 * the finally block of initialize, so it runs on every launch outcome.
	 */
	private void logSystemInfo() {
		System.out.println("======== System Env ===============");
		Iterator iter = System.getenv().entrySet().iterator();
		while (iter.hasNext()) {
			System.out.println(iter.next().toString());
		}
		System.out.println("======== System Properties ========");
		iter = System.getProperties().entrySet().iterator();
		while (iter.hasNext()) {
			System.out.println(iter.next().toString());
		}
		System.out.println("===================================");
		System.out.println("Using look and feel class: " + UIManager.getLookAndFeel().getName());
		System.out.println("===================================");
	}

	/**
	 * Returns null until initialize has created the frame.
	 */
	public JFrame getAppFrame() {
		return appFrame;
	}
}
