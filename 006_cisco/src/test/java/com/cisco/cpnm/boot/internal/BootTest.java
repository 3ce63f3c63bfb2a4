/*
 * Builds one install root, starts the boot on it the way the launcher would, and checks what that
 * boot produced. The root holds a signed sgz with the application and a resource, a pfj with an
 * unsigned class, and a version.xml packed into cna_disc.sgz, but no cache yet.
 * startOnPackagesWithoutCache runs once before all tests and leaves its results in the static
 * fields, so every test reads the same first boot. servicesAndInstaller also adds package folders,
 * rewrites the cache and starts a second boot on the same root. Each start() appends to the shared
 * documents list.
 */
package com.cisco.cpnm.boot.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.cpnm.boot.external.BootEvent;
import com.cisco.cpnm.boot.external.BootEventListener;
import com.cisco.cpnm.boot.external.BootException;
import com.cisco.cpnm.boot.external.BootedApp;
import com.cisco.cpnm.boot.external.ComponentIF;
import com.cisco.cpnm.boot.external.DynamicDiscoverySystem;
import com.cisco.cpnm.boot.external.Installer;
import com.cisco.cpnm.boot.external.PkgInfo;
import com.cisco.cpnm.boot.external.PkgSet;
import com.cisco.nm.tools.sgz.v2x.Tools;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.security.AllPermission;
import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The boot started, as the launcher starts it, on an install root whose packages/ holds one
 * package and which has no cache yet: a signed sgz with the application and a resource, a pfj
 * with an unsigned class, and a classpath entry.
 */
public class BootTest {

    /**
     * Install root, shared by all tests; every path the boot and the tests use is relative to it.
     */
    static File root;
    /**
     * One "url target" line per showDocument call, from every boot that start() creates.
     */
    static List<String> documents = new ArrayList<String>();
    static BootstrapApplet boot;

    @BeforeClass
    public static void startOnPackagesWithoutCache() throws Exception {
        // Root for this class's install tree; the later steps create packages/, classes/, startup/
        // and, through the boot, cache/ under it.
        root = Tools.dir("boot");
        File pkg = new File(root, "packages/app-1.0");
        File classes = new File(root, "classes");
        pkg.mkdirs();
        // Main implements BootedApp with empty lifecycle methods so the boot can create it as the
        // delegate that the stub names. Plain is a bare class that later goes only into the pfj.
        Packages.compile(classes, "package app; public class Plain { }",
            "package app; public class Main implements com.cisco.cpnm.boot.external.BootedApp {"
            + " public void setBootApp(com.cisco.cpnm.boot.external.BootApp b) { }"
            + " public void init() { } public void start() { } public void stop() { } public void destroy() { } }");
        Tools.write(new File(classes, "app/res.txt"), "resource");
        // Signed archive holding only Main.class and res.txt; Plain is left out, so it can reach
        // the loader only through the pfj.
        Tools.sgz(classes, "-c", "-s", "-f", new File(pkg, "app.sgz").getPath(), "app/Main.class", "app/res.txt");
        byte[] plain = Files.readAllBytes(new File(classes, "app/Plain.class").toPath());
        Packages.pfj(new File(pkg, "plain.pfj"), "app/Plain", plain);
        // The sizes in the description come from the real files: res.txt has size 8 because
        // "resource" is 8 bytes. The super of app/Main.class is BootedApp, and
        // componentsLoadFromTheCache expects discovery to report it. The classpath lib/app.jar is
        // what forcedMergeAsksForRelaunch expects at the front of CLASSPATH.
        pack(pkg, "<vf><package><id>app</id><version>1.0</version><name>App</name><description>the test"
            + " application</description><archive><name>app</name><ext>sgz</ext><classpath>lib/app.jar</classpath>"
            + "<count>2</count><component><name>app/Main.class</name><version>1.0</version><size>"
            + new File(classes, "app/Main.class").length() + "</size><super>" + BootedApp.class.getName()
            + "</super></component><component><name>app/res.txt</name><version>1.0</version><size>8</size>"
            + "</component></archive><archive><name>plain</name><ext>pfj</ext><count>1</count><component>"
            + "<name>app/Plain.class</name><version>1.0</version><size>" + plain.length + "</size></component>"
            + "</archive></package></vf>");
        // Only the product name is set, with no CLASSPATH, so any CLASSPATH a test reads later was
        // written by the merge.
        Tools.write(new File(root, "startup/startup.properties"), "PRODUCT_FULL_NAME=Test\n");
        // ROOTDIR is given both as a system property and as a stub parameter; tearDown clears the
        // property again.
        System.setProperty("ROOTDIR", root.getPath());
        boot = start();
    }

    @AfterClass
    public static void tearDown() {
        System.clearProperty("ROOTDIR");
    }

