/*
 * Stand-in for the native library libsjni that
 * tw.com.valrolin.tpech.M12_MedUseQuery.BaseClass.CCommon loads in its static initialiser,
 * written from CCommon's native declarations and their callers.
 *
 * - stringFromJNI and getK return an empty string. The strings the real library hides (a
 *   developer key and an AES key) are not recovered, decoded or replaced here.
 * - encodeByAES does real AES (javax.crypto "AES/ECB/PKCS5Padding", called back through JNI; no
 *   cryptography of its own). Its only caller, M13_I01_VisitQR.AES256Encode, passes the key
 *   (getK()'s bytes) first and the text to encrypt second, so the first argument is taken as
 *   the key, whatever the Java parameter names say. A key that is not 16, 24 or 32 bytes long
 *   (the empty getK() key included) makes the Java exception from javax.crypto propagate to the
 *   caller, which catches it.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libsjni.so sjni.c
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_tw_com_valrolin_tpech_M12_1MedUseQuery_BaseClass_CCommon_stringFromJNI(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL
Java_tw_com_valrolin_tpech_M12_1MedUseQuery_BaseClass_CCommon_getK(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL
Java_tw_com_valrolin_tpech_M12_1MedUseQuery_BaseClass_CCommon_encodeByAES(JNIEnv *env, jclass cls,
        jbyteArray key, jbyteArray data)
{
    jclass specClass = (*env)->FindClass(env, "javax/crypto/spec/SecretKeySpec");
    if (specClass == NULL) return NULL;
    jmethodID specInit = (*env)->GetMethodID(env, specClass, "<init>", "([BLjava/lang/String;)V");
    if (specInit == NULL) return NULL;
    jstring algorithm = (*env)->NewStringUTF(env, "AES");
    if (algorithm == NULL) return NULL;
    jobject keySpec = (*env)->NewObject(env, specClass, specInit, key, algorithm);
    if ((*env)->ExceptionCheck(env)) return NULL;

    jclass cipherClass = (*env)->FindClass(env, "javax/crypto/Cipher");
    if (cipherClass == NULL) return NULL;
    jmethodID getInstance = (*env)->GetStaticMethodID(env, cipherClass, "getInstance",
            "(Ljava/lang/String;)Ljavax/crypto/Cipher;");
    jmethodID init = (*env)->GetMethodID(env, cipherClass, "init", "(ILjava/security/Key;)V");
    jmethodID doFinal = (*env)->GetMethodID(env, cipherClass, "doFinal", "([B)[B");
    jfieldID encryptMode = (*env)->GetStaticFieldID(env, cipherClass, "ENCRYPT_MODE", "I");
    if (getInstance == NULL || init == NULL || doFinal == NULL || encryptMode == NULL) return NULL;

    jstring transformation = (*env)->NewStringUTF(env, "AES/ECB/PKCS5Padding");
    if (transformation == NULL) return NULL;
    jobject cipher = (*env)->CallStaticObjectMethod(env, cipherClass, getInstance, transformation);
    if ((*env)->ExceptionCheck(env)) return NULL;
    (*env)->CallVoidMethod(env, cipher, init,
            (*env)->GetStaticIntField(env, cipherClass, encryptMode), keySpec);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return (jbyteArray) (*env)->CallObjectMethod(env, cipher, doFinal, data);
}
