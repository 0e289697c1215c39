#!/bin/bash
# Android part of the Maven build (called by exec-maven-plugin in generate-sources):
# puts every AAR's classes on the class path, links the resources with Debian's aapt2 so that
# the ids of the committed R classes keep their values, generates R for the libraries'
# packages, builds the native stand-in (stubs/native) and writes Robolectric's test config.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-aar-classes $T/res-compiled $T/generated-sources/r $T/native $T/test-config/com/android/tools

# 1. Unpack the AARs; their classes go to the class path (test-only AARs to the test one).
unpack() { # aar-file classes-dir
  local d=$T/aar/$(basename "$1" .aar)
  if [ ! -d "$d" ]; then
    unzip -q -o "$1" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$2"
    for j in "$d"/libs/*.jar; do unzip -qq -o "$j" -d "$2"; done
  fi
  return 0
}
for a in $T/aars/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aars/*.aar; do unpack "$a" $T/test-aar-classes; done

# 2. Compile the libraries' resources and the app's.
libs=() packages=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar) d=$T/aar/$(basename "$a" .aar)
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  packages+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    [ -f $T/res-compiled/$n.zip ] || aapt2 compile --dir "$d/res" -o $T/res-compiled/$n.zip
    libs+=($T/res-compiled/$n.zip)
  fi
done
aapt2 compile --dir src/main/res -o $T/res-compiled/app.zip

# 3. Stable ids: every id of the committed R classes keeps its value.
ids=$T/stable-ids.txt
: > $ids
for r in src/main/java/com/belvovio/freevideochat/R.java src/main/java/androidx/recyclerview/R.java; do
  awk '/static final class/ { t=$5 }
       /public static final int [A-Za-z_0-9]+ = [0-9]+;/ && t != "styleable" {
         n=$5; if (t == "style") gsub("_", ".", n); v=$7; sub(";", "", v);
         printf "com.belvovio.freevideochat:%s/%s = 0x%08x\n", t, n, v }' "$r" >> $ids
done

# 4. Link: the apk for Robolectric, and R for the libraries' packages.
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf $T/generated-sources/r/*
overlay=()
for l in "${libs[@]:1}"; do overlay+=(-R "$l"); done
aapt2 link -o $T/app.apk -I $FRAMEWORK --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay --stable-ids $ids --java $T/generated-sources/r --extra-packages "$extra" \
  -A src/main/assets "${libs[0]}" "${overlay[@]}" -R $T/res-compiled/app.zip
rm -f $T/generated-sources/r/com/belvovio/freevideochat/R.java $T/generated-sources/r/androidx/recyclerview/R.java

# 5. The native library "dralevo" (a stand-in, see stubs/native).
JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" stubs/native/dralevo.c -o $T/native/libdralevo.so

# 6. Robolectric reads the linked resources, manifest and assets from here.
cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/app.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.belvovio.freevideochat
PROPS
