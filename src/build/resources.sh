#!/usr/bin/env bash
# Unpacks the AARs, compiles and links the resources with aapt2 (ids bound to the first commit's
# R.java through --stable-ids), and writes Robolectric's test_config.properties.
# Usage: resources.sh <project dir> <build dir>
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/flat" "$out/classes" "$out/test-classes/com/android/tools" "$out/gen-r"
pkgs=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$out/aar/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
    fi
    touch "$dir/.done"
  fi
  if [ -f "$out/flat/$name.zip" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
rm -f "$out/flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.zip"
awk '/static final class/ {t=$5} /public static int/ {gsub(";",""); print "com.bellavia.indramayukab:" t "/" $4 " = " $6}' \
  "$base/src/main/java/com/bellavia/indramayukab/R.java" > "$out/stable-ids.txt"
libs=()
for z in "$out"/flat/*.zip; do [ "$(basename "$z")" = app.zip ] || libs+=(-R "$z"); done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt2 link -o "$out/resources.ap_" -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" \
  --stable-ids "$out/stable-ids.txt" --java "$out/gen-r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --auto-add-overlay "${assets[@]}" \
  "$out/flat/app.zip" "${libs[@]}"
# The first commit's R.java is the app's R: aapt2's copy of it is never compiled.
rm -f "$out/gen-r/com/bellavia/indramayukab/R.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.bellavia.indramayukab
PROPS