    /**
     * A package folder with its version.xml in cna_disc.sgz, made by the sgz tool.
     */
    static void pack(File pkg, String versionXml) throws Exception {
        Tools.write(new File(pkg, "version.xml"), versionXml);
        Tools.sgz(pkg, "-c", "-f", "cna_disc.sgz", "version.xml");
    }

    /**
     * Builds and initialises the boot as the launcher does; its applet context records the
     * documents that the boot asks for.
     */
    static BootstrapApplet start() {
        // Proxy context that records showDocument(url, target) and returns null for every other
        // call.
        AppletContext context = (AppletContext) Proxy.newProxyInstance(BootTest.class.getClassLoader(),
            new Class[] { AppletContext.class }, (p, m, a) -> {
                if (m.getName().equals("showDocument")) {
                    // A null URL prints as "null", which is how the relaunch request appears in
                    // forcedMergeAsksForRelaunch.
                    documents.add(a[0] + " " + a[1]);
                }
                return null;
            });
        BootstrapApplet applet = new BootstrapApplet();
        // The stub returns the context for getAppletContext, the root for the ROOTDIR parameter
        // and app.Main for DELEGATE. It returns null for any other parameter.
        applet.setStub((AppletStub) Proxy.newProxyInstance(BootTest.class.getClassLoader(),
            new Class[] { AppletStub.class }, (p, m, a) -> m.getName().equals("getAppletContext") ? context
                : "ROOTDIR".equals(a[0]) ? root.getPath() : "DELEGATE".equals(a[0]) ? "app.Main" : null));
        // Only init is called, not start.
        applet.init();
        return applet;
    }

    static ClassLoader loader(BootstrapApplet applet) throws Exception {
        // Reads the private mDelegate field by reflection; the delegate's class was loaded by the
        // loader the boot built. Renaming the field breaks this helper.
        Field delegate = BootstrapApplet.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        return delegate.get(applet).getClass().getClassLoader();
    }

    @Test
    public void forcedMergeAsksForRelaunch() throws Exception {
        // Exactly one request: the first boot found no cache, merged, and asked to relaunch with a
        // null URL.
        assertEquals(Arrays.asList("null EXIT_AFTER_RELAUNCH"), documents);
        assertTrue(new File(root, "cache/version.xml").exists());
        // The package's declared classpath, relative to the root, comes first and the merged cache
        // jar second, joined by ':'.
        assertEquals("packages/app-1.0/lib/app.jar:cache/CNAarchive.jar",
                     MergeTest.load(new File(root, "startup/startup.properties")).getProperty("CLASSPATH"));
    }

    @Test
    public void componentsLoadFromTheCache() throws Exception {
        ClassLoader loader = loader(boot);
        assertEquals(ComponentClassLoader.class, loader.getClass());
        URL res = loader.getResource("app/res.txt");
        // The resource is served through a cms_comp URL, and reading it still gives the original
        // bytes.
        assertEquals("cms_comp", res.getProtocol());
        assertEquals("resource", new String(res.openStream().readAllBytes()));
        assertEquals(Arrays.asList("app.Main"),
            ((DynamicDiscoverySystem) boot.getInstance(DynamicDiscoverySystem.class)).getDiscovered(BootedApp.class));

        // a host that grants the boot all permissions: the signed class shares them, the unsigned one not
        Policy policy = Policy.getPolicy();
        // Policy is JVM-wide, so it is replaced only for the two assertions and restored in
        // finally.
        Policy.setPolicy(new Policy() {
            public boolean implies(ProtectionDomain domain, Permission permission) {
                return true;
            }
        });
        try {
            // Under an all-granting policy, the signed class's domain implies AllPermission and
            // the unsigned pfj class's domain does not.
            assertTrue(loader.loadClass("app.Main").getProtectionDomain().implies(new AllPermission()));
            assertFalse(loader.loadClass("app.Plain").getProtectionDomain().implies(new AllPermission()));
        } finally {
            Policy.setPolicy(policy);
        }
    }

