#!/bin/sh
# Called by Maven in generate-sources, after dependency:build-classpath has listed every AAR
# (transitive ones too) in target/aars.txt. Needs unzip, sed and Debian's aapt.
# The AndroidX 1.0 / Material 1.0 / Firebase 20 AARs compile with aapt v1 as they are:
# no rewriting of their res/ is needed.
set -e
cd "$(dirname "$0")"
rm -rf target/aars target/classes target/generated-sources/r   # no stale classes after a version change
mkdir -p target/classes target/generated-sources/r
S=""; P=""
for aar in $(tr ':' ' ' < target/aars.txt); do
  d=target/aars/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d" classes.jar 'libs/*' 'res/*' AndroidManifest.xml R.txt 2>/dev/null || true
  # the AAR's classes go to target/classes: on the kotlinc, javac and surefire class paths
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d target/classes; fi
  done
  if [ -d "$d/res" ]; then S="$S -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then   # the library has resources, so its code reads its own R class
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    # skip a package whose R is hand-written in src/main/java (here androidx.core): duplicate class
    [ -f "src/main/java/$(echo "$pkg" | tr . /)/R.java" ] || P="$P:$pkg"
  fi
done
# app res first: the first -S wins
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.fendevo.android.core \
  -S src/main/res $S --extra-packages "${P#:}" \
  -J target/generated-sources/r -F target/resources.ap_
