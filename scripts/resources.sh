#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, builds the asset databases from their SQL text,
# links all resources with Debian's aapt into R classes and target/resources.ap_, and writes the
# config that tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/test-classes/com/android/tools $out/generated-sources/r $out/assets/fonts
resdirs=() packages=()
for aar in $out/aar/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $out/classes
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
for sql in src/main/sql/*.sql; do
  [ -e "$sql" ] || continue
  db=$out/assets/$(basename "${sql%.sql}").db
  rm -f "$db" && sqlite3 "$db" < "$sql"
done
cp src/main/res/font/baloo_regular.ttf $out/assets/fonts/
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" \
  -A $out/assets --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_
cat > $out/test-classes/com/android/tools/test_config.properties <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_merged_assets=$PWD/$out/assets
android_custom_package=com.obsarix.domnibus
CONF
