#!/usr/bin/env bash
# Puts the classes of the copied AARs on the class path (target/classes), links the app's resources
# with those of the AARs whose classes read their own R into target/resources.ap_ with Debian's aapt,
# generates R for those AAR packages, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$1
out=$base/target
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar-x" "$out/gen"
mkdir -p "$out/aar-x" "$out/gen" "$out/classes/com/android/tools"
res=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$out/aar-x/$name"
  (cd "$out/aar-x/$name" && jar xf "$aar")
  if [[ -f "$out/aar-x/$name/classes.jar" ]]; then
    (cd "$out/classes" && jar xf "$out/aar-x/$name/classes.jar")
  fi
  case $name in recyclerview-*|core-[0-9]*) res+=(-S "$out/aar-x/$name/res");; esac
done
link=(package -f -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" --auto-add-overlay -I "$fw")
aapt "${link[@]}" -F "$out/resources.ap_"
for pkg in androidx.recyclerview androidx.core; do
  mkdir -p "$out/gen/$pkg"
  aapt "${link[@]}" -J "$out/gen/$pkg" --custom-package "$pkg"
done
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.prireren.CastleCrush
PROPS
