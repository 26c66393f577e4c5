/*
 * NativeLib 의 두 external 함수.
 * getHiddenUniqueId: 키스토어 별칭으로 NativeKeystoreHelper.getUniqueId 를 불러 기기 고유 ID 를 얻습니다.
 * getEncryptedSignatureHash: 앱의 첫 서명 인증서의 SHA-256 을 64자 대문자 16진수로 돌려줍니다 (서명이 없으면 "").
 */
#include <jni.h>
#include <stdio.h>

#define KEY_ALIAS "jcctv_device_key"
#define GET_SIGNATURES 0x40

JNIEXPORT jstring JNICALL
Java_com_zennezo_android_global_NativeLib_getHiddenUniqueId(JNIEnv *env, jobject thiz, jobject context) {
    jclass helper = (*env)->FindClass(env, "com/zennezo/secure/NativeKeystoreHelper");
    jmethodID getUniqueId = (*env)->GetStaticMethodID(env, helper, "getUniqueId",
            "(Ljava/lang/String;Landroid/content/Context;)Ljava/lang/String;");
    jstring alias = (*env)->NewStringUTF(env, KEY_ALIAS);
    return (jstring) (*env)->CallStaticObjectMethod(env, helper, getUniqueId, alias, context);
}

JNIEXPORT jstring JNICALL
Java_com_zennezo_android_global_NativeLib_getEncryptedSignatureHash(JNIEnv *env, jobject thiz, jobject context) {
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jobject packageManager = (*env)->CallObjectMethod(env, context,
            (*env)->GetMethodID(env, contextClass, "getPackageManager", "()Landroid/content/pm/PackageManager;"));
    jstring packageName = (jstring) (*env)->CallObjectMethod(env, context,
            (*env)->GetMethodID(env, contextClass, "getPackageName", "()Ljava/lang/String;"));
    jobject packageInfo = (*env)->CallObjectMethod(env, packageManager,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, packageManager), "getPackageInfo",
                    "(Ljava/lang/String;I)Landroid/content/pm/PackageInfo;"),
            packageName, GET_SIGNATURES);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jobjectArray signatures = (jobjectArray) (*env)->GetObjectField(env, packageInfo,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, packageInfo), "signatures",
                    "[Landroid/content/pm/Signature;"));
    if (signatures == NULL || (*env)->GetArrayLength(env, signatures) == 0) {
        return (*env)->NewStringUTF(env, "");
    }
    jobject signature = (*env)->GetObjectArrayElement(env, signatures, 0);
    jbyteArray certificate = (jbyteArray) (*env)->CallObjectMethod(env, signature,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, signature), "toByteArray", "()[B"));

    jclass digestClass = (*env)->FindClass(env, "java/security/MessageDigest");
    jobject sha256 = (*env)->CallStaticObjectMethod(env, digestClass,
            (*env)->GetStaticMethodID(env, digestClass, "getInstance", "(Ljava/lang/String;)Ljava/security/MessageDigest;"),
            (*env)->NewStringUTF(env, "SHA-256"));
    jbyteArray digest = (jbyteArray) (*env)->CallObjectMethod(env, sha256,
            (*env)->GetMethodID(env, digestClass, "digest", "([B)[B"), certificate);

    jbyte *bytes = (*env)->GetByteArrayElements(env, digest, NULL);
    char hex[2 * 32 + 1];
    for (int i = 0; i < 32; i++) {
        snprintf(hex + 2 * i, 3, "%02X", (unsigned char) bytes[i]);
    }
    (*env)->ReleaseByteArrayElements(env, digest, bytes, JNI_ABORT);
    return (*env)->NewStringUTF(env, hex);
}
