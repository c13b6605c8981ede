#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#  - unpacks each AAR copied by maven-dependency-plugin to target/aar-files/{main,test}
#  - classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test AARs -> target/test-classes
#  - aapt (v1) links src/main/res + every AAR's res into target/resources.ap_ and writes R.java
#    for the app package and every library package (--extra-packages)
#  - merges assets (app first, then AARs) into the resource package
#  - writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
BASE="$1"; TARGET="$2"; FRAMEWORK="$3"
AARS="$TARGET/aars"
GEN="$TARGET/generated-sources/r"
ASSETS="$TARGET/merged-assets"
AP="$TARGET/resources.ap_"
rm -rf "$AARS" "$GEN" "$ASSETS"; mkdir -p "$AARS/main" "$AARS/test" "$GEN" "$ASSETS" "$TARGET/classes" "$TARGET/test-classes"

# extract ZIP $1 into dir $2 (without META-INF)
extract() {
  mkdir -p "$2"
  unzip -q -o "$1" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]   # 11 = nothing matched -x
}

for kind in main test; do
  dest="$TARGET/classes"; [ "$kind" = test ] && dest="$TARGET/test-classes"
  for f in "$TARGET/aar-files/$kind"/*.aar; do
    [ -e "$f" ] || continue
    d="$AARS/$kind/$(basename "$f" .aar)"
    extract "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then extract "$j" "$dest"; fi
    done
  done
done

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$ASSETS/"
for d in "$AARS/main"/*/; do
  d="${d%/}"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$ASSETS/"
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

CMD=(aapt package -f -m --auto-add-overlay
     -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" -A "$ASSETS"
     -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" -F "$AP")
echo "${CMD[@]}" > "$TARGET/aapt-command.txt"
"${CMD[@]}"

CFG="$TARGET/test-classes/com/android/tools"
mkdir -p "$CFG"
cat > "$CFG/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$AP
android_custom_package=com.norletro.grammar.kanji.vocabulary.japaness
PROPS
