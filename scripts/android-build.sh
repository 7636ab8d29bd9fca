#!/usr/bin/env bash
# Android side of the Maven build (generate-sources): unpacks the support AARs onto the class
# paths, makes R and target/resources.ap_ with Debian's aapt, and builds the native library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/native $T/aar-res

resdirs=() packages=()
for dir in main test; do
  dest=$T/classes; [ $dir = test ] && dest=$T/test-classes
  for aar in $T/aars/$dir/*.aar; do
    [ -e "$aar" ] || continue
    [ $dir = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
    name=$(basename "$aar" .aar)
    out=$T/aar-res/$name
    if [ ! -d "$out" ]; then
      mkdir -p "$out"
      unzip -qo "$aar" -d "$out"
      for jar in "$out"/classes.jar "$out"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -qo "$jar" -d $dest; fi
      done
    fi
    if [ $dir = main ] && [ -s "$out/R.txt" ]; then
      [ -d "$out/res" ] && resdirs+=(-S "$out/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  --extra-packages "$extra" -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_

JDK=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
  -o $T/native/libnative-lib.so src/main/cpp/native-lib.c
