#!/usr/bin/env bash
# Stand-in host: builds the mod with its stand-ins, then starts the stand-in server in run/ with
# the named players (default Steve). Each line typed on standard input is a console command.
set -euo pipefail
cd "$(dirname "$0")/.."
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
export JAVA_HOME
mvn -q -B -DskipTests package < /dev/null
mkdir -p run
cd run
exec "$JAVA_HOME/bin/java" -Xlog:cds=off -Djava.system.class.loader=host.HostClassLoader -Dmixin.service=host.HostMixinService \
    -cp "../target/classes:$(cat ../target/host.classpath)" host.Launcher "$@"
