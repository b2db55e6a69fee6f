#!/usr/bin/env bash
# Links the app's resources with every AAR's, as Debian's aapt 1 can read them, and puts each AAR's
# classes.jar into target/classes. Writes R for com.calsafen.app, shehuang.xinuo and each library
# package, target/resources.ap_ and the Robolectric test config. Run by Maven (generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/aar-res $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
pkgs=shehuang.xinuo
resdirs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  x=$T/aar-x/$name
  if [ ! -f "$x/.done" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && { unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ -d "$x/res" ]; then python3 tools/aar-res.py "$x/res" "$T/aar-res/$name"; fi
    touch "$x/.done"
  fi
  pkg=$(python3 -c 'import re,sys; print(re.search(r"package=\"([^\"]+)\"", open(sys.argv[1]).read()).group(1))' "$x/AndroidManifest.xml")
  pkgs="$pkgs:$pkg"
  if [ -d "$T/aar-res/$name" ] && [ -n "$(ls -A "$T/aar-res/$name")" ]; then resdirs+=(-S "$T/aar-res/$name"); fi
done
# the assets as the tests see them, with the stand-in's port of this build (-Dstub.port)
rm -rf $T/assets && cp -r src/main/assets $T/assets
sed -i "s/:18080\b/:${STUB_PORT:-18080}/g; s/^\(image\.proxy\.ports[.a-z]*\)=18080$/\1=${STUB_PORT:-18080}/" $T/assets/config.properties
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -A $T/assets -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
python3 tools/r-lstar.py $T/generated-sources/r
here=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<CFG
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/$T/assets
android_resource_apk=$here/$T/resources.ap_
android_custom_package=com.calsafen.app
CFG
