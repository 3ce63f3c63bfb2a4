#!/bin/sh
# The start from packages. Lays out an install root whose packages/ holds the stand-in application
# as a package made with the sgz tool, and no cache/ (unless the root is there already), then
# starts the program there with stubs/start.sh. The package is stubs/package/version.xml (in
# cna_disc.sgz), standin.sgz with the class that stubs/app builds, and lib/ with the program's jars,
# which its <classpath> puts on the relaunched JVM's classpath. Build first: mvn -B verify.
# The relaunch needs a display that outlives the first JVM, so set DISPLAY (xvfb-run stops its
# server when the first JVM exits).
# Usage: [INSTALL_ROOT=dir] stubs/packages.sh   (default root: target/packages-root)
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
root=${INSTALL_ROOT:-$top/target/packages-root}
sgz="java -cp $top/006_cisco/target/classes com.cisco.nm.tools.sgz.v2x.Sgz"
if [ ! -d "$root/startup" ]; then
    pkg=$root/packages/standin-1.0
    classes=$top/stubs/app/target/classes
    mkdir -p "$root/startup" "$root/utilities" "$pkg/lib"
    cp "$top/stubs/startup.properties" "$root/startup/"
    grep -q '^LAUNCHCLASS=' "$root/startup/startup.properties" ||
        echo "LAUNCHCLASS=com.cisco.cpnm.launcher.AppLauncher" >> "$root/startup/startup.properties"
    cp "$top"/001_i18n/target/*.jar "$top"/006_cisco/target/*.jar "$top"/002_launcher/target/*.jar "$pkg/lib/"
    sed "s/@SIZE@/$(wc -c < "$classes/standin/StandInApp.class")/" "$top/stubs/package/version.xml" > "$pkg/version.xml"
    (cd "$classes" && $sgz -c -f "$pkg/standin.sgz" standin)
    (cd "$pkg" && $sgz -c -f cna_disc.sgz version.xml && rm version.xml)
fi
INSTALL_ROOT=$root exec "$top/stubs/start.sh"
