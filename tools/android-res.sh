#!/usr/bin/env bash
# Prepares Android libraries and resources for the Maven build.
#   usage: tools/android-res.sh <project.basedir> <project.build.directory>
# Input : target/aar-files/{main,test}/*.aar   (copied there by maven-dependency-plugin)
# Output: target/classes/, target/test-classes/   classes of every .aar (classes.jar + libs/*.jar)
#         target/generated-sources/aapt/          R.java for the app and for each library with resources
#         target/app-resources.ap_                 compiled resource apk loaded by Robolectric
#         target/R.txt                             symbol table of the app
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(mkdir -p "$2" && cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets
X=$OUT/aar                       # exploded aars
GEN=$OUT/generated-sources/aapt  # R.java output
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES not found: apt-get install android-framework-res" >&2; exit 1; }

unzip_to() { # <zip> <dir> : unzip if installed (fast), else the JDK's jar tool
    mkdir -p "$2"
    if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# 1. explode every aar; put its classes on the right output dir
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$OUT/classes" "$OUT/test-classes"
for scope in main test; do
    classes=$OUT/classes; [ $scope = test ] && classes=$OUT/test-classes
    for aar in "$OUT/aar-files/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        d=$X/$scope/$(basename "$aar" .aar)
        unzip_to "$aar" "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip_to "$j" "$classes"
        done
    done
done
rm -rf "$OUT/classes/META-INF/MANIFEST.MF" "$OUT/test-classes/META-INF/MANIFEST.MF"
# the same class in two aars means misaligned versions (Gradle aligns them with constraints, Maven does not)
if command -v unzip >/dev/null; then
    dups=$(for j in "$X"/main/*/classes.jar "$X"/main/*/libs/*.jar; do [ -f "$j" ] && unzip -Z1 "$j" '*.class' 2>/dev/null; done | sort | uniq -d)
    [ -z "$dups" ] || { echo "android-res: WARNING: $(echo "$dups" | wc -l) classes are in more than one aar, e.g.:" >&2; echo "$dups" | head -5 >&2; }
fi

# 2. make library resources digestible for aapt 1 (they were written for aapt2)
#    - <id name="x"/>                   -> <item type="id" name="x"/>
#    - <attr format=".." name="android:x"/> inside declare-styleable -> <attr name="android:x"/>
#    - "@id/x" forward references       -> "@+id/x"
res_dirs=(); r_libs=()
for d in "$X"/main/*; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        { grep -rlE '<id name=|<attr format="[^"]*" name="android:|"@id/' "$d/res" --include='*.xml' || true; } | while read -r f; do
            sed -i -E -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                      -e 's#<attr format="[^"]*" name="(android:[A-Za-z0-9_]+)"#<attr name="\1"#g' \
                      -e 's#"@id/#"@+id/#g' "$f"
        done
        res_dirs+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && r_libs+=("$d")
done

# 3. framework attributes newer than API 29 (android:lStar, ...) as an extra include package
"$AAPT" package -f -x -M "$BASE/tools/framework-stub/AndroidManifest.xml" -S "$BASE/tools/framework-stub/res" \
    -F "$OUT/framework-stub.apk"

# 4. compile resources: app res first (wins), then every library res as auto-added overlay
assets=(); [ -d "$APP_ASSETS" ] && assets=(-A "$APP_ASSETS")
"$AAPT" package -f -m --auto-add-overlay \
    -M "$MANIFEST" -S "$APP_RES" "${res_dirs[@]}" "${assets[@]}" \
    -I "$FRAMEWORK_RES" -I "$OUT/framework-stub.apk" \
    -J "$GEN" -F "$OUT/app-resources.ap_" --output-text-symbols "$OUT" \
    2> >(grep -v -e 'is beyond type entryCount' -e 'entry count inconsistent' >&2)

# 5. R.java for each library, with the app's final ids
for d in "${r_libs[@]}"; do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    mkdir -p "$GEN/${pkg//.//}"
    awk -v PKG="$pkg" -f "$BASE/tools/gen-r.awk" "$OUT/R.txt" "$d/R.txt" > "$GEN/${pkg//.//}/R.java"
done
echo "android-res: $(ls "$X/main" | wc -l) main aars, $(ls "$X/test" 2>/dev/null | wc -l) test aars, ${#r_libs[@]} library R classes, $(grep -c . "$OUT/R.txt") symbols"
