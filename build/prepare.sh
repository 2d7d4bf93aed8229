#!/usr/bin/env bash
# The generate-sources step of the Maven build (pom.xml): puts the library AARs' classes on the
# class paths, renames Glide 3's support-library names to androidx, makes R and the resource APK
# with aapt, and writes the file that tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar/x
res=(); pkgs=()
for scope in main test; do
    out=$t/classes; [ $scope = test ] && out=$t/test-classes
    for aar in $t/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        d=$t/aar/x/$(basename "$aar" .aar)
        rm -rf "$d"; unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d $out -x 'META-INF/*' > /dev/null 2>&1; fi
        done
        [ $scope = main ] || continue
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            # Debian's aapt wants the long form of an id declaration.
            find "$d/res" -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' {} +
            res+=(-S "$d/res")
        fi
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    done
done
java build/Jetify.java $t/aar/glide.jar $t/classes
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=app.belrania.ro
PROPS
