#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res and manifest
# beside them) and runs aapt over the app's and the libraries' resources, writing R for each package
# and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/generated-sources/r
res=''; pkgs=''
for a in target/aar/*.aar; do
  d=target/aar/$(basename "$a" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$a")" classes.jar res AndroidManifest.xml 2>/dev/null || true)
  if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "../../$d/classes.jar"); fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs="$pkgs:$p"; fi
done
rm -rf target/classes/META-INF
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $res \
  --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
