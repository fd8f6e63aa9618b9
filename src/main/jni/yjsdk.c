/*
 * The native library YJSdk: the encoding of the request body that SFCommonHttpRequest posts.
 * Each byte is XORed with a key byte that depends on its position, (i * 131 + 0x5a) & 0xff, so
 * the encoding keeps the length and applying it twice gives the data back.
 */
#include <jni.h>

JNIEXPORT jbyteArray JNICALL
Java_com_belsanex_cn_ganga_code_YJSDK_YJEncode(JNIEnv *env, jclass cls, jbyteArray data)
{
    jsize len = (*env)->GetArrayLength(env, data);
    jbyteArray out = (*env)->NewByteArray(env, len);
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    jbyte *buf = (*env)->GetByteArrayElements(env, out, NULL);
    for (jsize i = 0; i < len; i++) {
        buf[i] = (jbyte) (in[i] ^ ((i * 131 + 0x5a) & 0xff));
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, buf, 0);
    return out;
}
