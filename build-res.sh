#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied every
# AAR dependency into target/aar: unzips each AAR and its classes.jar into target/classes, then
# runs aapt over src/main/res and every AAR's res/, writing R.java for the app and each library
# package to target/generated-sources/r and the compiled resources to target/resources.ap_
# (read by Robolectric through src/test/resources/com/android/tools/test_config.properties).
set -eu
T=target
unzip_to() { # archive dir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else a=$(realpath "$1"); (cd "$2" && jar xf "$a"); fi
}
res="-S src/main/res"
pkgs=""
mkdir -p $T/generated-sources/r
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  unzip_to "$aar" "$d"
  unzip_to "$d/classes.jar" $T/classes
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"; fi
done
rm -rf $T/classes/META-INF
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  $res \
  --extra-packages "$(printf '%s\n' $pkgs | sort -u | paste -sd: -)" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_
