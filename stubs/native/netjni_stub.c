/*
 * Stand-in for the monitoring agent's native library (loaded by com.ixreza.net.format.NetJniUtil as
 * "317844B0CDB0A832"), which can't be had. It answers NetJniUtil's native methods so that the Java side runs,
 * and hooks nothing: no socket or DNS events are captured, so the capture callbacks (OfferSocketMsg,
 * OfferDnsMsg, ...) are only ever called by whoever feeds them. The build compiles it with gcc against the
 * JDK's JNI headers (app/pom.xml) into a folder on the tests' java.library.path.
 */
#include <jni.h>
#include <string.h>
#include <sys/types.h>
#include <sys/socket.h>
#include <netdb.h>

#define CLS(name) Java_com_ixreza_net_format_NetJniUtil_##name

/* native init, without and with the "other thread" flag: nothing to set up */
JNIEXPORT void JNICALL CLS(E39D4711BDA0BC511D718F7AFA9CED41__)(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL CLS(E39D4711BDA0BC511D718F7AFA9CED41__Z)(JNIEnv *env, jobject self, jboolean other) {
}

/* install the hook: nothing is hooked, and that counts as done (0) */
JNIEXPORT jint JNICALL CLS(DB559E062E10D35448AC161EE6542097__Landroid_content_Context_2I)(JNIEnv *env, jobject self,
                                                                                        jobject context, jint agentId) {
    return 0;
}

JNIEXPORT jint JNICALL CLS(DB559E062E10D35448AC161EE6542097__Landroid_content_Context_2)(JNIEnv *env, jobject self,
                                                                                       jobject context) {
    return 0;
}

/* remove the hook */
JNIEXPORT jint JNICALL CLS(A73B6E14A665E8A0757D352AB7D5CD06)(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jstring JNICALL CLS(getSoVersion)(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "stand-in");
}

/* "host#canonical name" when the resolver names a different canonical host, else "host" */
JNIEXPORT jstring JNICALL CLS(getDNSCNAME)(JNIEnv *env, jobject self, jstring jhost) {
    char out[1024];
    struct addrinfo hints, *res = NULL;
    const char *host;
    if (jhost == NULL) {
        return NULL;
    }
    host = (*env)->GetStringUTFChars(env, jhost, NULL);
    strncpy(out, host, sizeof(out) - 1);
    out[sizeof(out) - 1] = '\0';
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_flags = AI_CANONNAME;
    if (getaddrinfo(host, NULL, &hints, &res) == 0) {
        if (res != NULL && res->ai_canonname != NULL && strcmp(res->ai_canonname, host) != 0
                && strlen(out) + strlen(res->ai_canonname) + 2 < sizeof(out)) {
            strcat(out, "#");
            strcat(out, res->ai_canonname);
        }
        freeaddrinfo(res);
    }
    (*env)->ReleaseStringUTFChars(env, jhost, host);
    return (*env)->NewStringUTF(env, out);
}
