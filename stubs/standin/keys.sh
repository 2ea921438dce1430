#!/bin/sh
# Makes the stand-in server's key (<targetdir>/standin-key.p12) and a trust store holding its
# certificate (<targetdir>/standin-trust.p12), once. Usage: keys.sh <targetdir>
set -e
dir="${1:?usage: keys.sh <targetdir>}"
[ -f "$dir/standin-trust.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/standin-key.p12" "$dir/standin.cer"
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
    -storetype PKCS12 -keystore "$dir/standin-key.p12" -storepass changeit -keypass changeit \
    -dname "CN=moreapps.example" -ext "SAN=dns:moreapps.example,dns:apps-catalog.example,dns:wallpapers.example"
keytool -exportcert -alias standin -keystore "$dir/standin-key.p12" -storepass changeit -file "$dir/standin.cer"
keytool -importcert -noprompt -alias standin -file "$dir/standin.cer" \
    -storetype PKCS12 -keystore "$dir/standin-trust.p12" -storepass changeit
rm -f "$dir/standin.cer"
