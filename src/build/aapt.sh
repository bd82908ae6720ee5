#!/usr/bin/env bash
# Run by maven-antrun-plugin in generate-sources. Usage: aapt.sh <basedir> <build dir>
# 1. unzips each AAR listed by dependency:build-classpath to target/aars/<name>/, its classes.jar (+libs/*.jar)
#    into target/classes (test AARs: target/test-classes) => on the compile and test classpaths;
# 2. aapt (v1): src/main/res + every AAR res/ -> R.java (app + --extra-packages) and the resource APK;
# 3. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
BASEDIR=$(cd "$1" && pwd); mkdir -p "$2"; TARGET=$(cd "$2" && pwd)
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml ASSETS=$BASEDIR/src/main/assets
AARS=$TARGET/aars GEN=$TARGET/generated-sources/r APK=$TARGET/resources.ap_
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }
manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
APP_PACKAGE=$(manifest_package "$MANIFEST")

# AGP 3+ AARs hold values only aapt2 accepts; rewrite for aapt v1:
#   <id name="x"/> -> <item type="id" name="x"/> ; <attr format=".." name="android:a"/> -> <attr name="android:a"/>
aapt2_to_aapt1() {
  find "$1/res" -path '*/values*/*.xml' -type f -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} + 2>/dev/null || true
}
unpacked=()
unpack() {  # <list file> <classes dir>; appends the unpacked dirs, in list order, to $unpacked
  local list=$1 classes=$2 aar dir jar aar_files=()
  [ -s "$list" ] || return 0
  mkdir -p "$classes"
  IFS=: read -r -a aar_files < "$list" || true   # no trailing newline
  for aar in "${aar_files[@]}"; do
    dir=$AARS/$(basename "$aar" .aar)
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
      rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      aapt2_to_aapt1 "$dir"; touch "$dir/.unpacked"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do   # keep META-INF: kotlinc needs *.kotlin_module
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    unpacked+=("$dir")
  done
}
unpack "$AARS/main.txt" "$TARGET/classes"; main_aars=("${unpacked[@]}")
unpacked=(); unpack "$AARS/test.txt" "$TARGET/test-classes"; test_aars=("${unpacked[@]}")

res_args=(-S "$BASEDIR/src/main/res")   # aapt v1: the first -S wins, later ones are overlays
packages=()
for dir in "${main_aars[@]}"; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ]; then packages+=("$pkg"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
asset_args=(); [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
rm -rf "$GEN" && mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors -0 arsc \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN" --extra-packages "$extra" -F "$APK"

props=$TARGET/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$props")" "$TARGET/empty-assets"
[ -d "$ASSETS" ] || ASSETS=$TARGET/empty-assets
printf '%s\n' "android_resource_apk=$APK" "android_merged_manifest=$MANIFEST" \
  "android_merged_assets=$ASSETS" "android_custom_package=$APP_PACKAGE" > "$props"
echo "aapt: ${#main_aars[@]} AARs (+${#test_aars[@]} test), R.java for $APP_PACKAGE and ${#packages[@]} AAR packages"
