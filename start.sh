#!/usr/bin/env bash
# The start: builds the app, then runs the host (src/test/java/com/lorbeza/host/AppHost.java),
# which starts the local server and the app under Robolectric. Optional argument: the activity to
# open instead of SplashActivity, as `am start` would. Commands come on standard input (README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  com.lorbeza.host.AppHost "${1:-SplashActivity}"
