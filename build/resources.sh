#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# (target/classes) and makes R and the resource table with Debian's aapt.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r
RES="-S src/main/res"
PKGS="com.elvavia.lne:com.elvavia.reader2016:com.pspdfkit"
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && mkdir -p "$d"
  (cd "$d" && unzip -qo "../$(basename "$aar")")
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d $T/classes || [ $? -le 11 ]
  done
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    RES="$RES -S $d/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    PKGS="$PKGS:$pkg"
  fi
done
# the app's assets go into the resource table's apk, where Robolectric reads them
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  --extra-packages "$PKGS" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
# com.elvavia.lne.Manifest is one of the app's own sources: that copy is the one that compiles.
rm -f $T/generated-sources/r/com/elvavia/lne/Manifest.java

# The replacement server's key (stubs/server), for every host that stubs/hosts names.
if [ ! -f $T/stubs.jks ]; then
  SAN=$(grep -v '^#' stubs/hosts | tr -s ' ' '\n' | grep -v '^127' | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -keystore $T/stubs.jks -storepass changeit -keypass changeit -alias stubs \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=ws.example -ext "SAN=$SAN" >/dev/null 2>&1
fi

# The hosts file the tests use: stubs/hosts, and this machine's own name (InetAddress.getLocalHost).
{ cat stubs/hosts; echo "127.0.0.1 $(hostname)"; } > $T/hosts
