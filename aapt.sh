#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied, puts their
# classes on the main and test class paths, and runs Debian's aapt for R.java and the resource
# package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/target"
res=(-S ../src/main/res)
mkdir -p aar generated-sources/r
extra=""
for scope in main test; do
  dest=classes; [ "$scope" = test ] && dest=test-classes
  mkdir -p "$dest"
  for aar in aar-"$scope"/*.aar; do
    [ -f "$aar" ] || continue
    dir=aar/$(basename "$aar" .aar)
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    [ "$scope" = main ] || continue
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "${extra#:}" -J generated-sources/r -F resources.ap_
