#!/usr/bin/env bash
# The start command. Lays out an install root from the files in stubs/ (startup/startup.properties,
# with the CLASSPATH that a relaunch uses, cache/ with the stand-in application built by
# stubs/app, utilities/) unless it is there already, and runs the launcher in it, on Xvfb when
# there is no display. Build first: mvn -B verify.
# Usage: [INSTALL_ROOT=dir] stubs/start.sh [-Dname=value ...] [connection-url]
# (default root: target/install-root; leading -D arguments are JVM options)
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
root=${INSTALL_ROOT:-$top/target/install-root}
cp="$top/002_launcher/target/classes:$top/006_cisco/target/classes:$top/001_i18n/target/classes"
if [ ! -d "$root/startup" ]; then
    mkdir -p "$root/startup" "$root/cache" "$root/utilities"
    cp "$top/stubs/startup.properties" "$root/startup/"
    echo "CLASSPATH=$cp" >> "$root/startup/startup.properties"
    cp "$top/stubs/app/target/cache/CNAarchive.jar" "$top/stubs/app/target/cache/version.xml" "$root/cache/"
fi
# stubs/bin/xdg-open stands in for the browser and the text file viewer where xdg-open is missing
command -v xdg-open >/dev/null || PATH="$top/stubs/bin:$PATH"
options=()
while [ "${1#-D}" != "${1-}" ]; do
    options+=("$1")
    shift
done
cd "$root"
if [ -z "$DISPLAY" ]; then
    exec xvfb-run -a -s "-screen 0 1280x1024x24" java -cp "$cp" "${options[@]}" com.cisco.cpnm.launcher.AppLauncher "$@"
fi
exec java -cp "$cp" "${options[@]}" com.cisco.cpnm.launcher.AppLauncher "$@"
