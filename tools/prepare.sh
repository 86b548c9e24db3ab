#!/usr/bin/env bash
# Build step (exec-maven-plugin, generate-sources): unpacks the support-library and Glide aars into
# target/classes, makes R with Debian's aapt for the app and every aar package, writes BuildConfig,
# remaps the kotlin-android-extensions compiler plugin and writes Robolectric's test config.
# Argument: the flavour (BuildConfig.FLAVOR).
set -euo pipefail
cd "$(dirname "$0")/.."
flavor="${1:-free}"
target=target
aars=$target/aars
gen=$target/generated-sources/android
mkdir -p $target/classes $gen $target/test-classes/com/android/tools "$aars/test/classes"

res_args=()
packages=""
for aar in "$aars"/*.aar "$aars"/test/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    case "$aar" in
        "$aars"/test/*) unzip -qo "$dir/classes.jar" -d "$aars/test/classes"; continue ;;
    esac
    unzip -qo "$dir/classes.jar" -d $target/classes -x 'META-INF/*'
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages$package:"
done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $gen --extra-packages "${packages}cn.cyviro.imagefilter.sample" \
    -F $target/resources.ap_

mkdir -p $gen/pics/phocus
cat > $gen/pics/phocus/BuildConfig.java <<EOF
package pics.phocus;

public final class BuildConfig {
    public static final String APPLICATION_ID = "pics.phocus";
    public static final String FLAVOR = "$flavor";
}
EOF

tools_dir=$aars/tools
if [ ! -f $tools_dir/android-extensions-remapped.jar ]; then
    java -cp "$tools_dir/asm-9.6.jar:$tools_dir/asm-commons-9.6.jar" tools/RemapPlugin.java \
        $tools_dir/kotlin-android-extensions-*.jar $tools_dir/android-extensions-remapped.jar
fi

cat > $target/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=pics.phocus
EOF

# The backend stand-in's TLS key, self-signed for the two backend host names, and a trust store
# holding its certificate, which the tests and the start give the JVM (see pom.xml's argLine).
if [ ! -f $target/standin-trust.p12 ]; then
    keytool -genkeypair -keystore $target/standin.p12 -storepass standin -alias standin \
        -keyalg RSA -keysize 2048 -validity 3650 -dname CN=api.photo-backend.example \
        -ext SAN=dns:api.photo-backend.example,dns:images.example
    keytool -exportcert -keystore $target/standin.p12 -storepass standin -alias standin \
        -file $target/standin.cer
    keytool -importcert -noprompt -keystore $target/standin-trust.p12 -storepass standin \
        -alias standin -file $target/standin.cer
fi
