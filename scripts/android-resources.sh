#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (the test
# side's to target/aar/test-classes, on the tests' class path), their res/ to Debian's aapt, which
# makes R for the app and for the libraries that read their own R, and target/resources.ap_ for
# Robolectric.
set -e
cd "$(dirname "$0")/.."
target=target
mkdir -p $target/classes $target/aar/test-classes $target/generated-sources/r $target/aar/unpacked
res_args=()
for aar in $target/aar/main/*.aar $target/aar/test/*.aar; do
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in
        */test/*) classes=$target/aar/test-classes ;;
        *) classes=$target/classes; [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;;
    esac
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r -F $target/resources.ap_ \
    --extra-packages androidx.appcompat:androidx.core:androidx.coordinatorlayout:androidx.recyclerview:androidx.transition:com.google.android.material:com.github.lzyzsd.circleprogress:com.woxthebox.draglistview
