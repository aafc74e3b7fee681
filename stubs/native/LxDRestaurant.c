/*
 * Stand-in for the game's native library libLxDRestaurant.so (the Cocos2d-x engine and the game's
 * C++). It implements every `native` method of com.lx.restoria: each one writes its name and its
 * arguments to the Android log under the tag "LxEngine" (a bitmap as its width x height), so a run
 * or a test can see what the engine was told. nativeGetServerType answers the setting
 * lx.serverType (a Java system property, 1 when unset).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TAG "LxEngine"

static void logLine(JNIEnv *env, const char *line) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, TAG);
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Appends one string argument (or null) to buf. */
static void addString(JNIEnv *env, char *buf, size_t size, jstring s) {
    size_t used = strlen(buf);
    if (used > 0 && buf[used - 1] != '(') strncat(buf, ", ", size - strlen(buf) - 1);
    if (s == NULL) {
        strncat(buf, "null", size - strlen(buf) - 1);
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    strncat(buf, "\"", size - strlen(buf) - 1);
    strncat(buf, chars, size - strlen(buf) - 1);
    strncat(buf, "\"", size - strlen(buf) - 1);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void addInt(char *buf, size_t size, long value) {
    char number[32];
    size_t used = strlen(buf);
    if (used > 0 && buf[used - 1] != '(') strncat(buf, ", ", size - strlen(buf) - 1);
    snprintf(number, sizeof number, "%ld", value);
    strncat(buf, number, size - strlen(buf) - 1);
}

#define BUF_SIZE 4096
#define BEGIN(name) char buf[BUF_SIZE]; snprintf(buf, BUF_SIZE, "%s(", name)
#define END() strncat(buf, ")", BUF_SIZE - strlen(buf) - 1); logLine(env, buf)
#define NO_ARGS(cls, name) \
    JNIEXPORT void JNICALL Java_com_lx_restoria_##cls##_##name(JNIEnv *env, jclass c) { \
        logLine(env, #name "()"); \
    }

/* LxDRestaurant */
NO_ARGS(LxDRestaurant, nativeOnPickPhotoCanceled)
NO_ARGS(LxDRestaurant, nativePermissionsCheckResult)
NO_ARGS(LxDRestaurant, nativeExitGame)

JNIEXPORT void JNICALL Java_com_lx_restoria_LxDRestaurant_nativeOnPickPhoto(JNIEnv *env, jclass c, jobject photo) {
    char buf[128];
    if (photo == NULL) {
        logLine(env, "nativeOnPickPhoto(null)");
        return;
    }
    jclass bitmap = (*env)->GetObjectClass(env, photo);
    jint w = (*env)->CallIntMethod(env, photo, (*env)->GetMethodID(env, bitmap, "getWidth", "()I"));
    jint h = (*env)->CallIntMethod(env, photo, (*env)->GetMethodID(env, bitmap, "getHeight", "()I"));
    snprintf(buf, sizeof buf, "nativeOnPickPhoto(%dx%d)", (int) w, (int) h);
    logLine(env, buf);
}

JNIEXPORT jint JNICALL Java_com_lx_restoria_LxDRestaurant_nativeGetServerType(JNIEnv *env, jclass c) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring key = (*env)->NewStringUTF(env, "lx.serverType");
    jstring def = (*env)->NewStringUTF(env, "1");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, key, def);
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    int type = atoi(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return type;
}

/* LxCocos2dxGLSurfaceView */
NO_ARGS(LxCocos2dxGLSurfaceView, nativeOnCloseWebView)

/* LxInappBillingManager */
NO_ARGS(LxInappBillingManager, nativeOnPaymentFailed)
NO_ARGS(LxInappBillingManager, nativeOnPaymentConsume)

/* A purchase as the billing code reports it: product id, receipt and signature. */
static void logPurchase(JNIEnv *env, const char *name, jstring productId, jstring receipt, jstring signature) {
    BEGIN(name);
    addString(env, buf, BUF_SIZE, productId);
    addString(env, buf, BUF_SIZE, receipt);
    addString(env, buf, BUF_SIZE, signature);
    END();
}

JNIEXPORT void JNICALL Java_com_lx_restoria_LxInappBillingManager_nativeOnPayment(JNIEnv *env, jclass c,
        jstring productId, jstring receipt, jstring signature) {
    logPurchase(env, "nativeOnPayment", productId, receipt, signature);
}

JNIEXPORT void JNICALL Java_com_lx_restoria_LxInappBillingManager_nativeOnPaymentConsumeCheck(JNIEnv *env, jclass c,
        jstring productId, jstring receipt, jstring signature) {
    logPurchase(env, "nativeOnPaymentConsumeCheck", productId, receipt, signature);
}

/* LxDRKakaoResponseHandler */
NO_ARGS(LxDRKakaoResponseHandler, nativeOnKakaoFriendsEnd)
NO_ARGS(LxDRKakaoResponseHandler, nativeOnKakaoLogoutComplete)
NO_ARGS(LxDRKakaoResponseHandler, nativeOnKakaoUnregisterComplete)

JNIEXPORT void JNICALL Java_com_lx_restoria_LxDRKakaoResponseHandler_nativeOnKakaoError(JNIEnv *env, jclass c, jint code) {
    BEGIN("nativeOnKakaoError");
    addInt(buf, BUF_SIZE, code);
    END();
}

JNIEXPORT void JNICALL Java_com_lx_restoria_LxDRKakaoResponseHandler_nativeOnKakaoInitComplete(JNIEnv *env, jclass c,
        jint isLogin, jstring gameServerUrl, jstring patchServerUrl, jint remainMemory, jstring externalStorage) {
    BEGIN("nativeOnKakaoInitComplete");
    addInt(buf, BUF_SIZE, isLogin);
    addString(env, buf, BUF_SIZE, gameServerUrl);
    addString(env, buf, BUF_SIZE, patchServerUrl);
    addInt(buf, BUF_SIZE, remainMemory);
    addString(env, buf, BUF_SIZE, externalStorage);
    END();
}

JNIEXPORT void JNICALL Java_com_lx_restoria_LxDRKakaoResponseHandler_nativeOnKakaoLoginComplete(JNIEnv *env, jclass c,
        jstring newId, jstring oldId, jint messageBlock, jstring accessToken, jstring deviceName,
        jstring osVersion, jstring pushToken) {
    BEGIN("nativeOnKakaoLoginComplete");
    addString(env, buf, BUF_SIZE, newId);
    addString(env, buf, BUF_SIZE, oldId);
    addInt(buf, BUF_SIZE, messageBlock);
    addString(env, buf, BUF_SIZE, accessToken);
    addString(env, buf, BUF_SIZE, deviceName);
    addString(env, buf, BUF_SIZE, osVersion);
    addString(env, buf, BUF_SIZE, pushToken);
    END();
}

/* LxKakaoManager (package com.lx.restoria.kakao) */
JNIEXPORT void JNICALL Java_com_lx_restoria_kakao_LxKakaoManager_nativeOnCompleteGPGSLogin(JNIEnv *env, jclass c, jstring id) {
    BEGIN("nativeOnCompleteGPGSLogin");
    addString(env, buf, BUF_SIZE, id);
    END();
}

JNIEXPORT void JNICALL Java_com_lx_restoria_kakao_LxKakaoManager_nativeOnCompleteGoogleLogin(JNIEnv *env, jclass c, jstring id) {
    BEGIN("nativeOnCompleteGoogleLogin");
    addString(env, buf, BUF_SIZE, id);
    END();
}

/* LxWemeManager (package com.lx.restoria.weme) */
JNIEXPORT void JNICALL Java_com_lx_restoria_weme_LxWemeManager_nativeOnCompleteAgreement(JNIEnv *env, jclass c) {
    logLine(env, "nativeOnCompleteAgreement()");
}