    @Test
    public void servicesAndInstaller() throws Exception {
        ComponentIF cif = (ComponentIF) boot.getInstance(ComponentIF.class);
        PkgInfo[] infos = cif.getPkgInfo();
        assertEquals("app App", infos[0].getID() + " " + infos[0].getName());
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        cif.writeComponentInformation(pw);
        pw.flush();
        // Expected layout: "name : description", then each archive indented by two spaces and its
        // components by four with the version in brackets, in version.xml order.
        assertEquals("App : the test application\n  app\n    app/Main.class [1.0]\n    app/res.txt [1.0]\n"
                     + "  plain\n    app/Plain.class [1.0]\n", sw.toString());

        // Adds a second package. It depends on app-1.0 through the file:/packages/<dir> form and
        // carries an external version, package and archive installedsize, and a property. Its
        // archive names no ext.
        File extra = new File(root, "packages/extra-1.0");
        Tools.write(new File(extra, "extra/notes.txt"), "extra");
        pack(extra, "<vf><package><id>extra</id><version>1.0</version><name>Extra</name><dep><url>"
            + "file:/packages/app-1.0</url></dep><externalversion>2.5</externalversion><installedsize>40"
            + "</installedsize><properties><property><name>kind</name><value>notes</value></property>"
            + "</properties><archive><name>notes</name><installedsize>30</installedsize><count>1</count><component>"
            + "<name>extra/notes.txt</name><version>1.0</version><size>5</size></component></archive></package></vf>");
        // A package without archives, which is offered as new but never selected.
        pack(new File(root, "packages/other-1.0"), "<vf><package><id>other</id><version>1.0</version>"
            + "<name>Other</name></package></vf>");
        List<String> heard = new ArrayList<String>();
        cif.addBootEventListener(listener(heard));
        Installer installer = cif.createInstaller();
        PkgSet set = installer.getAllPackages(false);
        PkgInfo offered = null;
        for (Iterator fresh = set.getNew(); fresh.hasNext();) {
            PkgInfo info = (PkgInfo) fresh.next();
            // Keeps the last new entry whose id is extra.
            if (info.getID().equals("extra")) offered = info;
        }
        // Only extra is selected; its dependency app-1.0 is already installed, so validate passes.
        set.select(offered);
        assertTrue(set.validate());
        installer.installSelectedPackages(set);
        // The exact sequence: four progress updates counting up to the total, then one
        // save-complete event.
        assertEquals(Arrays.asList("1/4", "2/4", "3/4", "4/4", "SaveCompleteEvent[1]"), heard);

        // A second boot over the same root reads the cache the installer just wrote.
        BootstrapApplet next = start();
        cif = (ComponentIF) next.getInstance(ComponentIF.class);
        PkgInfo[] cachedInfos = cif.getPkgInfo();
        // app and extra are cached; other was never installed.
        assertEquals(2, cachedInfos.length);
        // The test does not rely on the order of the infos, so it picks extra by id.
        PkgInfo cachedExtra = cachedInfos[cachedInfos[0].getID().equals("extra") ? 0 : 1];
        assertEquals("2.5 notes", cachedExtra.getExternalVersion() + " " + cachedExtra.getProperty("kind"));
        assertArrayEquals("extra".getBytes(), loader(next).getResourceAsStream("extra/notes.txt").readAllBytes());
        ByteArrayOutputStream version = new ByteArrayOutputStream();
        cif.writeVersionInformation(version);
        assertTrue(version.toString().contains("<id>extra</id>"));
        assertTrue(version.toString().contains("<installedsize>40</installedsize>"));
        assertTrue(version.toString().contains("<installedsize>30</installedsize>"));
        // The written version data keeps both installedsize values, and the text "null" appears
        // nowhere in it.
        assertFalse(version.toString().contains("null"));

        // the deselected package is offered again; a refused selection installs nothing
        pack(new File(root, "packages/app-2.0"), "<vf><package><id>app</id><version>2.0</version>"
            + "<name>App</name></package></vf>");
        heard.clear();
        // cif now belongs to the second boot, so a fresh listener is registered on it.
        cif.addBootEventListener(listener(heard));
        set = cif.createInstaller().getAllPackages(true);
        List<String> fresh = new ArrayList<String>();
        for (Iterator it = set.getNew(); it.hasNext();) fresh.add(((PkgInfo) it.next()).getID());
        // Sorting by natural order makes the check independent of the set's iteration order.
        fresh.sort(null);
        // app 2.0 and other count as new; extra does not, since it is installed now.
        assertEquals(Arrays.asList("app", "other"), fresh);
        // Snapshot of the cache description taken before the refused install.
        byte[] cached = Files.readAllBytes(new File(root, "cache/version.xml").toPath());
        try {
            cif.createInstaller().installSelectedPackages(set);
            // Reached only if installSelectedPackages returns without a BootException.
            fail();
        } catch (BootException e) {
        }
        // The failure is reported as one save-fail event, with no progress updates before it.
        assertEquals(Arrays.asList("SaveFailEvent[1]"), heard);
        // A refused install leaves cache/version.xml unchanged, byte for byte.
        assertArrayEquals(cached, Files.readAllBytes(new File(root, "cache/version.xml").toPath()));
    }

    /**
     * Events are recorded by toString and progress as "count/total" in one list, so their relative
     * order can be asserted.
     */
    static BootEventListener listener(List<String> heard) {
        return new BootEventListener() {
            public void bootEventOccured(BootEvent ev) {
                heard.add(ev.toString());
            }

            public void progressUpdate(int count, int total) {
                heard.add(count + "/" + total);
            }
        };
    }
}
