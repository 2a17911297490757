/*
 * Shared by the stand-ins in stubs/ for the native libraries that this library loads.
 */
#include <jni.h>
#include <stdio.h>
#include <sys/stat.h>
#include <unistd.h>

/* Throws a Java exception of class cls with message msg. */
static void throw_new(JNIEnv *env, const char *cls, const char *msg) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

/* Returns 1 when path names a readable file; else throws IllegalArgumentException naming it. */
static int check_file(JNIEnv *env, const char *what, jstring path) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    struct stat st;
    int ok = p && stat(p, &st) == 0 && S_ISREG(st.st_mode) && access(p, R_OK) == 0;
    char msg[4200];
    snprintf(msg, sizeof msg, "no readable %s file: %s", what, p ? p : "null");
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    if (!ok) throw_new(env, "java/lang/IllegalArgumentException", msg);
    return ok;
}
