#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, puts their classes on the class paths,
# and runs Debian's aapt: R classes for the app and every package the code takes an R from,
# and the resource apk that Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
# Usage: aapt-gen.sh <basedir> <buildDir>
set -euo pipefail
BASE="$1"; BUILD="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MAIN="$BUILD/aar-main"; TEST="$BUILD/aar-test"
GEN="$BUILD/generated-sources/r"; APK="$BUILD/resources.ap_"
# R packages the code imports besides the app's own (cn.renvalor.study.app) and the AARs'
OWN_PKGS="cn.renvalor.study com.valnora com.lib.umeng com.andframe com.kongzue.dialog com.keyboard.view"
# R classes that the first commit holds as sources: not generated
SKIP_PKGS="com.umeng com.zallanex.expandablelayout cn.nekocode.toolbarindicator"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

x() { local z="$1" d="$2"; mkdir -p "$d"
  if command -v unzip >/dev/null; then unzip -q -o "$z" -d "$d"; else (cd "$d" && jar xf "$z"); fi; }
unpack() { # each X.aar into X/, its jars into the classes dir (once per AAR file)
  local dir="$1" classes="$2" aar d j
  mkdir -p "$classes"
  for aar in "$dir"/*.aar; do
    [ -e "$aar" ] || continue
    d="${aar%.aar}"
    [ "$d/.done" -nt "$aar" ] && [ -d "$classes/META-INF" -o -n "$(ls -A "$classes")" ] && continue
    rm -rf "$d"; x "$aar" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$classes"; done
    touch "$d/.done"
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
}
unpack "$MAIN" "$BUILD/classes"
unpack "$TEST" "$BUILD/test-classes"

res_args=(-S "$BASE/src/main/res")
for r in "$BASE"/stubs/res/*/; do [ -d "$r" ] && res_args+=(-S "${r%/}"); done
[ -d "$BASE/src/main/assets" ] && res_args+=(-A "$BASE/src/main/assets")
pkgs=($OWN_PKGS)
for m in "$MAIN"/*/AndroidManifest.xml; do
  d="${m%/AndroidManifest.xml}"
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
extra=$(printf "%s\n" "${pkgs[@]}" | grep -vxF -f <(printf "%s\n" $SKIP_PKGS) | sort -u | paste -sd:)

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  --custom-package cn.renvalor.study.app \
  "${res_args[@]}" -J "$GEN" --extra-packages "$extra" -F "$APK"
# the first commit holds app/Manifest.java with the permission names
find "$GEN" -name Manifest.java -delete
echo "aapt: $(find "$GEN" -name R.java | wc -l) R classes, resource apk $(stat -c %s "$APK") bytes"
