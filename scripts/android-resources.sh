#!/usr/bin/env bash
# Unpacks the aar dependencies onto the class path and runs aapt over the app's and the aars'
# resources: R classes for the app and every library package, and the resource apk Robolectric reads.
set -euo pipefail
base=$1; target=$2
fwres=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$fwres" ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
aars=$target/aars
mkdir -p "$target/classes" "$aars/x"
stamp=$(ls "$aars/files" 2>/dev/null | sort | md5sum | cut -c1-32)
if [ -d "$aars/files" ] && [ "$(cat "$aars/stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$aars/x" && mkdir -p "$aars/x"
  for f in "$aars"/files/*.aar; do
    d=$aars/x/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$target/classes" -x 'META-INF/*'; done
  done
  echo "$stamp" > "$aars/stamp"
fi
rm -rf "$aars/files"
res=(-S "$base/src/main/res"); pkgs=com.shockwave.pdfium
for d in "$aars"/x/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$fwres" -J "$gen" --extra-packages "$pkgs" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.tordetec.MTS2023
PROPS
