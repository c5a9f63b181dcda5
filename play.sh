#!/usr/bin/env bash
# Starts Backflow as a player does: builds the MIDlet jar, starts the game server's stand-in on the
# loopback address, opens the jar in MicroEmulator's window (the stand-ins in stubs/ first on the
# classpath), and stops the server when the window closes. PORT=... picks the server's port.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8642}
mvn -q -DskipTests package
classpath="target/test-classes:$(cat target/emulator.classpath)"
java -cp "$classpath" server.GameServer "$port" &
server=$!
trap 'kill $server' EXIT
java -cp "$classpath" -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$port" \
	org.microemu.app.Main --resizableDevice 240 320 target/backflow.jar
