#!/bin/bash
# Run by Maven (generate-sources) after dependency:copy-dependencies has put every AAR in target/aar/<scope>/.
# 1. unpack each AAR; its classes.jar (+ libs/*.jar) go to target/classes (test-scope AARs: target/test-classes)
# 2. aapt: app res + the res of each AAR that has any (and every assets/ folder) -> target/resources.ap_ + R.java files in target/generated-sources/r
# 3. tell Robolectric where manifest and resource apk are: target/test-classes/com/android/tools/test_config.properties
set -eu
cd "$(dirname "$0")"
T=$PWD/target
RES=(-S src/main/res)           # app res first: on a duplicate name the first -S wins
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
# extra R classes the app's own code needs (com.zalterix.log and com.zalterix.http keep their hand-written R)
PKGS=com.zalterix.sdk.xuanke:com.zalterix.sdk.ui:com.zalterix.sdk.share:com.zalterix.sdk.webview:com.zalterix.sdk.course.bplayer:com.zalterix.comment
for aar in "$T"/aar/*/*.aar; do
  d=${aar%.aar} out=$T/classes
  [ "$(basename "$(dirname "$aar")")" = test ] && out=$T/test-classes
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ -d "$d/assets" ]; then ASSETS+=(-A "$d/assets"); fi   # pdfbox-android: fonts, glyph lists, cmaps
  if [ -n "$(ls "$d/res" 2>/dev/null)" ]; then   # appcompat-v7, recyclerview-v7, support-compat, coordinatorlayout
    RES+=(-S "$d/res")
    PKGS+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  fi
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" \
  -I "${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}" \
  --extra-packages "$PKGS" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"
