#!/usr/bin/env bash
# Android resource step of the Maven build (generate-sources), run with Debian's aapt v1:
#  1. unpacks the AARs that Maven copied to target/aar: their classes go to target/classes, their
#     res, after a small clean-up that aapt v1 needs, to target/lib-res;
#  2. pins the ids of the app's R.java files (public.xml) and links all resources into
#     target/app.ap_, with aapt's own R written as aapt.r.R so the R.java files stay the app's R;
#  3. fails when an id that aapt gave differs from R.java;
#  4. writes the libraries' R classes and Robolectric's test_config.properties.
# It also links the folders of src/main/java that are built into target/main-java.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_R=(src/main/java/com/thegrizzlylabs/geniusfax/R.java src/main/java/com/thegrizzlylabs/common/R.java)

rm -rf "$T/aar-x" "$T/lib-res" "$T/res-app" "$T/r-src" "$T/main-java"
mkdir -p "$T/main-java/com/melvinia/beacon"
for dir in com/thegrizzlylabs com/melvinia/common com/melvinia/beacon/ui; do
  ln -s "$PWD/src/main/java/$dir" "$T/main-java/$dir"
done
mkdir -p "$T/aar-x" "$T/lib-res" "$T/r-src" "$T/classes" "$T/test-classes/com/android/tools"

res=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class'
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$T/lib-res/$name"
    res+=(-S "$T/lib-res/$name")
  fi
done

# aapt v1 knows API 29 and older: drop newer folders and rewrite the newer XML forms.
python3 build/clean_lib_res.py "$T/lib-res"

# The app's resources, with the ids of R.java pinned.
cp -r src/main/res "$T/res-app"
python3 build/r_ids.py public "${APP_R[@]}" > "$T/res-app/values/public.xml"

aapt package -f -m --auto-add-overlay --non-constant-id -I "$FRAMEWORK" \
  -M src/main/AndroidManifest.xml -S "$T/res-app" "${res[@]}" \
  --custom-package aapt.r -J "$T/r-src" -F "$T/app.ap_"

python3 build/r_ids.py check "$T/r-src/aapt/r/R.java" "${APP_R[@]}"
python3 build/r_ids.py libraries "$T/r-src" "$T"/aar-x/*
javac -nowarn -d "$T/classes" $(find "$T/r-src" -name '*.java')

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.thegrizzlylabs.geniusfax
EOF
