#!/usr/bin/env bash
# Stand-in for the shop's server and its push channel (Centrifugo) server,
# used for tests and the README's start command; not part of the app.
#
# Prepares $STUB_DIR (default <repo>/target/stub): cert.pem/key.pem for
# m.store.example, truststore.p12 (password changeit) and a hosts file, then
# starts stubs/shop_server.py in the background unless it already answers.
# Run the app's JVM with (absolute paths):
#   -Djdk.net.hosts.file=$STUB_DIR/hosts
#   -Djavax.net.ssl.trustStore=$STUB_DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail

STUBS="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$STUBS/.." && pwd)"
STUB_DIR="${STUB_DIR:-$ROOT/target/stub}"
PORT="${STUB_PORT:-443}"
mkdir -p "$STUB_DIR"
STUB_DIR="$(cd "$STUB_DIR" && pwd)"
cd "$STUB_DIR"

if [ ! -s cert.pem ] || [ ! -s key.pem ]; then
  rm -f truststore.p12
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=m.store.example \
    -addext "subjectAltName=DNS:m.store.example" -keyout key.pem -out cert.pem >/dev/null 2>&1
fi
if [ ! -s truststore.p12 ]; then
  keytool -importcert -noprompt -alias m.store.example -file cert.pem -keystore truststore.p12 \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
echo "127.0.0.1 localhost m.store.example" > hosts

answers() {
  python3 - "$STUB_DIR/cert.pem" "$PORT" <<'EOF' >/dev/null 2>&1
import socket, ssl, sys
ctx = ssl.create_default_context(cafile=sys.argv[1])
with socket.create_connection(("127.0.0.1", int(sys.argv[2])), timeout=2) as raw:
    with ctx.wrap_socket(raw, server_hostname="m.store.example") as s:
        s.sendall(b"GET / HTTP/1.1\r\nHost: m.store.example\r\nConnection: close\r\n\r\n")
        sys.exit(0 if s.recv(64).startswith(b"HTTP/1.1 200") else 1)
EOF
}

answers && exit 0

nohup python3 "$STUBS/shop_server.py" --port "$PORT" --cert "$STUB_DIR/cert.pem" \
  --key "$STUB_DIR/key.pem" >>"$STUB_DIR/server.log" 2>&1 </dev/null &
echo $! > server.pid

for _ in $(seq 40); do
  answers && exit 0
  if ! kill -0 "$(cat server.pid)" 2>/dev/null; then
    echo "shop stub server did not start; see $STUB_DIR/server.log:" >&2
    tail -n 20 server.log >&2
    exit 1
  fi
  sleep 0.5
done
echo "shop stub server does not answer on port $PORT; see $STUB_DIR/server.log" >&2
exit 1
