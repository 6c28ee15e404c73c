#!/usr/bin/env bash
# Build step (Maven's generate-sources): fetches react-native-bootsplash's sources from npm, unpacks
# the AARs' classes and res, runs Debian's aapt over the app's and the libraries' res (R.java for
# each package and a resource apk), and writes Robolectric's test_config.properties.
# usage: prepare-android.sh BASEDIR TARGETDIR BOOTSPLASH_DIR AAPT_OUT (the pom names the last two)
set -euo pipefail
base=$1; target=$2; bootsplash=$3; out=$4
aars=$target/aar-files; classes=$target/classes
if [ ! -d "$bootsplash" ]; then
  npm=${bootsplash%/package/*}
  mkdir -p "$npm"
  (cd "$npm" && npm pack --silent react-native-bootsplash@3.2.7 >/dev/null && tar xzf react-native-bootsplash-3.2.7.tgz)
fi
mkdir -p "$out/r" "$classes" "$target/aars" "$target/aar-res" "$target/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res" -S "$bootsplash/res")
pkgs=(com.lannebex com.zoontek.rnbootsplash)
for f in "$aars"/*.aar; do
  n=$(basename "$f" .aar)
  j=$target/aars/$n.jar
  unzip -p "$f" classes.jar > "$j"
  unzip -qo "$j" -d "$classes"
  if unzip -Z1 "$f" | grep "^res/." >/dev/null; then
    rm -rf "$target/aar-res/$n"; unzip -qo "$f" 'res/*' -d "$target/aar-res/$n"
    # aapt 10 knows no android:lStar (API 31); drop the references (androidx.core >= 1.7)
    { grep -rl 'android:lStar' "$target/aar-res/$n/res" || true; } | xargs -r sed -i '/android:lStar/d'
    # aapt 10 reads no aapt2 shorthand <id name="x"/>
    find "$target/aar-res/$n/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$target/aar-res/$n/res")
    p=$(unzip -p "$f" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p' | sed -n 1p)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$out/r" -F "$out/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.alnelio.app\n' \
  "$out/resources.ap_" "$base/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
