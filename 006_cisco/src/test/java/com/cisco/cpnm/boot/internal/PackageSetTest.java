/*
 * Checks the installer's selection and validation rules on a PackageSet built from inline version
 * XML. set() parses the text through VersionFile and wraps each Package in a PackageEntry.
 * Dependencies are found from the last path part of a dep URL, which is id-version, matching pkg
 * and dep. Tests select and deselect entries, then check validate or the exception it throws.
 */
package com.cisco.cpnm.boot.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cisco.cpnm.boot.external.BootException;

import java.io.ByteArrayInputStream;
import java.util.Iterator;

import org.junit.Test;

/**
 * The installer's rules over a set of packages: dependencies, major versions, installer-only.
 */
public class PackageSetTest {

    private PackageSet set(String packages) {
        // Wraps the package elements in the <vf> root that the version file expects.
        ByteArrayInputStream in = new ByteArrayInputStream(("<vf>" + packages + "</vf>").getBytes());
        VersionFile vf = new VersionFile(in);
        // The same stream is passed to the constructor and to load; getPackages is read only after
        // load.
        vf.load(in);
        PackageSet set = new PackageSet();
        for (Iterator it = vf.getPackages().iterator(); it.hasNext(); ) {
            set.add(new PackageEntry((Package) it.next()));
        }
        return set;
    }

    private static String pkg(String id, String version, String more) {
        // Each package's name is its id.
        return "<package><id>" + id + "</id><version>" + version + "</version><name>" + id + "</name>" + more
            + "</package>";
    }

    private static String dep(String pkgDir) {
        // The path ends in <id>-<version>, for example dep("core-1.0") for core 1.0.
        return "<dep><url>file:/packages/" + pkgDir + "</url></dep>";
    }

    @Test
    public void dependenciesAreSelectedWithTheirPackageAndMustBeInTheSet() throws Exception {
        // core has a <dep> without <url>, base none at all: neither has dependencies
        PackageSet set = set(pkg("core", "1.0", "<dep></dep>") + pkg("base", "1.1", "")
            + pkg("ui", "1.2", dep("core-1.0")) + pkg("tool", "1.0", dep("gone-1.0")));
        PackageEntry core = set.getPackageEntry("core", "1.0");
        PackageEntry ui = set.getPackageEntry("ui", "1.2");
        // Selecting ui also selects core, which its dependency names.
        set.select(ui);
        assertTrue(core.isSelected());
        set.select(set.getPackageEntry("base", "1.1"));
        assertTrue(set.validate());

        // Deselecting ui drops core too, because core was selected only through it.
        set.deselect(ui);
        assertFalse(core.isSelected());
        set.select(core);
        set.select(set.getPackageEntry("tool", "1.0"));
        // tool depends on gone-1.0, which is not in the set, so validation fails even though core
        // is selected.
        assertFalse(set.validate());
    }

    @Test
    public void everyDependencyCountsNotOnlyTheFirst() throws Exception {
        // core's whatsin, an element that Package ignores, carries an attribute
        PackageSet set = set(pkg("core", "1.0", "<whatsin lang=\"en\">new</whatsin>") + pkg("app", "1.0",
            "<dep><url>file:/packages/core-1.0</url><url>file:/packages/gone-1.0</url></dep>"));
        set.getPackageEntry("core", "1.0").setInstalled(true);
        set.select(set.getPackageEntry("app", "1.0"));
        // The first URL points to an installed package, but the second is missing, so the set is
        // refused.
        assertFalse(set.validate());
    }

    @Test
    public void majorVersionsMustAgreeAndInstallerOnlyPackagesAreRefused() throws Exception {
        PackageSet set = set(pkg("core", "1.0", "") + pkg("next", "2.0", ""));
        set.select(set.getPackageEntry("core", "1.0"));
        set.select(set.getPackageEntry("next", "2.0"));
        // Major versions 1 and 2 don't agree.
        assertFalse(set.validate());

        set = set(pkg("core", "1.0", "") + pkg("setup", "1.0", "<installer>setup</installer>"));
        set.select(set.getPackageEntry("core", "1.0"));
        try {
            // setup is never selected; having it in the set is enough to throw.
            set.validate();
            fail();
        } catch (BootException ex) {
            assertEquals("The supplied package set contains an 'installer only' package.", ex.getMessage());
        }
    }
}
