#!/bin/sh
# Run by the pom at generate-sources, from the project's root, with framework-res.apk and the AARs.
# Unpacks each AAR into a folder of its own (named by its whole repository path, as two AARs can
# share a file name) and its classes into target/classes, then has Debian's aapt make R for the app,
# for com.example.rajshukla.notesoffline (MainActivity reads one id there) and for each AAR's
# package, and the resource apk that Robolectric loads.
set -e
framework=$1
shift
res=""
packages=com.example.rajshukla.notesoffline
for aar in "$@"; do
    dir=target/aar/$(echo "$aar" | sed 's|.*/repository/||; s|/[^/]*$||; s|/|.|g')
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes
    fi
    if [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
    fi
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I "$framework" -J target/generated-sources/r -F target/notesoffline.ap_ --extra-packages "$packages"
