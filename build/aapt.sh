#!/usr/bin/env bash
# Unpacks the aar dependencies (copied to aars/ by Maven) and runs Debian's aapt on the app's and their
# resources: R classes into gen/, the resource package Robolectric reads into resources.ap_.
# Run from target/ with the project folder as $1.
set -e
app=$1
rm -rf aar gen && mkdir -p aar gen classes/com/android/tools
res=() packages=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
aapt package -f -m -J gen -M "$app/src/main/AndroidManifest.xml" -S "$app/src/main/res" "${res[@]}" \
  -A "$app/src/main/assets" --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_
printf 'android_resource_apk=%s\nandroid_custom_package=com.example.smartlaw\n' "$PWD/resources.ap_" \
  > classes/com/android/tools/test_config.properties
