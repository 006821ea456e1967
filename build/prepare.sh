#!/usr/bin/env bash
# Puts each AAR's classes.jar on the class path and makes R and the resource APK with Debian's aapt.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(); pkgs=()
for a in "$T"/aars/*.aar; do d="${a%.aar}"; [ -d "$d" ] || unzip -qo "$a" -d "$d"; done
for d in "$T"/aars/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M 001_app/src/main/AndroidManifest.xml -S 001_app/src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.bririfen.raldetec\n' \
  "$PWD/001_app/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
