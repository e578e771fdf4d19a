#!/bin/bash
# Run by Maven in generate-sources: unzips each AAR's classes onto the class path (test-only ones into
# target/test-classes), generates R with Debian's aapt and the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=(); PACKAGES=()
for aar in $(tr ':' ' ' < $T/test-aars.txt); do
  dir=$T/aar/$(basename "$aar" .aar); out=$T/classes
  grep -q "$aar" $T/aars.txt || out=$T/test-classes
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $out; fi
  done
  if [ -n "$(ls "$dir"/res 2>/dev/null)" ]; then
    RES+=(-S "$dir/res"); PACKAGES+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")" -J $T/generated-sources/r -F $T/cynoro.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.cynoro.cynoro2\n' \
  "$PWD/$T/cynoro.apk" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
