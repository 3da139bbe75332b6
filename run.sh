#!/bin/sh
# Start the player plug-in in the e4 workbench: ./run.sh [video files...]
# Needs the runtime that `mvn -B package` lays out in target/runtime, and a display
# (where there is none: xvfb-run -a ./run.sh a.mp4 b.mkv). JVM flags go in JAVA_OPTS,
# e.g. JAVA_OPTS=-Dbrametix.home=/tmp/bx ./run.sh a.mp4 (the program's folder; default ~/.brametix).
here=$(cd "$(dirname "$0")" && pwd)
R="$here/target/runtime"
# the video files are handed on as absolute paths
for f in "$@"; do
	shift
	case "$f" in /*|-*) set -- "$@" "$f" ;; *) set -- "$@" "$PWD/$f" ;; esac
done
exec java $JAVA_OPTS -jar "$R/plugins/org.eclipse.equinox.launcher.jar" \
	-configuration "$R/configuration" \
	-data "$R/ws" \
	-application org.eclipse.e4.ui.workbench.swt.E4Application \
	-applicationXMI com.brametix.player/Application.e4xmi \
	-clearPersistedState \
	-consoleLog "$@"
