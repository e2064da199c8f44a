#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of the AARs that Maven copied to target/aars on the class path
# (compile scope into target/classes, test scope into target/test-classes), links the manifest and resources with
# aapt into R.java and a resource apk, and tells Robolectric where they are.
set -euo pipefail
t=target
res=()
for scope in compile test; do
    out=$t/classes; [ $scope = test ] && out=$t/test-classes
    mkdir -p $out
    for aar in $t/aars/$scope/*.aar; do
        [ -e "$aar" ] || continue
        d=$t/aar/$(basename "$aar" .aar)
        rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qqo "$jar" -x 'META-INF/*' -d $out 2>/dev/null
        done
        if [ $scope = compile ] && [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    done
done
mkdir -p $t/generated-sources/r $t/tmp $t/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --custom-package com.eldevex.jdsdk \
    --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat \
    -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.eldevex.jdsdk
PROPS
