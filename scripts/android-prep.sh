#!/bin/bash
# Run by Maven (generate-sources). Args: source files (under src/main/java) left out of the build.
# Unpacks AAR jars into target/(test-)classes, makes R classes + target/resources.ap_ with aapt,
# writes Robolectric's test_config.properties and target/ksrc (src/main/java minus the args) for kotlinc.
set -euo pipefail
cd "$(dirname "$0")/.."
B=$PWD; T=$B/target; G=$T/generated-sources/r; U=$T/aar; APP=com.garrilin
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$U" "$T/classes" "$T/test-classes/com/android/tools"

# kotlinc source tree without the out-of-build files
rm -rf "$T/ksrc"; cp -rs "$B/src/main/java" "$T/ksrc"
for f in "$@"; do rm -f "$T/ksrc/$f"; done

# AAR jars -> class dirs (redone only when the AAR lists change)
tr ':' '\n' <"$T/aar-main.txt" | grep . | sort >"$U/main.lst" || true
tr ':' '\n' <"$T/aar-test.txt" | grep . | sort | comm -23 - "$U/main.lst" >"$U/test.lst" || true
if ! cat "$U/main.lst" "$U/test.lst" | cmp -s - "$T/classes/.aar-stamp"; then
  for l in main test; do
    out=$T/classes; [ $l = test ] && out=$T/test-classes
    while read -r a; do
      d=$U/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
      done
    done <"$U/$l.lst"
  done
  cat "$U/main.lst" "$U/test.lst" >"$T/classes/.aar-stamp"
fi

# Copies of AAR res with the rewrites Debian's aapt (API 29) needs
R=$T/aar-res; rm -rf "$R"; mkdir -p "$R"; S=(); PKGS=()
while read -r a; do
  n=$(basename "$a" .aar); d=$U/$n
  [ -s "$d/R.txt" ] && PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ] || continue
  cp -r "$d/res" "$R/$n"; S+=(-S "$R/$n")
done <"$U/main.lst"
find "$R" -mindepth 2 -maxdepth 2 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
V=$(find "$R" -path '*/values*/*.xml')
sed -i -E 's#<id name="([^"]*)"\s*(/>|></id>)#<item type="id" name="\1"/>#g
  s#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g; s#<attr format="[^"]*"\s+(name="android:)#<attr \1#g
  s#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g
  s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="reference|float"/>#g' $V
# inline <macro> values at their @macro/ uses, then drop the macros
sed -n -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#\1 \2#p' $V | sort -u |
  awk '{v=substr($0,length($1)+2); gsub(/[#&\\]/,"\\\\&",v); printf "s#@macro/%s\\b#%s#g\n",$1,v}' >"$T/macros.sed"
M=$(grep -rl '@macro/' "$R" || true)
if [ -n "$M" ]; then sed -i -E -f "$T/macros.sed" $M; sed -i -E -f "$T/macros.sed" $M; fi
sed -i -E '/<macro name=/d' $V
find "$R" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +

# One aapt run: app res first (wins), then every AAR's res
rm -rf "$G"; mkdir -p "$G"
A=(); [ -d src/main/assets ] && A=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${S[@]}" "${A[@]}" \
  -J "$G" -F "$T/resources.ap_"
# App R: non-final so each library package gets a small R whose inner classes extend it
RJ=$G/${APP//.//}/R.java
sed -i -E 's/^(\s*public (static )?)final /\1/' "$RJ"
C=$(sed -n -E 's/^\s*public static class (\w+) \{/\1/p' "$RJ")
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  [ "$p" = $APP ] && continue; mkdir -p "$G/${p//.//}"
  { echo "package $p;"; echo "public final class R {"
    for c in $C; do echo "  public static final class $c extends $APP.R.$c {}"; done; echo "}"; } >"$G/${p//.//}/R.java"
done

printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' \
  "$B/src/main/AndroidManifest.xml" "$T/resources.ap_" $APP >"$T/test-classes/com/android/tools/test_config.properties"
