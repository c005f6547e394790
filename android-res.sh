#!/bin/bash
# android-res.sh BUILD_DIR: unpacks the AAR dependencies (copied by pom.xml) and links the Android
# resources with Debian's aapt2 into BUILD_DIR/resources.ap_ and the R classes. Called by pom.xml
# in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
out=$1
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar" "$out/flat" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
links=()
pkgs=()
for kind in aars test-aars; do
  [ "$kind" = aars ] && classes="$out/classes" || classes="$out/test-classes"
  for f in "$out/$kind"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    [ "$kind" = test-aars ] && [ -e "$out/aars/$name.aar" ] && continue
    dir="$out/aar/$name"
    if [ ! -e "$dir/.unpacked" ]; then
      rm -rf "$dir"
      unzip -q -o "$f" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jar" ] && unzip -qq -o "$jar" -d "$classes"
      done
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
      fi
      touch "$dir/.unpacked"
    fi
    [ -e "$out/flat/$name.zip" ] && links+=(-R "$out/flat/$name.zip")
    [ -e "$dir/classes.jar" ] && pkgs+=($(unzip -p "$dir/classes.jar" | grep -aoE '(androidx|com|org|io|net)/[a-z0-9_/]+/R\$' | sed 's/\/R\$$//; s/\//./g' | sort -u || true))
  done
done
aapt2 compile --dir src/main/res -o "$out/flat/app.zip.tmp"
mv "$out/flat/app.zip.tmp" "$out/app-res.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^com\.prinelix\.thehourdress$' | sort -u | paste -sd: -)
rm -rf "$out/generated-sources/r"
aapt2 link --auto-add-overlay -o "$out/resources.ap_" -I "$fw" \
  --manifest src/main/AndroidManifest.xml --java "$out/generated-sources/r" \
  --extra-packages "$extra" "${links[@]}" -R "$out/app-res.zip"
