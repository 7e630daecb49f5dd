#!/usr/bin/env bash
# Makes, once per build tree, what points the SDK's hosts at the stand-in server on this machine:
# a hosts file, a self-signed certificate for those names (server.p12) and a trust store with it.
# usage: make-tls.sh BUILD_DIR
set -euo pipefail
dir=$1/tls
hosts="sdkapi.gamesdk.example api-gtw.gamesdk.example api-gateway.example"
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
echo "127.0.0.1 localhost $hosts" > "$dir/hosts"
san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
  -ext "SAN=${san%,}" -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit
keytool -exportcert -alias standin -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer"
keytool -importcert -noprompt -alias standin -file "$dir/server.cer" -keystore "$dir/trust.p12" \
  -storetype PKCS12 -storepass changeit
