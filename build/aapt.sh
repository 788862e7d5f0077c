#!/bin/bash
# Android build steps Maven has no plugin for here: the AARs' classes go into the class outputs, and
# Debian's aapt turns our res/ and the AARs' res/ into R classes and a resource package that
# Robolectric loads (test_config.properties).
# usage: aapt.sh BASEDIR TARGETDIR
set -euo pipefail
base=$1; target=$2
work=$target/aar-x
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(); pkgs=()
for kind in main test; do
	out=$target/classes; [ "$kind" = test ] && out=$target/test-classes
	for aar in "$target/aar/$kind"/*.aar; do
		[ -e "$aar" ] || continue
		name=$(basename "$aar" .aar)
		# test-scope copies also hold every main AAR: those are handled once, as main
		[ "$kind" = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
		dir=$work/$name
		mkdir -p "$dir"
		unzip -qo "$aar" -d "$dir"
		for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
			[ -e "$jar" ] || continue
			unzip -qo "$jar" -d "$out"
		done
		if [ "$kind" = main ]; then
			pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
			if [ -d "$dir/res" ]; then
				# AAR values use aapt2's <id name="x"/>, which aapt 1 does not read
				find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
				res_args+=(-S "$dir/res")
			fi
		fi
	done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
	-M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
	-A "$base/src/main/assets" \
	-I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$extra" \
	-J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=jp.obreto.mini4wd.condele
PROPS
