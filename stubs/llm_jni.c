/*
 * Stand-in for the inference library llm_jni, which runs models on a phone's CPU and can't be had
 * here. It implements only what RerankerWrapper calls, Reranker's create, rerank and destroy, and
 * runs no model: a document's score is the share of the query's distinct words that it holds.
 */
#include <ctype.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include "stub.h"

/*
 * A lowercased copy of s in which every character that is not a letter or digit is '\0', so that
 * each word ends with '\0'. Bytes of non-ASCII characters count as letters, their case kept.
 */
static char *words(JNIEnv *env, jstring s, size_t *len) {
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    *len = strlen(utf);
    char *w = malloc(*len + 1);
    for (size_t i = 0; i <= *len; i++) {
        unsigned char c = utf[i];
        w[i] = isalnum(c) || c >= 0x80 ? tolower(c) : '\0';
    }
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return w;
}

/* Whether the first len bytes of the words w hold word. */
static int holds(const char *w, size_t len, const char *word) {
    for (size_t i = 0; i < len; i += strlen(w + i) + 1)
        if (w[i] && strcmp(w + i, word) == 0) return 1;
    return 0;
}

/* Blanks each word of w that stands earlier in w too, and returns how many distinct words stay. */
static int distinct(char *w, size_t len) {
    int n = 0;
    for (size_t i = 0; i < len; i += strlen(w + i) + 1) {
        if (!w[i]) continue;
        if (holds(w, i, w + i)) memset(w + i, 0, strlen(w + i));
        else n++;
    }
    return n;
}

JNIEXPORT jlong JNICALL Java_com_midanix_sdk_jni_Reranker_create(JNIEnv *env, jobject self, jstring model_path,
                                                                 jstring tokenizer_path, jstring device) {
    if (!check_file(env, "model", model_path) || !check_file(env, "tokenizer", tokenizer_path)) return 0;
    return (jlong)(intptr_t)malloc(1); /* the instance holds nothing: scores come from the words alone */
}

JNIEXPORT jfloatArray JNICALL Java_com_midanix_sdk_jni_Reranker_rerank(JNIEnv *env, jobject self, jlong handle,
                                                                       jstring query, jobjectArray documents,
                                                                       jobject config) {
    if (handle == 0) return NULL;
    jsize n = (*env)->GetArrayLength(env, documents);
    jfloatArray scores = (*env)->NewFloatArray(env, n);
    size_t qlen, dlen;
    char *q = words(env, query, &qlen);
    int n_query = distinct(q, qlen);
    for (jsize k = 0; k < n; k++) {
        jstring doc = (*env)->GetObjectArrayElement(env, documents, k);
        char *d = words(env, doc, &dlen);
        int found = 0;
        for (size_t i = 0; i < qlen; i += strlen(q + i) + 1)
            found += q[i] && holds(d, dlen, q + i);
        jfloat score = n_query ? (jfloat)found / n_query : 0;
        (*env)->SetFloatArrayRegion(env, scores, k, 1, &score);
        free(d);
        (*env)->DeleteLocalRef(env, doc);
    }
    free(q);
    return scores;
}

JNIEXPORT void JNICALL Java_com_midanix_sdk_jni_Reranker_destroy(JNIEnv *env, jobject self, jlong handle) {
    free((void *)(intptr_t)handle);
}
