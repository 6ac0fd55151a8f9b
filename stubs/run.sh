#!/usr/bin/env bash
# Runs the MIDlet against the stand-ins: builds the MIDlet jar (mvn package) and the stand-in classes,
# starts the stand-in bank gateway (stubs/java/standin/BankServer, HTTPS on 127.0.0.1:443, so root),
# then the MIDlet in MicroEmulator's window with the stand-in SMS and push registry (standin.Launcher).
# Without a DISPLAY the window goes to a virtual one (xvfb-run, installed if missing).
#
#   sudo bash stubs/run.sh [--headless] [more MicroEmulator arguments]
#   MIDLET_JAR=some.jar skips the Maven build; RUN_DIR=dir keeps the generated files (certificate,
#   trust store, JAD, classes) there instead of a new temporary directory; STUBS_HOST=127.0.0.N makes
#   the stand-ins listen on another loopback address (with a hosts file of the run's own).
set -euo pipefail
cd "$(dirname "$0")/.."

if [ "$(id -u)" != 0 ]; then
  echo "port 443 needs root: sudo bash stubs/run.sh" >&2
  exit 1
fi
if [ -z "${RUN_DIR:-}" ]; then
  RUN_DIR=$(mktemp -d "${TMPDIR:-/tmp}/banking-run.XXXXXX")
  CLEAN=$RUN_DIR
fi
mkdir -p "$RUN_DIR/classes"
HOST=${STUBS_HOST:-127.0.0.1}
echo "$HOST gateway.example" > "$RUN_DIR/hosts"
trap '[ -z "${SERVER:-}" ] || kill $SERVER 2>/dev/null || true; [ -z "${CLEAN:-}" ] || rm -rf "$CLEAN"' EXIT

if [ -z "${MIDLET_JAR:-}" ]; then
  mvn -B -q -Dstyle.color=never -DskipTests package
  MIDLET_JAR=$(ls target/banking-client-*.jar | head -n 1)
fi
mvn -B -q -Dstyle.color=never dependency:build-classpath -Dmdep.outputFile="$RUN_DIR/cp.txt" >/dev/null
CP=$(cat "$RUN_DIR/cp.txt")
javac -nowarn -d "$RUN_DIR/classes" -cp "$MIDLET_JAR:$CP" stubs/java/standin/*.java

java -Djava.awt.headless=true -Dstubs.host="$HOST" -cp "$MIDLET_JAR:$RUN_DIR/classes" standin.BankServer 443 stubs/bank-data.txt \
  "$RUN_DIR/tls" > >(tee "$RUN_DIR/bank.log") 2>&1 &
SERVER=$!
for _ in $(seq 60); do
  grep -q "listening" "$RUN_DIR/bank.log" 2>/dev/null && break
  kill -0 $SERVER 2>/dev/null || { echo "the bank server did not start" >&2; exit 1; }
  sleep 1
done

EMULATOR=(java -Djdk.net.hosts.file="$RUN_DIR/hosts" -Dstubs.host="$HOST"
  -Djavax.net.ssl.trustStore="$RUN_DIR/tls/truststore.jks" -Djavax.net.ssl.trustStorePassword=changeit
  -cp "$CP:$RUN_DIR/classes" standin.Launcher "$MIDLET_JAR" "$RUN_DIR" "$@")
if [ -z "${DISPLAY:-}" ] && [[ " $* " != *" --headless "* ]]; then
  command -v xvfb-run >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb >/dev/null; }
  xvfb-run -a -s "-screen 0 1024x768x24" "${EMULATOR[@]}"
else
  "${EMULATOR[@]}"
fi
