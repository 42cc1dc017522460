#!/usr/bin/env bash
# Run by Maven: puts the classes of the AARs in target/aar into target/classes, and links their
# resources and the app's with Debian's aapt into R classes and target/resources.ap_ (Robolectric).
set -euo pipefail
t=target
rm -rf $t/aar-x $t/r && mkdir -p $t/classes $t/r $t/aar-x
res=(-S src/main/res) pkgs=()
for aar in $t/aar/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes; done
  [ -d "$d/res" ] || continue
  # aapt v1 wants <item type="id">, and its framework (API 29) has no android:lStar.
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' \
    -e 's#name="android:lStar"#name="android_lStar" format="float"#' {} +
  res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/r -F $t/resources.ap_
javac -nowarn -d $t/classes $(find $t/r -name '*.java')
