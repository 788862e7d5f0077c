#!/bin/sh
# Part of the API server stand-in (the app's real server can't be had here): makes, when missing,
# OUTDIR/server.p12 (self-signed key for api.app.example, storepass changeit) for the stand-in and
# OUTDIR/trust.p12 (a truststore holding only that certificate) for the app's JVM
# (-Djavax.net.ssl.trustStore=OUTDIR/trust.p12, with -Djdk.net.hosts.file=stubs/hosts). The
# truststore's certificate is stored unencrypted, so it loads with or without trustStorePassword.
set -e
OUT=${1:?usage: keys.sh OUTDIR}
mkdir -p "$OUT"
if [ ! -f "$OUT/server.p12" ]; then
	rm -f "$OUT/trust.p12"
	keytool -genkeypair -alias api -keyalg RSA -keysize 2048 -validity 36500 \
		-dname CN=api.app.example -ext SAN=dns:api.app.example \
		-storetype PKCS12 -keystore "$OUT/server.p12" -storepass changeit -keypass changeit
fi
if [ ! -f "$OUT/trust.p12" ]; then
	keytool -exportcert -alias api -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/api.cer"
	keytool -importcert -noprompt -alias api -file "$OUT/api.cer" \
		-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE -J-Dkeystore.pkcs12.macAlgorithm=NONE \
		-storetype PKCS12 -keystore "$OUT/trust.p12" -storepass changeit
	rm -f "$OUT/api.cer"
fi
