#!/usr/bin/env bash
# Unpacks the AARs (target/aar-files/*.aar) and puts their classes into target/classes.
# Compiles src/main/res + the res/ of every unpacked AAR with Debian's aapt (v1),
# generates R.java for the app package and for every AAR package, builds
# target/resources.ap_ and writes Robolectric's test_config.properties.
# usage: R_PACKAGES="p1 p2" build/aapt.sh <project.basedir> <project.build.directory> <app package>
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
AARS=$OUT/aars
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$OUT/generated-sources/r
PATCHED=$OUT/aar-res
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$PATCHED" "$AARS"; mkdir -p "$GEN" "$PATCHED" "$AARS" "$OUT/r-txt" "$OUT/classes"

# 1. unpack every AAR that maven-dependency-plugin copied to target/aar-files; put its classes
#    (classes.jar + libs/*.jar) into target/classes, which is on the compile and test class path.
for f in "$OUT"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  unzip -q -o "$f" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$AARS/$n" 2>/dev/null || true
  for j in "$AARS/$n"/classes.jar "$AARS/$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$OUT/classes" -x 'META-INF/MANIFEST.MF' || [ $? -eq 11 ]; fi
  done
done

resargs=(); pkgs=()
for d in $(ls -d "$AARS"/*/ | sort); do
  name=$(basename "$d")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$PATCHED/$name"
    resargs+=(-S "$PATCHED/$name")
  fi
done
# 2. make aapt2-era library resources acceptable to aapt v1 + the API 29 framework
#    a) drop library resource dirs qualified for API > 29 (-v30 ... -v36): they reference framework
#       resources the API 29 framework-res lacks (android:lStar, @android:color/system_*); at run time
#       the unqualified/lower-API variants are used instead.
MAXAPI=${AAPT_MAX_API:-29}
for q in $(find "$PATCHED" -mindepth 2 -maxdepth 2 -type d -name '*-v[0-9]*'); do
  v=${q##*-v}; if [[ "$v" =~ ^[0-9]+$ ]] && (( v > MAXAPI )); then rm -rf "$q"; fi
done
#    b) macros, <id/>, duplicate styleable attrs, android:lStar in styleables, @id forward references
perl "$BASE/build/fix-res.pl" "$PATCHED"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
APPRES=()
[ -d "$BASE/src/main/res" ] && APPRES=(-S "$BASE/src/main/res")
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" \
  "${APPRES[@]}" "${resargs[@]}" "${ASSETS[@]}" \
  --custom-package "$PKG" \
  -J "$GEN" --output-text-symbols "$OUT/r-txt" \
  -F "$OUT/resources.ap_"
# 3. the modules of the project share one resource set: the same R, with the same ids, in each
#    package the code imports R from
for p in ${R_PACKAGES:-}; do
  mkdir -p "$GEN/${p//.//}"
  sed "s/^package ${PKG//./\\.};/package $p;/" "$GEN/${PKG//.//}/R.java" > "$GEN/${p//.//}/R.java"
done
# 4. R.java per library package with only that library's symbols (its R.txt), ids from the app's
#    R.txt -- much smaller than aapt --extra-packages (which copies every symbol into every package).
for d in "$AARS"/*/; do
  [ -f "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && [ -s "$d/R.txt" ] || continue
  mkdir -p "$GEN/${p//.//}"
  awk -v pkg="$p" -f "$BASE/build/lib-r.awk" "$OUT/r-txt/R.txt" "$d/R.txt" > "$GEN/${p//.//}/R.java"
done
CFG=$OUT/generated-test-resources/robolectric/com/android/tools
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
echo "aapt: $(ls "$PATCHED" | wc -l) AAR res dirs, $(find "$GEN" -name R.java | wc -l) R.java files"
