#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars and links the app's resources with Debian's aapt:
# R.java for the app and each library package, and target/svat.ap_ for Robolectric.
set -e
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r test-aar-classes && mkdir -p aar generated-sources/r classes test-aar-classes
res=() pkgs=()
for a in aars/main/*.aar; do
  d=aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    # API 29's aapt rejects these forms: patch the unpacked copies.
    find "$d/res" -name '*.xml' -exec sed -i -E -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
for a in aars/test/*.aar; do
  unzip -qo "$a" classes.jar -d aar/test && unzip -qo aar/test/classes.jar -d test-aar-classes
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S ../src/main/res "${res[@]}" -A ../src/main/assets \
  -J generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F svat.ap_
