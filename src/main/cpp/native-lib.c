/* native-lib: MyApplication's native values, read from settings (environment variables).
 * DP_SERVER_URL is the web API's base URL with a trailing slash; the update, privacy and
 * install addresses are paths under it. DP_APP_KEY is the app key. Unset gives "". */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *name, const char *path) {
    const char *value = getenv(name);
    char buf[2048];
    if (value == NULL || *value == '\0') return (*env)->NewStringUTF(env, "");
    snprintf(buf, sizeof buf, "%s%s", value, path);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jstring JNICALL Java_com_jalrovex_redesign_MyApplication_show(JNIEnv *env, jclass c) {
    return setting(env, "DP_APP_KEY", "");
}

JNIEXPORT jstring JNICALL Java_com_jalrovex_redesign_MyApplication_getDo(JNIEnv *env, jclass c) {
    return setting(env, "DP_SERVER_URL", "");
}

JNIEXPORT jstring JNICALL Java_com_jalrovex_redesign_MyApplication_getUpd(JNIEnv *env, jclass c) {
    return setting(env, "DP_SERVER_URL", "update");
}

JNIEXPORT jstring JNICALL Java_com_jalrovex_redesign_MyApplication_getPri(JNIEnv *env, jclass c) {
    return setting(env, "DP_SERVER_URL", "privacy");
}

JNIEXPORT jstring JNICALL Java_com_jalrovex_redesign_MyApplication_getCount(JNIEnv *env, jclass c) {
    return setting(env, "DP_SERVER_URL", "install");
}
