#!/bin/bash
# Run by exec-maven-plugin (generate-sources) from the project dir:
#   android.sh AAR_DIR CLASSES_DIR TEST_CLASSES_DIR R_GEN_DIR RES_APK FRAMEWORK_RES
# 1. unpacks every AAR copied to AAR_DIR/{main,test} into AAR_DIR/<scope>/<name>/ and its classes.jar
#    (and libs/*.jar) into CLASSES_DIR (main) or TEST_CLASSES_DIR (test); skipped when already done;
# 2. aapt (v1) links src/main/res with the res/ of every main AAR: R.java for package app (--custom-package;
#    the manifest package itself needs a dot) and for each AAR's package (--extra-packages), plus the
#    resource APK (RES_APK) that Robolectric loads (see src/test/resources/com/android/tools/), with
#    src/main/assets packed in so AssetManager reads them.
set -euo pipefail
AAR_DIR=$(realpath "$1") CLASSES=$2 TEST_CLASSES=$3 GEN_DIR=$4 RES_APK=$5 FRAMEWORK_RES=$6

# 0. the compiled tree (the pom's sourceDirectory): src/main/java less the first-commit files that
#    cannot compile, one path a line in build/excluded.txt, each with `# why` (the README mirrors it).
rm -rf target/src-main; mkdir -p target; cp -r src/main/java target/src-main
sed -e 's/#.*//' -e '/^ *$/d' build/excluded.txt | while read -r f _; do rm -f "target/src-main/$f"; done

unpack() {  # $1 = main|test, $2 = classes dir
  mkdir -p "$2"; local out; out=$(realpath "$2")
  for aar in "$AAR_DIR/$1"/*.aar; do
    local d="${aar%.aar}"
    [ -f "$d/.done" ] && [ "$d/.done" -nt "$aar" ] && continue
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && jar xf "$aar")
    # Debian's aapt is v1 (Android 10) and links against API 29 framework-res: it lacks the <id name=".."/>
    # shorthand of newer AARs, and android:lStar (API 31, in core's ColorStateListItem) -> a local attr
    # whose R field name (ColorStateListItem_android_lStar) stays the same.
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$j" && rm -rf META-INF/MANIFEST.MF)
    done
    touch "$d/.done"
  done
}
unpack main "$CLASSES"
unpack test "$TEST_CLASSES"

res=() pkgs=()
for d in "$AAR_DIR"/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res[@]}" \
  -I "$FRAMEWORK_RES" -J "$GEN_DIR" -F "$RES_APK" \
  --custom-package app --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
