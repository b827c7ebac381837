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
# Assets: the app's own, plus the fonts it bundles, which are copies of the machine's fonts under the
# app's names (Debian's fonts-ipaexfont and fonts-dejavu-core; .ci/run installs them)
assets=$target/assets; rm -rf "$assets"; mkdir -p "$assets/fonts"
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$assets/"
font_zip() { local dir; dir=$(mktemp -d); cp "$2" "$dir/$1.ttf"; (cd "$dir" && zip -q "$assets/$1.zip" "$1.ttf"); rm -rf "$dir"; }
font_zip CRCCGRYM4 /usr/share/fonts/opentype/ipaexfont-mincho/ipaexm.ttf
font_zip jkai00m4 /usr/share/fonts/opentype/ipaexfont-mincho/ipaexm.ttf
font_zip jftp00e4 /usr/share/fonts/opentype/ipaexfont-gothic/ipaexg.ttf
cp /usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf "$assets/Ocr-b.ttf"
cp /usr/share/fonts/opentype/ipaexfont-gothic/ipaexg.ttf "$assets/fonts/MarkertaiEG4-Extra-SJIS.ttf"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -A "$assets" -I "$framework" -J generated-sources/r --extra-packages "$extra" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$assets
android_custom_package=jp.co.fudemame.fudeandroid
PROPS
