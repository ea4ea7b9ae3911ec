#!/usr/bin/env bash
# The Android steps that Maven has no plugin for (started by exec-maven-plugin, see pom.xml):
#   main: unpack the AARs into target/classes, aapt (Debian's, v1) over the app's and the AARs'
#         resources, one R class per package (same ids everywhere), the native libraries (gcc + JNI)
#   test: the test-only AARs' classes, and test_config.properties that points Robolectric at the
#         aapt-built resources
# Environment (from the pom): BASEDIR TARGET ANDROID_PACKAGE EXTRA_PACKAGES FRAMEWORK_RES ANDROID_ALL_JAR
set -euo pipefail
cd "$BASEDIR"
TOOL="java build/AndroidResTool.java"
ANDROID="$TARGET/android"
mkdir -p "$ANDROID" "$TARGET/classes"

unpack_classes() { # aar dir, destination
  local d=$1 dest=$2
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
  done
  return 0
}

if [ "$1" = test ]; then
  mkdir -p "$TARGET/test-classes/com/android/tools"
  for aar in "$TARGET"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    [ -f "$TARGET/aar/main/$name.aar" ] && continue
    d="$ANDROID/aar-test/$name"
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
    unpack_classes "$d" "$TARGET/test-classes"
  done
  {
    echo "android_resource_apk=$ANDROID/resources.ap_"
    echo "android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml"
    echo "android_custom_package=$ANDROID_PACKAGE"
    [ -d src/main/assets ] && echo "android_merged_assets=$BASEDIR/src/main/assets"
  } > "$TARGET/test-classes/com/android/tools/test_config.properties"
  exit 0
fi

# 0. the app's classes of an earlier build go, so that a source taken out of the build can't live on
#    as a stale class (kotlinc and javac leave old outputs); R stays
rm -rf "$TARGET/kotlin-classes" "$TARGET/maven-status/maven-compiler-plugin"
aar_classes="$ANDROID/aar-classes.txt"; [ -f "$aar_classes" ] || aar_classes=/dev/null
for dir in $( (cd src/main/java && find . -name '*.kt' -o -name '*.java'; cd "$BASEDIR/stubs" 2>/dev/null && find src server/src -name '*.kt' -o -name '*.java' | sed 's#^\(server/\)\?src/#./#') | sed 's#/[^/]*$##' | sort -u); do
  [ -d "$TARGET/classes/$dir" ] && find "$TARGET/classes/$dir" -maxdepth 1 -name '*.class' ! -name 'R.class' ! -name 'R$*.class' \
    | sed "s#^$TARGET/classes/\(\./\)\?##" | { grep -vxFf "$aar_classes" || true; } | (cd "$TARGET/classes" && xargs -r rm -f)
done

