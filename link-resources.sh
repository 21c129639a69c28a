#!/usr/bin/env bash
# Links the app's resources with those of its AARs through Debian's aapt, writes the libraries' R
# classes, puts the AARs' classes on the class path (target/classes) and tells Robolectric where
# the linked resources are.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target gen=$PWD/target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$t/classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && mkdir "$d" && (cd "$d" && jar xf "$aar")
    [ -f "$d/classes.jar" ] && (cd "$t/classes" && jar xf "$d/classes.jar")
    [ -d "$d/res" ] || continue
    # aapt v1 rejects <id name="X"/>; the same id written as an item links.
    [ -f "$d/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' "$d/res/values/values.xml"
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/taxify.ap_" -J "$gen" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R is the committed one.
rm "$gen/com/prirenor/taxify/R.java"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/taxify.ap_
android_custom_package=com.prirenor.taxify
PROPS
