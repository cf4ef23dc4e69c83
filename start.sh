#!/bin/sh
# The start command: runs the stand-in API server (stubs/api-server) as its own process on port
# 8080, where the app's settings point, then boots the app in Robolectric from the manifest's
# launcher activity and prints what the screen shows.
# Usage: sh start.sh [username password]   (e.g. sh start.sh alice alice-pass)
set -e
cd "$(dirname "$0")"
mvn -B -q -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
java -cp "target/test-classes:$(cat target/test-classpath.txt)" apistub.ApiStubServer 8080 &
server=$!
trap 'kill $server' EXIT
sleep 3
mvn -B -q -Dstyle.color=never surefire:test -Dtest=StartApp -Dstart.user="$1" -Dstart.password="$2"
