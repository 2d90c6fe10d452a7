#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar onto the class path (androidx.test:monitor onto
# the tests' only), mends what Debian's aapt v1 can't read, makes store.maplepalm's R and the
# resource apk, and tells Robolectric where they are.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for f in "$t"/aar/*.aar; do
  n=$(basename "$f" .aar)
  d=$t/aar-x/$n
  unzip -qo "$f" -d "$d"
  c=$t/classes
  [[ $n == monitor-* ]] && c=$t/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$c"
  done
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g
      s/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # Only the libraries whose own classes use their R get one.
  if [ -f "$d/classes.jar" ] && [ "$(unzip -p "$d/classes.jar" | grep -ac "${p//.//}/R\\\$")" -gt 0 ]; then
    pkgs+=("$p")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=store.maplepalm\n' \
  "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
