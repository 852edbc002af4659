#!/bin/bash
# Opens the aars that Maven copied to <build dir>/aars (their jars into the class folders)
# and makes R and the resource apk with Debian's aapt.
set -e
T=${1:-target}
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar); d="$T/aar/$n"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
  case $n in monitor-*|espresso-*) out="$T/test-classes";; *) out="$T/classes";; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/*'
  done
done
# the libraries whose R the code uses (aapt v1 reads no newer resource formats)
res=""
for n in appcompat-1.3.1 appcompat-resources-1.3.1 core-1.6.0 work-runtime-2.7.1; do res="$res -S $T/aar/$n/res"; done
aapt package -f -m --auto-add-overlay --extra-packages androidx.appcompat:androidx.core:androidx.work \
  -I /usr/share/android-framework-res/framework-res.apk -M src/main/AndroidManifest.xml \
  -S src/main/res $res -A src/main/assets -J "$T/generated-sources/r" -F "$T/resources.ap_"
[ -f "$T/resources.ap_" ]
