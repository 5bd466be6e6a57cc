#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go on the
# class path (androidx.test ones, which Robolectric brings, on the test class path), their res/
# goes with src/main/res to aapt, which writes R for every package and target/resources.ap_.
# Last, Robolectric's test_config.properties points at the manifest and that .ap_.
set -e
cd "$(dirname "$0")/.."
root=$(pwd)
target=$root/target
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
packages="com.alrilio.downloader.videodownloader:unnamed:com.facebook.ads"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    case $name in
        androidx.*) out=$target/test-classes ;;
        *) out=$target/classes ;;
    esac
    if [[ -f $dir/classes.jar ]]; then
        (cd "$out" && jar xf "$dir/classes.jar" && rm -rf META-INF/MANIFEST.MF)
    fi
    if [[ $name != androidx.* ]]; then
        [[ -d $dir/res ]] && res_args+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages="$packages:$package"
    fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$packages" \
    -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.alrilio.downloader.videodownloader.video
PROPERTIES
