#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path,
# and runs Debian's aapt over the app's and the libraries' resources to make R and the
# resource table that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
mkdir -p "$T/classes" "$T/aar-x" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip exits 11 when a jar holds nothing but META-INF
      [ -f "$jar" ] && { unzip -qqo "$jar" -d "$T/classes" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ -d "$dir/res" ]; then
      # Debian's aapt (API 29) rejects three forms that newer library resources use.
      find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' \
        -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr name="android:lStar"\s*\/>//g'
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
packages+=(com.brimevia.lib com.github.tcking.giraffeplayer2)
extra=$(IFS=:; echo "${packages[*]}")

out=$T/generated-sources/r.tmp
rm -rf "$out"; mkdir -p "$out"
aapt package -f -m --auto-add-overlay \
  -J "$out" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F "$T/resources.ap_"
# androidx.core 1.9.0 reads the API 31 attribute that aapt can't know; give it the library's own.
find "$out" -name R.java -print0 | xargs -0 sed -i -E \
  's/^(\s*public static (final )?int ColorStateListItem_lStar\s*=\s*([0-9]+);)/\1 public static final int ColorStateListItem_android_lStar = \3;/'
rm -rf "$T/generated-sources/r"; mv "$out" "$T/generated-sources/r"

mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.belritra.okmusi
EOF

# The media sites' certificate, self-signed for the names of stubs/server/hosts: the local server
# serves it on 127.0.0.1:443 and the test JVM trusts it (pom.xml's argLine).
hosts=stubs/server/hosts
if [ ! -f "$T/sites.p12" ] || [ "$hosts" -nt "$T/sites.p12" ]; then
  san=$(grep -v '^#' "$hosts" | awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}')
  rm -f "$T/sites.p12"
  "${JAVA_HOME:+$JAVA_HOME/bin/}keytool" -genkeypair -keystore "$T/sites.p12" -storetype PKCS12 -storepass okmusi-local \
    -alias sites -keyalg RSA -keysize 2048 -validity 3650 -dname CN=okmusi-local-sites -ext "SAN=$san"
fi
