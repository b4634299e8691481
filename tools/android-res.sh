#!/usr/bin/env bash
# Explode the AARs that maven-dependency-plugin copied, put their classes on the
# classpath, and compile all resources with Debian's aapt (v1) into
# target/resources.ap_ + R.java for the app and every library package.
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

EXPLODED=$OUT/aar-exploded
GEN=$OUT/generated-sources/aapt
# classes/ and test-classes/ are rebuilt from scratch: stale classes of a previous library version would otherwise survive
rm -rf "$EXPLODED" "$GEN" "$OUT/classes" "$OUT/test-classes"
mkdir -p "$EXPLODED" "$GEN" "$OUT/classes" "$OUT/test-classes"

# unzip if installed, else the JDK's jar tool (always there: Maven needs a JDK)
unz() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi; }

res_args=()
packages=()
# $1 = dir with .aar files, $2 = where their classes go, $3 = "res" if their resources go to aapt
explode() {
  local aar d
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$EXPLODED/$(basename "$aar" .aar)
    mkdir -p "$d"
    unz "$aar" "$d"
    if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" "$2"; fi
    for j in "$d"/libs/*.jar; do if [ -e "$j" ]; then unz "$j" "$2"; fi; done
    if [ "$3" = res ]; then
      if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
      # a library whose R.txt is non-empty has classes that reference <its package>.R
      if [ -s "$d/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi
    fi
  done
}
explode "$OUT/aar/main" "$OUT/classes" res
explode "$OUT/aar/test" "$OUT/test-classes" nores

# aapt2-only syntax in AAR resources that aapt v1 rejects:
#  <id name="x"/>                              -> <item type="id" name="x"/>
#  <attr format="dimension" name="android:x"/> -> <attr name="android:x"/> (format of a framework attr)
#  forward references "@id/x" in layouts etc.  -> "@+id/x"
find "$EXPLODED" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' {} +
find "$EXPLODED" -path '*/res/*' -name '*.xml' ! -path '*/res/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +

extra=$(IFS=:; echo "${packages[*]}")
asset_args=()
if [ -d "$BASE/src/main/assets" ]; then asset_args=(-A "$BASE/src/main/assets"); fi
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  -S "$BASE/src/main/res" "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
