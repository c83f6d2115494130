#!/usr/bin/env bash
# Compiles the app's resources with the libraries' (Debian's aapt), generates R for the app and
# each library, puts the AARs' classes on the class path, and hands the resources to Robolectric.
# Run by Maven in generate-sources, from the project folder.
set -euo pipefail
out=target
framework=/usr/share/android-framework-res/framework-res.apk
res_args=() packages=()
for aar in "$out"/aar/*.aar "$out"/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    dir="$out/aar-x/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$aar" in */aar-test/*) classes="$out/test-classes";; *) classes="$out/classes";; esac
    mkdir -p "$classes"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" \
    -F "$out/resources.ap_"
top=$(pwd)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$out/resources.ap_
android_custom_package=com.zalsaro.lockscreen.gesturetounlock
PROPS
