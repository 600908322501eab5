#!/bin/bash
# Run by the build (pom.xml): installs Capacitor, puts the AARs' classes in target/classes, and links
# the app's resources (first), Capacitor's and the AARs' with aapt into target/app.ap_ and R classes.
set -e
npm ci --no-audit --no-fund
cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf target/x target/r; mkdir -p target/x target/r target/test-classes/com/android/tools
args=(-S src/main/res -S $cap/res)
for a in target/aar/*.aar; do
  d=target/x/$(basename $a .aar); unzip -qo $a -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] && args+=(-S $d/res) && grep -rl '<id name=' $d/res | xargs -r sed -i 's/<id name=/<item type="id" name=/'
  [ -s $d/R.txt ] && pkgs+=:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${args[@]}" -A src/main/assets -A $cap/assets \
  -J target/r --custom-package com.getcapacitor.android --extra-packages ${pkgs#:} -F target/app.ap_
printf '%s\n' android_merged_manifest=src/main/AndroidManifest.xml android_resource_apk=target/app.ap_ \
  > target/test-classes/com/android/tools/test_config.properties
