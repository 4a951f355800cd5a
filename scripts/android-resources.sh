#!/usr/bin/env bash
# Unpacks the AndroidX and other AARs onto the class path and compiles the resources with Debian's aapt
# into R classes (target/generated-sources/r) and target/resources.ap_ (read by Robolectric).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    unzip -qq -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$T/classes"; fi
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$T/classes"; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt (v1) reads only the older resource syntax.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's|<id name="([^"]*)"\s*/>|<item type="id" name="\1"/>|g' \
            -e 's|(<attr[^>]*name="android:[^"]*"[^>]*) format="[^"]*"|\1|g' \
            -e 's|(<attr[^>]*) format="[^"]*"([^>]*name="android:[^"]*")|\1\2|g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

rm -f "$T"/classes/META-INF/*.SF "$T"/classes/META-INF/*.RSA "$T"/classes/META-INF/*.DSA

# The R packages that the app's files import under other names, and those of the stand-ins with resources (stubs/android/res).
packages+=(app.moment.common app.moment.main app.common.core app.frame.base com.moment.app com.shuyu.gsyvideoplayer)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res -S stubs/android/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
