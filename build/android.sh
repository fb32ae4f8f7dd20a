#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that Maven copied into
# target/aars/{main,test}, compiles src/main/res with Debian's aapt into R classes and the
# resources apk that Robolectric reads, and writes BuildConfig.
# Usage: bash build/android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
gen=$target/generated-sources/android
rm -rf "$target/aar-unpacked" "$gen"
mkdir -p "$gen" "$target/android" "$target/classes" "$target/test-classes"

res_args=(-S src/main/res)
packages=()
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$target/aar-unpacked/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes" -x "META-INF/*" 2>/dev/null || true
    done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt v1 does not take these aapt2-only forms
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+")\s+format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*"\s+(name="android:[^"]+")#<attr \1#g' {} +
      res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

extra=()
[ ${#packages[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I "$framework" "${res_args[@]}" -J "$gen" "${extra[@]}" \
  -F "$target/android/resources.ap_"

mkdir -p "$gen/com/evdanix/push/alliance"
cat > "$gen/com/evdanix/push/alliance/BuildConfig.java" <<'JAVA'
package com.evdanix.push.alliance;

/** Written by build/android.sh, as the Android build writes it for a debug build. */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.evdanix.push.alliance";
}
JAVA
