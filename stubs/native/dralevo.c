/*
 * Stand-in for the native library "dralevo" that com.dralevo.core.Core loads. It gives only the
 * two natives that the program calls: initNative reports a status, and getBillingKey gives no key,
 * so no purchase verifies. Core's other natives stay without a body.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_com_dralevo_core_Core_initNative(JNIEnv *env, jclass cls, jobject context,
                                                             jboolean isDebug, jint sdkVersionCode) {
    return context != NULL ? 0 : -1;
}

JNIEXPORT jstring JNICALL Java_com_dralevo_core_Core_getBillingKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
