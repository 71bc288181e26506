#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries that Maven copied into
# target/aars (their classes go to target/classes), links the app's and the libraries' resources
# with Debian's aapt into R and a resource apk, and writes the config by which Robolectric finds
# that apk. Library R classes are thin subclasses of the app's R.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
APP=com.zalriren.imgage2pdf
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-libs/classes" "$T/test-classes/com/android/tools"

libres=()
packages=()
for aar in "$T"/aars/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  [ -d "$dir/res" ] || continue
  # aapt 1 rejects a few newer forms; each rewrite keeps the meaning
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#\(<attr name="android:[^"]*"\) format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" \(name="android:[^"]*"\)#<attr \1#g' {} +
  find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  libres+=(-S "$dir/res")
done
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] && unzip -p "$aar" classes.jar > "$T/test-libs/lib.jar" && unzip -qo "$T/test-libs/lib.jar" -d "$T/test-libs/classes"
done
rm -f "$T/test-libs/lib.jar"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${libres[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_"

appR=$T/generated-sources/r/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' "$appR"
kinds=$(sed -n 's/^ *public static class \([a-z_]*\) {.*/\1/p' "$appR")
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [ "$pkg" = "$APP" ] && continue
  mkdir -p "$T/generated-sources/r/${pkg//.//}"
  {
    echo "package $pkg;"
    echo "public final class R {"
    for k in $kinds; do echo "    public static class $k extends $APP.R.$k {}"; done
    echo "}"
  } > "$T/generated-sources/r/${pkg//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$APP
PROPS
