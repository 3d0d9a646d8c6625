#!/usr/bin/env bash
# Starts the stand-in server (stubs/server.js) on 127.0.0.1:8765, runs the given command, stops it.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
[ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund >/dev/null)
node "$here/server.js" > /tmp/qrpass-stub.log 2>&1 &
pid=$!
trap 'kill $pid 2>/dev/null || true' EXIT
for _ in $(seq 1 50); do
  (exec 3<>/dev/tcp/127.0.0.1/8765) 2>/dev/null && break
  sleep 0.2
done
"$@"
