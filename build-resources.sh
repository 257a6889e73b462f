#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that target/aar holds (their classes beside the
# app's classes), builds R.java and the resource apk with Debian's aapt, and writes Robolectric's
# test_config.properties.
set -e
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=""; pk=""
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' 2>/dev/null
  # Debian's aapt reads <id> only as <item type="id">, takes no format on android: attributes
  [ -d "$d/res/values" ] && sed -i 's/<id name=/<item type="id" name=/; s/<attr format="[a-z|]*" name="android:/<attr name="android:/g; s#<dimen name="\([a-z0-9_]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' "$d"/res/values/values.xml
  # nor the API 31+ framework names that its framework-res lacks: those qualifiers fall back to the defaults
  rm -rf "$d"/res/*-v3[1-9]*
  [ -d "$d/res/values" ] && sed -i '/<attr name="android:lStar"\/>/d' "$d"/res/values/values.xml
  # nor <macro> (a text substitution): put each macro's value where it is used
  if grep -q '<macro ' "$d/res/values/values.xml" 2>/dev/null; then
    grep -o '<macro name="[^"]*">[^<]*</macro>' "$d/res/values/values.xml" \
      | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1\\b|\2|g#' > "$d/macros.sed"
    find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" -e '/<macro name=/d' {} +
  fi
  # nor @id/ references ahead of their @+id/
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} + 2>/dev/null || true
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $res --extra-packages "${pk#:}" -I "$1" -F $t/resources.ap_
# core's code still reads ColorStateListItem_android_lStar: let it read the compat lStar
find $t/generated-sources/r -name R.java -exec sed -i \
  's/^\( *public static \(final \)\?int ColorStateListItem_\)lStar\(.*\)$/&\n\1android_lStar\3/' {} +
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=net.ixvarix.myshare\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
