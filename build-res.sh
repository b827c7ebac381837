#!/bin/bash
# Unpacks the AARs that Maven copied to $1/aars, puts their classes on the class paths and runs aapt:
# R for the app and each AAR's package (ids final), the resource package and Robolectric's test config.
set -e
target=$1; framework=$2; root=$(pwd)
cd "$target"
rm -rf aar generated-sources/r && mkdir -p aar generated-sources/r classes test-classes/com/android/tools
res=(); packages=()
for f in aars/*.aar; do
  name=$(basename "$f" .aar); dir=aar/$name
  unzip -qo "$f" -d "$dir"
  case "$name" in androidx.test.*) out=test-classes ;; *) out=classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
  done
  if [ -d "$dir/res" ] && [ "$out" = classes ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I "$framework" -J generated-sources/r --extra-packages "$extra" -F resources.ap_
assets=$root/src/main/assets; [ -d "$assets" ] || { assets=$target/assets; mkdir -p "$assets"; }
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=jp.co.fudemame.fudeandroid
PROPS
