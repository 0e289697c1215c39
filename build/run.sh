#!/bin/bash
# One entry for the README's two commands:
#   bash build/run.sh test   installs what a clean machine lacks, builds and runs all tests
#   bash build/run.sh start  starts the app: its launcher activity under Robolectric, printing the first screen
# Both start the stub server (stubs/server) on 127.0.0.1:4555 and stop it afterwards.
set -euo pipefail
cd "$(dirname "$0")/.."

if ! command -v aapt2 >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null
fi
(cd stubs/server && npm install --no-audit --no-fund --silent)

mkdir -p target
PORT=4555 node stubs/server/server.js > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do grep -q listening target/stub-server.log 2>/dev/null && break; sleep 0.2; done

case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: bash build/run.sh test|start" >&2; exit 2 ;;
esac
