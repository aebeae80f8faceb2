#!/usr/bin/env bash
# Starts the app against the backend stand-in: builds if needed, then runs StartApp (see its comment).
# Usage: scripts/start.sh [user password]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
java -Drobolectric.usePreinstrumentedJars=false -Dbackend.log=1 -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" renvolia.mobile.app.StartApp "$@"
