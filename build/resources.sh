#!/usr/bin/env bash
# Called by the pom in generate-sources: puts the AARs' classes on the class paths, runs aapt once
# over the app's and the AARs' resources, writes each library's R and Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
X=$T/aar-exploded
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$T/generated-sources/aapt"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

# main AARs: classes into target/classes; test-only AARs: into target/test-classes
for aar in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$T/classes
  case $aar in */test/*) [ -e "$T/aar/main/$name.aar" ] && continue; out=$T/test-classes;; esac
  mkdir -p "$X/$name"
  unzip -qo "$aar" -d "$X/$name"
  for jar in "$X/$name"/classes.jar "$X/$name"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$out" 
  done
  [ "$out" = "$T/classes" ] || rm -rf "$X/$name"
done

# aapt 10 refuses a format on redefined android: attributes
find "$X" -path '*/res/values*' -name '*.xml' -exec \
  sed -i -E 's/<attr format="[^"]*" (name="android:[^"]*")/<attr \1/g; s/(<attr name="android:[^"]*") format="[^"]*"/\1/g' {} +

# the app first, then libraries before the ones they depend on
order="material preference appcompat-resources appcompat constraintlayout viewpager2 recyclerview
  coordinatorlayout fragment activity transition vectordrawable-animated vectordrawable cardview"
libs=()
for n in $order; do for d in "$X/$n"-[0-9]*; do [ -d "$d/res" ] && libs+=("$d"); done; done
for d in "$X"/*; do
  [ -d "$d/res" ] || continue
  case " ${libs[*]} " in *" $d "*) ;; *) libs+=("$d");; esac
done
args=()
for d in "${libs[@]}"; do args+=(-S "$d/res"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${args[@]}" -I "$FRAMEWORK" -J "$T/generated-sources/aapt" \
  --output-text-symbols "$T" -F "$T/resources.ap_"

# each library's R from its R.txt, with the ids the app's R.txt gives
for d in "${libs[@]}"; do
  [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  dir=$T/generated-sources/aapt/${pkg//.//}
  mkdir -p "$dir"
  awk -v pkg="$pkg" '
    NR == FNR { key = $2 " " $3; $1 = $2 = $3 = ""; app[key] = substr($0, 4); next }
    { key = $2 " " $3; if (key in app) { types[$2] = 1; line[$2] = line[$2] "    public static " ($1 == "int[]" ? "int[] " $3 " = " : "int " $3 " = ") app[key] ";\n" } }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in types) print "  public static final class " t " {\n" line[t] "  }"
      print "}"
    }' "$T/R.txt" "$d/R.txt" > "$dir/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.c4x.quickreplyplus
EOF
