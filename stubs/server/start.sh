#!/usr/bin/env bash
# Start command of the replacement backend (stubs/server): compiles it alone with javac into
# target/stub-server and runs it on 127.0.0.1 at port $STUB_PORT (default 18080, the port of the
# manifest's network.url). Needs gson 2.8.5 and zxing core 3.3.3 in the local Maven repository.
set -euo pipefail
cd "$(dirname "$0")/../.."
M2="${M2_REPO:-$HOME/.m2/repository}"
CP="$M2/com/google/code/gson/gson/2.8.5/gson-2.8.5.jar:$M2/com/google/zxing/core/3.3.3/core-3.3.3.jar"
mkdir -p target/stub-server
javac -nowarn -encoding UTF-8 -d target/stub-server -cp "$CP" stubs/server/java/stubserver/*.java
exec java -cp "target/stub-server:$CP" -Dstub.server.port="${STUB_PORT:-18080}" stubserver.StubServer
