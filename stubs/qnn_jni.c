/*
 * Stand-in for the NPU runtime libraries qnn_jni and qnn_vision_jni, which run models on a
 * phone's NPU and can't be had here. It runs no model: it answers a prompt by echoing it, one
 * token per whitespace-separated word. Built as libqnn_jni.so for jni/Qnn.kt, and with -DVISION
 * as libqnn_vision_jni.so for jni/QnnVision.kt, whose instance keeps its conversation until reset.
 */
#include <stdatomic.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "stub.h"

#ifdef VISION
#define JNI_FN(name) Java_com_midanix_sdk_jni_QnnVision_##name
#else
#define JNI_FN(name) Java_com_midanix_sdk_jni_Qnn_##name
#endif

typedef struct {
    atomic_int stop;   /* set by stopStream, cleared when a generate begins */
    jlong history;     /* tokens of the earlier prompts and answers; only QnnVision keeps them */
} Model;

/* The instance behind handle; for 0, a closed wrapper, throws IllegalStateException. */
static Model *model(JNIEnv *env, jlong handle) {
    if (handle == 0) throw_new(env, "java/lang/IllegalStateException", "model is closed");
    return (Model *)(intptr_t)handle;
}

JNIEXPORT jlong JNICALL JNI_FN(create)(JNIEnv *env, jobject self, jobject input) {
    jclass c = (*env)->GetObjectClass(env, input);
    jstring path = (*env)->GetObjectField(env, input, (*env)->GetFieldID(env, c, "model_path", "Ljava/lang/String;"));
    if (!check_file(env, "model", path)) return 0;
    return (jlong)(intptr_t)calloc(1, sizeof(Model));
}

JNIEXPORT jobject JNICALL JNI_FN(generate)(JNIEnv *env, jobject self, jlong handle, jstring prompt,
                                           jobject config, jobject cb) {
    Model *m = model(env, handle);
    if (!m) return NULL;
    atomic_store(&m->stop, 0);
    jint max = (*env)->GetIntField(env, config,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, config), "max_tokens", "I"));
    jclass cbc = (*env)->GetObjectClass(env, cb);
    jmethodID on_token = (*env)->GetMethodID(env, cbc, "onToken", "(Ljava/lang/String;)Z");
    jmethodID on_complete = (*env)->GetMethodID(env, cbc, "onComplete", "(Lcom/midanix/sdk/bean/LlmGenerateResult;)V");

    const char *utf = (*env)->GetStringUTFChars(env, prompt, NULL);
    char *text = strdup(utf), *save;
    (*env)->ReleaseStringUTFChars(env, prompt, utf);
    jlong words = 0, generated = 0;
    jboolean more = JNI_TRUE;
    for (char *word = strtok_r(text, " \t\n\r\f\v", &save); word; word = strtok_r(NULL, " \t\n\r\f\v", &save)) {
        words++;
        if (!more || generated >= max || atomic_load(&m->stop)) continue;
        jstring token = (*env)->NewStringUTF(env, word);
        more = (*env)->CallBooleanMethod(env, cb, on_token, token);
        (*env)->DeleteLocalRef(env, token);
        if ((*env)->ExceptionCheck(env)) {
            free(text);
            return NULL;
        }
        generated++;
    }
    free(text);

    jlong prompt_tokens = words + m->history;
#ifdef VISION
    m->history = prompt_tokens + generated;
#endif
    jclass pc = (*env)->FindClass(env, "com/midanix/sdk/bean/ProfilingData");
    jobject profile = (*env)->NewObject(env, pc, (*env)->GetMethodID(env, pc, "<init>", "(JJ)V"), prompt_tokens, generated);
    jclass rc = (*env)->FindClass(env, "com/midanix/sdk/bean/LlmGenerateResult");
    jobject result = (*env)->NewObject(env, rc,
        (*env)->GetMethodID(env, rc, "<init>", "(Lcom/midanix/sdk/bean/ProfilingData;)V"), profile);
    (*env)->CallVoidMethod(env, cb, on_complete, result);
    return result;
}

JNIEXPORT void JNICALL JNI_FN(stopStream)(JNIEnv *env, jobject self, jlong handle) {
    Model *m = model(env, handle);
    if (m) atomic_store(&m->stop, 1);
}

#ifdef VISION
JNIEXPORT void JNICALL JNI_FN(reset)(JNIEnv *env, jobject self, jlong handle) {
    Model *m = model(env, handle);
    if (m) m->history = 0;
}
#endif

JNIEXPORT void JNICALL JNI_FN(destroy)(JNIEnv *env, jobject self, jlong handle) {
    free((Model *)(intptr_t)handle);
}
