#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs that copy-dependencies left in
# target/aars, puts their classes where javac and surefire see them (target/classes), then runs
# aapt once to make every R class and the resource package that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
aars=$target/aars
unpacked=$target/aar-unpacked
classes=$target/classes
gen=$target/generated-sources/r
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$classes" "$gen"

# own R packages that the code imports, beside the manifest package com.quaralia.app
packages=(com.quaralia.ui com.quaralia.ejs com.quaralia.signature com.quaralia.speech com.quaralia.sso
          com.drabefen.manager com.drabefen.fastmeetingcloud)
libres=()
for aar in "$aars"/*.aar; do
  dir=$unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then libres+=(-S "$dir/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$aars" "$classes/META-INF/MANIFEST.MF"

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$extra" \
  "${assets[@]}" -S src/main/res "${libres[@]}"

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.quaralia.app
PROPS
