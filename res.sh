#!/bin/bash
# Run by the build in target/ with every AAR's path: unpacks each into aar/ (its classes into
# classes/), then aapt makes R (gen/) and the resources APK (app.apk) that Robolectric reads.
set -e
rm -rf aar gen && mkdir -p aar gen classes
packages=() res=()
for a in "$@"; do
    d=aar/$(echo "$a" | tr / _)
    unzip -qo "$a" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes -x 'META-INF/*'
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" -J gen -F app.apk
