#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and compiles the resources with aapt.
# Called by Maven at generate-sources with the build directory; the AARs were copied to $1/aars/{main,test}.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# unpack <aar> <classes folder>: the AAR into aars/x/<name>, its jars into the classes folder
unpack() {
  local dir=$target/aars/x/$(basename "$1" .aar)
  mkdir -p "$dir"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null
  done
  return 0
}

res=() packages=()
for aar in $(ls "$target"/aars/main/*.aar | sort); do
  unpack "$aar" "$target/classes"
  dir=$target/aars/x/$(basename "$aar" .aar)
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects the short form <id name="x"/>
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# the test scope holds the main AARs too: only the test-only ones go to test-classes
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
