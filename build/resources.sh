#!/bin/sh
# Unpacks the AAR dependencies that Maven copied to target/aars (and target/test-aars),
# puts their classes on the class path, and links the app's resources with every
# library's through aapt: R for the app and for each library package, and the apk
# that Robolectric reads (named in com/android/tools/test_config.properties).
set -e
mkdir -p "$1"
target=$(cd "$1" && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1 folder of .aar files, $2 where their classes go
    for aar in "$1"/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        (cd "$2" && jar xf "$dir/classes.jar")
        for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && (cd "$2" && jar xf "$lib"); done
    done
    rm -rf "$2/META-INF"
}
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
unpack "$target/aars" "$target/classes"
[ -d "$target/test-aars" ] && unpack "$target/test-aars" "$target/test-classes"
res= ; packages=
for dir in "$target"/aars/*/; do
    [ -d "$dir/res" ] || continue
    res="$res -S $dir/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    --extra-packages "${packages#:}" -I $framework -J "$target/generated-sources/r" -F "$target/fmlocator.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$target/fmlocator.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renvovan.fmlocator
END
