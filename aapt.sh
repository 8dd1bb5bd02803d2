#!/bin/bash
# Run by the build in target/: puts each AAR's classes in the main or test class folder and gives a main
# AAR's res/ to aapt, which writes R for the app and each library, and the resource package app.ap_.
set -e
unpack() {
  for aar in aar/$1/*.aar; do
    dir=aar/x/$(basename $aar .aar)
    mkdir -p $dir && unzip -qo $aar -d $dir
    unzip -qo $dir/classes.jar -d $2
    if [ $2 = classes ] && [ -d $dir/res ]; then
      res="$res -S $dir/res"
      packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
    fi
  done
}
unpack main classes
unpack test test-classes
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay --extra-packages ${packages#:} \
  -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F app.ap_
