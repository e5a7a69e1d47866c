#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources):
#  - stages src/main/java (less build-excludes.txt) and stubs/ into target/staged/java;
#  - unzips the AARs' classes onto the class path (target/classes, test AARs to target/test-classes);
#  - patches the library resources for Debian's aapt 1 and runs one aapt over app + library res,
#    writing the resource apk Robolectric loads and the R classes.
set -euo pipefail
BASE="$1"; TARGET="$2"; PKG="$3"
FW=/usr/share/android-framework-res/framework-res.apk
STAGED="$TARGET/staged/java"
rm -rf "$TARGET/staged"; mkdir -p "$STAGED"
( cd "$BASE/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort ) > "$TARGET/staged/all.txt"
grep -vE '^\s*(#|$)' "$BASE/build-excludes.txt" 2>/dev/null | sed 's|^src/main/java/||' | sort -u > "$TARGET/staged/excluded.txt" || true
comm -23 "$TARGET/staged/all.txt" "$TARGET/staged/excluded.txt" > "$TARGET/staged/included.txt"
tar -C "$BASE/src/main/java" -cf - -T "$TARGET/staged/included.txt" | tar -C "$STAGED" -xf -
if [ -d "$BASE/stubs" ]; then cp -r "$BASE/stubs/." "$STAGED/"; fi

python3 "$BASE/build/relocate-jar.py" "$TARGET/kotlin-plugins/kotlin-parcelize-compiler.jar" "$TARGET/kotlin-plugins/kotlin-parcelize-compiler-plain.jar"

W="$TARGET/aar-work"; rm -rf "$W"; mkdir -p "$W" "$TARGET/classes" "$TARGET/test-classes"
RES_ARGS=(); PKGS=()
for scope in main test; do
  for aar in "$TARGET/aar-files/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); d="$W/$scope/$name"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    out="$TARGET/classes"; [ "$scope" = test ] && out="$TARGET/test-classes"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$scope" = main ] || continue
    lp=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    if [ -f "$d/classes.jar" ] && [ -n "$lp" ] && { unzip -p "$d/classes.jar" || true; } | grep -qaF "${lp//.//}/R\$"; then PKGS+=("$lp"); fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # patch for aapt 1
      find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr name="android:lStar"\s*/>##g' {} +
      find "$d/res" -name '*.xml' ! -path '*values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
      RES_ARGS+=(-S "$d/res")
    fi
  done
done
rm -f "$TARGET/classes/module-info.class" "$TARGET/test-classes/module-info.class"
GEN="$TARGET/aapt/gen"; rm -rf "$GEN" "$TARGET/generated-sources/r-app" "$TARGET/generated-sources/r-lib"
mkdir -p "$GEN" "$TARGET/generated-sources/r-app" "$TARGET/generated-sources/r-lib"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx "$PKG" | paste -sd: -)
# aapt 1 knows no navigation resources: graphs go in as xml resources, R.navigation is added below
APPRES="$TARGET/aapt/res"; rm -rf "$APPRES"; cp -r "$BASE/src/main/res" "$APPRES"
NAV=$(ls "$APPRES/navigation" 2>/dev/null | sed -n 's/\.xml$//p')
if [ -n "$NAV" ]; then mkdir -p "$APPRES/xml"; mv "$APPRES/navigation/"*.xml "$APPRES/xml/"; rmdir "$APPRES/navigation"; fi
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$APPRES" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -F "$TARGET/aapt/resources.ap_" -J "$GEN" ${EXTRA:+--extra-packages "$EXTRA"}
APPDIR="${PKG//.//}"
mkdir -p "$TARGET/generated-sources/r-app/$APPDIR"
mv "$GEN/$APPDIR/R.java" "$TARGET/generated-sources/r-app/$APPDIR/R.java"
cp -r "$GEN/." "$TARGET/generated-sources/r-lib/"
if [ -n "$NAV" ]; then
  RAPP="$TARGET/generated-sources/r-app/$APPDIR/R.java"
  { echo "    public static final class navigation {"
    for n in $NAV; do awk -v n="$n" '/class xml /{f=1} f && $0 ~ ("int " n "=") {sub(/^ */, "        "); print; exit}' "$RAPP"; done
    echo "    }"; echo "}"; } > "$TARGET/aapt/navigation.txt"
  sed -i '$d' "$RAPP"; cat "$TARGET/aapt/navigation.txt" >> "$RAPP"
fi
find "$TARGET/generated-sources" -name R.java | while read -r r; do
  v=$(sed -n 's/.*public static final int ColorStateListItem_lStar *= *\([0-9x]*\);.*/\1/p' "$r" | head -1)
  if [ -n "$v" ] && ! grep -q ColorStateListItem_android_lStar "$r"; then
    sed -i "s/\(public static final int ColorStateListItem_lStar *= *$v;\)/\1 public static final int ColorStateListItem_android_lStar=$v;/" "$r"
  fi
done
cp "$BASE/src/main/AndroidManifest.xml" "$TARGET/aapt/AndroidManifest.xml"
