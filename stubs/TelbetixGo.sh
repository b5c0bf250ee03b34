#!/bin/sh
# Stand-in for the program's Windows launcher TelbetixGo.exe, which the program runs to start itself
# again (business continuity: a client moving to the backup line, the backup server, a restart).
# Starts MainApplication from this checkout's build (see README, "Start") with the arguments given;
# the Java options come from TELBETIX_JAVA_OPTS (by default the stand-in host's net server).
cd "$(dirname "$0")/.." || exit 1
exec java ${TELBETIX_JAVA_OPTS:--DTelbetix.smec_s.net.server=ASUP} -cp "target/classes:$(cat target/classpath.txt)" \
	Telbetix.smeui.uimainmodule.MainApplication "$@"