# 1. unpack the AARs (once each) and their classes
stamp="$ANDROID/aars.stamp"
if [ ! -f "$stamp" ] || [ ! -f "$ANDROID/aar-classes.txt" ] || [ -n "$(find "$TARGET/aar/main" -newer "$stamp" -name '*.a*' | head -1)" ]; then
  rm -rf "$ANDROID/aar"; mkdir -p "$ANDROID/aar"
  for aar in "$TARGET"/aar/main/*.aar; do
    d="$ANDROID/aar/$(basename "$aar" .aar)"
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    unpack_classes "$d" "$TARGET/classes"
  done
  # the AARs' own classes, which step 0 keeps where the app has sources in the same package
  for jar in "$ANDROID"/aar/*/classes.jar "$ANDROID"/aar/*/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -Z1 "$jar" | grep '\.class$' || true; fi
  done | sed 's#^\./##' > "$ANDROID/aar-classes.txt"
  # apklibs: sources compile with the app (less the parts that need APIs gone from SDK 35), res go to aapt
  rm -rf "$ANDROID/apklib" "$ANDROID/apklib-src"; mkdir -p "$ANDROID/apklib-src"
  for lib in "$TARGET"/aar/main/*.apklib; do
    [ -f "$lib" ] || continue
    d="$ANDROID/apklib/$(basename "$lib" .apklib)"
    mkdir -p "$d"; unzip -qo "$lib" -d "$d"
    find "$d/src" -path '*/extras/*' -delete -o -name 'PullToRefreshWebView*.java' -delete
    cp -r "$d/src/." "$ANDROID/apklib-src/"
  done
  rm -rf "$TARGET/classes/META-INF/versions" "$TARGET/classes/module-info.class" "$TARGET/classes/META-INF/MANIFEST.MF"
  res_dirs=$(for d in "$ANDROID"/aar/*; do if [ -d "$d/res" ]; then echo "$d/res"; fi; done)
  $TOOL fix-res $res_dirs
  { for d in "$ANDROID"/apklib/*; do if [ -d "$d/res" ]; then echo "$d"; fi; done
    $TOOL order-aars "$TARGET/aar/main" $(for d in "$ANDROID"/aar/*; do if [ -d "$d/res" ]; then echo "$d"; fi; done); } > "$ANDROID/aar-order.txt"
  touch "$stamp"
fi

# 2. the framework names of API 30..35 that Debian's framework-res.apk (API 29) lacks
if [ ! -f "$ANDROID/framework-ext.apk" ]; then
  rm -rf "$ANDROID/framework-ext"
  $TOOL framework-ext "$ANDROID_ALL_JAR" "$FRAMEWORK_RES" "$ANDROID/framework-ext"
  aapt package -f -x -M "$ANDROID/framework-ext/AndroidManifest.xml" -S "$ANDROID/framework-ext/res" \
    -F "$ANDROID/framework-ext.apk"
fi

# 3. aapt, when the app's resources or manifest changed
inputs_changed() {
  [ ! -f "$ANDROID/r.stamp" ] && return 0
  [ -n "$(find src/main/res src/main/AndroidManifest.xml src/main/assets "$stamp" -newer "$ANDROID/r.stamp" 2>/dev/null | head -1)" ]
}
if inputs_changed; then
  rm -f "$ANDROID/r.stamp" "$ANDROID/resources.ap_"
  rm -rf "$ANDROID/app-res" "$TARGET/generated-sources/r"
  mkdir -p "$ANDROID/app-res" "$TARGET/generated-sources/r"
  [ -d src/main/res ] && cp -r src/main/res/. "$ANDROID/app-res/"
  # aapt v1 has no navigation type: the graphs compile as xml, and R.navigation gets their ids below
  if [ -d "$ANDROID/app-res/navigation" ]; then
    mkdir -p "$ANDROID/app-res/xml"; mv "$ANDROID/app-res/navigation"/*.xml "$ANDROID/app-res/xml/"; rmdir "$ANDROID/app-res/navigation"
  fi
  $TOOL fix-res "$ANDROID/app-res"
  assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
  s_args=(-S "$ANDROID/app-res")
  while read -r d; do s_args+=(-S "$d/res"); done < "$ANDROID/aar-order.txt"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I "$FRAMEWORK_RES" -I "$ANDROID/framework-ext.apk" "${s_args[@]}" "${assets[@]}" \
    -J "$TARGET/generated-sources/r" --output-text-symbols "$ANDROID" -F "$ANDROID/resources.ap_" 2>&1 \
    | grep -vE 'entry count|entry index|Package not found for resource|^\s*$' >&2 || true
  [ -f "$ANDROID/resources.ap_" ] || { echo "aapt failed" >&2; exit 1; }
  # 4. the same R for every package that imports one
  main_r="$TARGET/generated-sources/r/${ANDROID_PACKAGE//.//}/R.java"
  perl -0pi -e 's{/\*\*.*?\*/}{}gs' "$main_r"
  if [ -d src/main/res/navigation ]; then
    sed -i '$ d' "$main_r"   # the closing brace of R
    echo "    public static final class navigation {" >> "$main_r"
    for f in src/main/res/navigation/*.xml; do
      n=$(basename "$f" .xml)
      id=$(sed -n "/class xml {/,/^    }/s/.* $n=\(0x[0-9a-f]*\);/\1/p" "$main_r")
      echo "        public static final int $n=$id;" >> "$main_r"
    done
    printf '    }\n}\n' >> "$main_r"
  fi
  pkgs=$(echo "$EXTRA_PACKAGES" | tr ':' '\n')
  for d in "$ANDROID"/apklib/* "$ANDROID"/aar/*; do
    [ -s "$d/R.txt" ] || [ -d "$d/src" ] && pkgs="$pkgs
$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  done
  for p in $(echo "$pkgs" | sort -u); do
    [ -z "$p" ] || [ "$p" = "$ANDROID_PACKAGE" ] && continue
    out="$TARGET/generated-sources/r/${p//.//}/R.java"
    mkdir -p "$(dirname "$out")"
    sed "1,/^package /s/^package .*;/package $p;/" "$main_r" > "$out"
  done
  find "$TARGET/generated-sources/r" -name R.java > "$ANDROID/r-sources.txt"
  javac -nowarn -d "$TARGET/classes" @"$ANDROID/r-sources.txt"
  rm -rf "$TARGET/maven-status/maven-compiler-plugin"
  touch "$ANDROID/r.stamp"
fi

# 5. the project's own native libraries (C with JNI), loaded from java.library.path
if [ -d src/main/cpp ]; then
  mkdir -p "$TARGET/native"
  jinc="${JAVA_HOME:-}/include"; [ -d "$jinc" ] || jinc="$(dirname "$(dirname "$(readlink -f "$(which javac)")")")/include"
  for dir in src/main/cpp/*/ stubs/cpp/*/; do
    name=$(basename "$dir")
    lib="$TARGET/native/lib$name.so"
    if [ ! -f "$lib" ] || [ -n "$(find "$dir" -newer "$lib" | head -1)" ]; then
      gcc -shared -fPIC -O2 -I"$jinc" -I"$jinc/linux" -o "$lib" "$dir"*.c
    fi
  done
fi
