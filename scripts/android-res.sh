#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes), and links every resource with Debian's aapt2 into the resource table,
# the R classes and the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
links=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/aar/$name.zip"
    links+=(-R "$T/aar/$name.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$T/aar/app.zip"
extra=$(IFS=:; echo "co.ab180.airbridge:${packages[*]}")
aapt2 link --auto-add-overlay -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml \
  "${links[@]}" -R "$T/aar/app.zip" -o "$T/resources.ap_" \
  --java "$T/generated-sources/r" --extra-packages "$extra"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.zenvotix.rawady.zenvotix
PROPS
# The emulated phone has no `su`: the tests' PATH is this machine's /usr/bin without it.
rm -rf "$T/nosu" && mkdir -p "$T/nosu"
for f in /usr/bin/*; do [ "${f##*/}" = su ] || ln -s "$f" "$T/nosu/"; done
# The server stand-in's key pair, a trust store with its certificate, and a hosts file that sends
# the app's host names to this machine (server.StandInServer binds the address given there;
# surefire's argLine names the files).
# Hosts: AppConfig's server hosts (td1, psn, tester01/02) and store hosts (sv1td1, store), the
# intro image host (IntroHelper) and the ad image host (IntroScreen).
S=$T/server
HOSTS="td1.service.example psn.service.example tester01.service.example tester02.service.example
  sv1td1.service.example store.service.example image.cdn.example images.example"
mkdir -p "$S"
if [ ! -f "$S/keystore.p12" ] || [ ! -f "$S/truststore.p12" ]; then
  rm -f "$S/keystore.p12" "$S/truststore.p12" "$S/server.crt"
  san=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -storetype PKCS12 \
    -keystore "$S/keystore.p12" -storepass changeit -keypass changeit -validity 3650 \
    -dname "CN=service.example" -ext "SAN=${san}dns:*.service.example" 2>/dev/null
  keytool -exportcert -alias server -keystore "$S/keystore.p12" -storepass changeit \
    -file "$S/server.crt" 2>/dev/null
  keytool -importcert -noprompt -alias server -file "$S/server.crt" -storetype PKCS12 \
    -keystore "$S/truststore.p12" -storepass changeit 2>/dev/null
fi
# A loopback address of this project directory's own (all of 127/8 is this machine), so that test
# runs in two checkouts at once do not both want 127.0.0.1:443.
n=$(printf %s "$PWD" | cksum | cut -d' ' -f1)
ip="127.$((n % 250 + 1)).$((n / 250 % 250 + 1)).1"
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "$ip $h"; done; } > "$S/hosts"
