#!/bin/bash
# Runs aapt over the app's res and every unpacked AAR's res: R.java for the app, its two
# resource-only library packages and each AAR that has resources, plus the binary resource
# apk that Robolectric loads. Usage: aapt.sh <basedir> <aar dir> <r dir> <resource apk> <framework-res.apk>
set -e
base=$1; aars=$2; rdir=$3; apk=$4; framework=$5
args=(); pkgs="com.quadania.component:com.example.cal"
for d in "$aars"/compile/*/; do
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -A "$base/src/main/assets" \
  "${args[@]}" -I "$framework" -J "$rdir" --extra-packages "$pkgs" -F "$apk"
