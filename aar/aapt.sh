#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aar, merges their classes.jar into
# <target>/aar-classes.jar and runs Debian's aapt over the app's resources and theirs:
# R.java for pl.fenlenor.lab, pl.fenlenor.sdk and every AAR package in <target>/gen, the resource
# APK in <target>/resources.ap_, and Robolectric's test_config.properties in <target>/test-config.
set -euo pipefail
top=$(cd "$1" && pwd)
out=$(cd "$2" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$out/unpacked" "$out/classes" "$out/gen" "$out/test-config"
mkdir -p "$out/unpacked" "$out/classes" "$out/gen" "$out/test-config/com/android/tools"

res_args=()
packages=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/unpacked/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    (cd "$out/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
(cd "$out/classes" && jar cf "$out/aar-classes.jar" .)

extra=$(IFS=:; echo "${packages[*]}"):pl.fenlenor.sdk
aapt package -f -m --auto-add-overlay \
  -J "$out/gen" \
  -M "$top/src/main/AndroidManifest.xml" \
  -S "$top/src/main/res" "${res_args[@]}" \
  -I "$framework" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"

cat > "$out/test-config/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=pl.fenlenor.lab
EOF
