#!/usr/bin/env bash
# Unpacks AARs copied by maven-dependency-plugin and compiles Android resources with aapt.
#   android-prep.sh main <basedir> <builddir>   (generate-sources)
#   android-prep.sh test <basedir> <builddir>   (generate-test-sources)
set -euo pipefail
mode=$1 base=$2 build=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

extract() { # extract <zip> <destdir>
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qqo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

# every AAR -> <unpack-dir>/<groupId.artifactId-version>/ ; its classes.jar (+ libs/*.jar) -> <classes-dir>
# (a stamp in both places, so deleting either target/classes or the unpack dir redoes that AAR)
unpack_aars() { # unpack_aars <aar-file-dir> <unpack-dir> <classes-dir>
  local src=$1 out=$2 classes=$3 aar name dir jar
  mkdir -p "$out" "$classes/.aars"
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$out/$name
    if [ "$dir/.done" -nt "$aar" ] && [ "$classes/.aars/$name" -nt "$aar" ]; then continue; fi
    rm -rf "$dir"; extract "$aar" "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$classes"
    done
    touch "$dir/.done" "$classes/.aars/$name"
  done
}

case $mode in
main)
  aars=$build/aars
  unpack_aars "$build/aar-files/main" "$aars" "$build/classes"
  command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
  [ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }
  apk=$build/resources.ap_ gen=$build/generated-sources/r
  # up to date? (nothing in the manifest, app res/ or the AAR set is newer than the apk)
  if [ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find "$base/src/main/AndroidManifest.xml" "$base/src/main/res" "$aars" -newer "$apk" -print -quit)" ]; then
    exit 0
  fi
  # package="..." of every AAR manifest -> --extra-packages a:b:c  (aapt writes an R.java for each)
  pkgs=$(for m in "$aars"/*/AndroidManifest.xml; do
           { tr '\r\n' '  ' < "$m"; echo; } | sed -n 's/.*<manifest[^>]*[[:space:]]package="\([^"]*\)".*/\1/p'
         done | sort -u | paste -sd: -)
  # app res first (wins), then every AAR res dir as an auto-added overlay
  sargs=(-S "$base/src/main/res")
  for r in "$aars"/*/res; do [ -d "$r" ] && sargs+=(-S "$r"); done
  rm -rf "$gen"; mkdir -p "$gen"
  echo "[android-prep] aapt: $(( ${#sargs[@]} / 2 )) res dirs, --extra-packages $pkgs"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$FRAMEWORK_RES" \
    "${sargs[@]}" \
    --extra-packages "$pkgs" \
    -J "$gen" -F "$apk.tmp"
  mv "$apk.tmp" "$apk"
  ;;
test)
  unpack_aars "$build/aar-files/test" "$build/test-aars" "$build/test-classes"
  ;;
esac
