#!/bin/bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), from the project basedir.
#  1. unpack each AAR copied by dependency:copy-dependencies (target/aar-files, target/aar-test-files)
#  2. put its classes.jar (+ libs/*.jar) into target/classes resp. target/test-classes
#  3. aapt (v1, Debian): R.java for the app + every library package, and target/resources.ap_
#  4. gcc: every stubs/native/<name>.c becomes target/native/lib<name>.so (java.library.path)
set -euo pipefail
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar
T=$PWD/target
x() { # x ZIP DIR
  if command -v unzip >/dev/null; then unzip -qqo "$1" -d "$2"
  else (cd "$2" && "$JAR" xf "$1"); fi
}

unpack() { # $1 = dir with *.aar, $2 = where the unpacked AARs go, $3 = class output dir
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      x "$f" "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -e "$j" ] && x "$j" "$3"
      done
      rm -f "$3/META-INF/MANIFEST.MF"
    fi
  done
}
unpack "$T/aar-files"      "$T/aar"      "$T/classes"
unpack "$T/aar-test-files" "$T/aar-test" "$T/test-classes"

# AAR res was made for aapt2: patch what aapt v1 rejects (see build/AarResFix.java)
FW_ATTRS=$T/framework-attrs.txt
[ -s "$FW_ATTRS" ] || aapt dump resources "$FW" | grep -oE 'android:attr/[A-Za-z0-9_]+' | sed 's#android:attr/##' | sort -u > "$FW_ATTRS"
"${JAVA_HOME:+$JAVA_HOME/bin/}java" "$(dirname "$0")/AarResFix.java" "$FW_ATTRS" "$T/aar"

GEN=$T/generated-sources/aapt
rm -rf "$GEN"; mkdir -p "$GEN"
S_ARGS=(-S src/main/res)               # app res first = highest priority
PKGS=(com.brirevan.asr com.brirevan.ui) # R packages of the app's own code beside com.brirevan.xtcime
for d in "$T"/aar/*/; do
  [ -d "${d}res" ] && S_ARGS+=(-S "${d}res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${S_ARGS[@]}" -A src/main/assets \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$T/resources.ap_"

N=$T/native
mkdir -p "$N"
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for c in stubs/native/*.c; do
  [ -e "$c" ] || continue
  so="$N/lib$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] && continue
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$so" "$c" -lopus -lm
done
