#!/bin/bash
# Android resource step of the Maven build, run by exec-maven-plugin in generate-sources.
#   $1 = ${project.build.directory}   $2 = ${java.home}   $3 = the AAR files, ':'-separated
#        (maven-dependency-plugin build-classpath, includeTypes=aar)
#  1. unpacks each AAR into $1/aar/<name>/ and extracts its classes.jar and libs/*.jar into
#     $1/classes, so that javac and surefire see the library classes
#  2. runs aapt over src/main/res and every AAR's res/: R.java for the app and for each library
#     package into $1/generated-sources/r, binary resources into $1/resources.ap_
#  3. writes com/android/tools/test_config.properties, which Robolectric reads from the test
#     class path, into $1/test-classes
# Needs: apt-get install -y aapt android-framework-res
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
target=$(mkdir -p "$1" && cd "$1" && pwd)
jar="$2/bin/jar"
framework=/usr/share/android-framework-res/framework-res.apk
gen="$target/generated-sources/r"

if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "aapt.sh: run 'apt-get install -y aapt android-framework-res' first" >&2
  exit 1
fi

rm -rf "$target/aar" "$gen"
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res=(-S "$base/src/main/res")   # the app's resources first: the first -S wins a conflict
pkgs=()
n=0
IFS=: read -r -a aars <<< "$3"
for aar in "${aars[@]}"; do
  n=$((n + 1))
  dir="$target/aar/$n-$(basename "$aar" .aar)"   # numbered: artifactIds like 'library' repeat
  mkdir -p "$dir" && (cd "$dir" && "$jar" xf "$aar")
  for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$j" ]; then (cd "$target/classes" && "$jar" xf "$j"); fi
  done
  hasres=$(ls -A "$dir/res" 2>/dev/null || true)
  if [ -n "$hasres" ]; then res+=(-S "$dir/res"); fi
  # an R class in the library's package when it has resources or an R.txt (symbols its code uses)
  if [ -n "$hasres" ] || [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n '/package="/{s/.*package="\([^"]*\)".*/\1/p;q}' "$dir/AndroidManifest.xml")")
  fi
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
