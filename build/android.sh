#!/usr/bin/env bash
# Maven 의 generate-sources 단계: AAR 을 풀고, aapt 로 R 과 리소스 apk 를 만들고,
# gcc 로 native-lib 를 빌드하고, Robolectric 이 앱을 찾는 test_config.properties 를 씁니다.
set -euo pipefail
java_home=$1
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/native $t/test-classes/com/android/tools
res=()
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v1 은 <id name="x"/> 줄임말을 읽지 못합니다.
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
# 테스트에만 쓰는 AAR(Robolectric 이 쓰는 androidx.test)은 클래스만 target/test-classes 로 풉니다.
for a in $t/test-aars/*.aar; do
    unzip -qo -d $t/test-aars "$a" classes.jar
    unzip -qo -d $t/test-classes $t/test-aars/classes.jar
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
    -J $t/generated-sources/r -F $t/resources.ap_
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o $t/native/libnative-lib.so src/main/cpp/native-lib.c
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.zennezo.android
PROPS
