#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (classes into target/classes, test-only ones into
# target/test-classes), makes their resources readable for aapt 1, and runs one aapt call that
# generates R for the app's package and every package that imports R, plus target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
# every build starts from the AARs' classes alone: no class of an excluded source is left over
rm -rf $T/classes
mkdir -p $T/classes $T/test-classes $T/aars $T/generated-sources/aapt
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
RES_ARGS=()
EXTRA=()
unpack() { # $1 aar, $2 classes dir
  local aar=$1 out=$T/aars/$(basename "$1" .aar)
  if [ ! -d "$out" ]; then
    mkdir -p "$out"; unzip -qo "$aar" -d "$out"
    if [ -d "$out/res" ]; then
      find "$out/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#(<attr name="android:[^"]*") format="[^"]*"#\1#g; s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
      find "$out/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#="@id/#="@+id/#g' {} +
    fi
  fi
  [ -f "$out/classes.jar" ] && unzip -qo "$out/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
  for j in "$out"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null; done
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    RES_ARGS+=(-S "$out/res")
    EXTRA+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
}
IFS=: read -ra MAIN <<< "$(cat $T/aars.txt 2>/dev/null || true)"
for a in "${MAIN[@]}"; do [ -n "$a" ] && unpack "$a" $T/classes; done
if [ -f $T/aars-test.txt ]; then
  IFS=: read -ra TEST <<< "$(cat $T/aars-test.txt)"
  for a in "${TEST[@]}"; do
    [ -n "$a" ] && [[ ":$(cat $T/aars.txt 2>/dev/null):" != *":$a:"* ]] && unpack "$a" $T/test-classes
  done
fi
# every package that imports R, or uses R unqualified in its own package (the first commit's own R files excepted)
OWN_R="com.altelin.acra com.altelin.buildconfig me.dm7.barcodescanner.core me.dm7.barcodescanner.zxing"
CODE_PKGS=$( { grep -rhoE '^import ([a-z0-9_.]+)\.R;' src/main/java stubs 2>/dev/null | sed -E 's/import (.*)\.R;/\1/' || true
  grep -rlE '(^|[^.A-Za-z0-9_])R\.(layout|id|string|drawable|color|style|dimen|array|raw|anim|xml|menu|integer|styleable|attr|bool|mipmap)\.' src/main/java stubs 2>/dev/null |
    xargs -r grep -hm1 '^package ' | sed -E 's/package ([^;]*);.*/\1/' || true
  grep -rhoE '[a-z][a-z0-9_]*(\.[a-z0-9_]+)+\.R\.(layout|id|string|drawable|color|style|dimen|raw|anim|xml|menu|integer|styleable|attr|bool|mipmap)\.' src/main/java stubs 2>/dev/null |
    sed -E 's/\.R\.[a-z]+\.$//' | grep -v '^android$' || true; } | sort -u)
for p in $CODE_PKGS; do
  [[ " $OWN_R $PKG " == *" $p "* ]] || EXTRA+=("$p")
done
EXTRA_JOINED=$(printf '%s\n' "${EXTRA[@]}" | sort -u | grep -v "^$PKG\$" | paste -sd: -)
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/generated-sources/aapt/*
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
  --extra-packages "$EXTRA_JOINED" -J $T/generated-sources/aapt -F $T/resources.ap_
# the first commit's own R.java files stand for these packages: no generated copy
for p in $OWN_R; do rm -f "$T/generated-sources/aapt/${p//.//}/R.java"; done
