/*
 * Stand-in for the SDK's native library libnb and the server behind it (the real ones are not available).
 * Implements the SdkInterface natives the app's SDK jobs reach. It answers from its inputs and its state:
 * activation codes issued by the server are read from the file named by the system property "nb.codes"
 * (lines "userId code"; none issued when unset); users, passwords, sessions and properties live in memory
 * for the process. SDK log lines go to the file named by "nb.log", else stderr, and to the log callback.
 * Java is called back only through the {Class, method name, JNI descriptor} rows handed to createSdk.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_selrira_midapp_ast_sdk_sdkapi_SdkInterface_##name
#define LEN 128
#define MAX 64
#define RETRIES 3

/* row indexes of SdkCallbackDispatcher.getRegisteredClasses() */
enum { ACTIVATION_BEGIN = 1, ACTIVATION_END = 2, ALERT = 3, DEACTIVATE_END = 6, GET_PROPERTY_BEGIN = 11,
       GET_PROPERTY_END = 12, INFORMATION_AVAILABLE = 17, LOGIN_BEGIN = 18, LOGIN_END = 19, PIN_CHANGE_BEGIN = 20, PIN_CHANGE_END = 21,
       REACTIVATION_END = 26, SET_PROPERTY_BEGIN = 29, SET_PROPERTY_END = 30, TRANSACTION_END = 34, LOG_MESSAGE = 43 };
/* app.model.StatusCode */
enum { OK = 0, USER_CANCEL = 4, INVALID_PIN = 6, INVALID_ACTIVATION_CODE = 8, WRONG_CREDENTIALS = 12,
       LOCKED_USER = 17, PROPERTY_NOT_EXISTS = 19, INVALID_USER_ID = 26, READ_ONLY = 32, UNINITIALIZED = 45,
       LOGIN_REQUIRED = 51, ALREADY_INITIALIZED = 52 };
#define FLAG_READ_ONLY 0x20 /* CachePolicy.READ_ONLY */
#define SDK 6           /* DeviceType.SDK */
#define SDK_VERSION 10  /* DeviceInfoKey.SDK_VERSION */
#define VERSION "1.0.0" /* this library's version */

typedef struct { jclass cls; jmethodID mid; } Row;
typedef struct { char name[LEN], password[LEN]; int retries; } User;
typedef struct { char user[LEN], key[LEN]; jbyte *value; int len, asn, flags; } Property;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Row rows[MAX], wrapperRows[MAX];
static int rowCount, initialized, session = -1, sessions, cookieSync;
static User users[MAX];
static int userCount;
static Property props[MAX];
static int propCount;
static FILE *logFile;
static __thread char line[4096];
static __thread size_t lineLen;
static __thread int inCallback;

static int keepRows(JNIEnv *env, jobjectArray in, Row *out) {
    int n = in ? (*env)->GetArrayLength(env, in) : 0;
    for (int i = 0; i < n && i < MAX; i++) {
        jobjectArray row = (*env)->GetObjectArrayElement(env, in, i);
        jclass cls = (*env)->GetObjectArrayElement(env, row, 0);
        jstring name = (*env)->GetObjectArrayElement(env, row, 1), sig = (*env)->GetObjectArrayElement(env, row, 2);
        const char *nm = (*env)->GetStringUTFChars(env, name, NULL), *sg = (*env)->GetStringUTFChars(env, sig, NULL);
        out[i].cls = (*env)->NewGlobalRef(env, cls);
        out[i].mid = (*env)->GetStaticMethodID(env, cls, nm, sg);
        (*env)->ReleaseStringUTFChars(env, name, nm);
        (*env)->ReleaseStringUTFChars(env, sig, sg);
        (*env)->DeleteLocalRef(env, row), (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, name), (*env)->DeleteLocalRef(env, sig);
    }
    return n;
}

static void callback(JNIEnv *env, int row, ...) {
    if (row >= rowCount || !rows[row].mid || (*env)->ExceptionCheck(env)) return;
    va_list args;
    va_start(args, row);
    (*env)->CallStaticVoidMethodV(env, rows[row].cls, rows[row].mid, args);
    va_end(args);
}

static void text(JNIEnv *env, jstring s, char *out) {
    out[0] = 0;
    if (!s) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, LEN, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void chars(JNIEnv *env, jcharArray a, char *out) {
    out[0] = 0;
    if (!a) return;
    jsize n = (*env)->GetArrayLength(env, a);
    jchar *c = (*env)->GetCharArrayElements(env, a, NULL);
    jstring s = (*env)->NewString(env, c, n);
    (*env)->ReleaseCharArrayElements(env, a, c, JNI_ABORT);
    text(env, s, out);
}

static jstring property(JNIEnv *env, const char *name) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    return (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
}

/* users left, as a java.util.ArrayList<String> */
static jobject userList(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z");
    pthread_mutex_lock(&lock);
    for (int i = 0; i < userCount; i++) (*env)->CallBooleanMethod(env, list, add, (*env)->NewStringUTF(env, users[i].name));
    pthread_mutex_unlock(&lock);
    return list;
}

static int findUser(const char *name) {
    for (int i = 0; i < userCount; i++) if (!strcmp(users[i].name, name)) return i;
    return -1;
}

static Property *findProperty(const char *key) {
    for (int i = 0; i < propCount; i++)
        if (!strcmp(props[i].user, users[session].name) && !strcmp(props[i].key, key)) return &props[i];
    return NULL;
}

/* status of a request that needs an open session; call with the lock held */
static int sessionStatus(void) {
    return !initialized ? UNINITIALIZED : session < 0 ? LOGIN_REQUIRED : OK;
}

/* whether the server issued this activation code to this user */
static int issued(JNIEnv *env, const char *user, const char *code) {
    char path[LEN], u[LEN], c[LEN];
    int found = 0;
    text(env, property(env, "nb.codes"), path);
    FILE *f = path[0] ? fopen(path, "r") : NULL;
    while (f && !found && fscanf(f, "%127s %127s", u, c) == 2) found = !strcmp(u, user) && !strcmp(c, code);
    if (f) fclose(f);
    return found;
}

/* stores the user with its password when the code was issued to it */
static int activate(JNIEnv *env, jcharArray pin, jstring userId, jcharArray code) {
    char user[LEN], password[LEN], activationCode[LEN];
    text(env, userId, user);
    chars(env, pin, password);
    chars(env, code, activationCode);
    if (!initialized) return UNINITIALIZED;
    if (!user[0] || !issued(env, user, activationCode)) return INVALID_ACTIVATION_CODE;
    pthread_mutex_lock(&lock);
    int i = findUser(user);
    if (i < 0 && userCount < MAX) i = userCount++;
    if (i >= 0) {
        snprintf(users[i].name, LEN, "%s", user);
        snprintf(users[i].password, LEN, "%s", password);
        users[i].retries = RETRIES;
    }
    pthread_mutex_unlock(&lock);
    return i < 0 ? INVALID_USER_ID : OK;
}

jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) { return JNI_VERSION_1_6; }

jint FN(createSdk)(JNIEnv *env, jobject self, jobjectArray callbacks, jobject context, jobject assets, jobject intent) {
    rowCount = keepRows(env, callbacks, rows);
    return OK;
}

void FN(setJavaWrapperCallbacks)(JNIEnv *env, jobject self, jobjectArray callbacks) { keepRows(env, callbacks, wrapperRows); }

void FN(initNative)(JNIEnv *env, jclass cls) {}

jint FN(nb_115)(JNIEnv *env, jobject self) { return 1; }

/* no connection of the server answered: no response headers */
jobjectArray FN(nb_112)(JNIEnv *env, jobject self, jlong threadId) {
    return (*env)->NewObjectArray(env, 0, (*env)->FindClass(env, "java/lang/String"), NULL);
}

/* whether the server connection shares its cookies with the app's CookieManager */
void FN(nb_113)(JNIEnv *env, jobject self, jboolean enabled) { cookieSync = enabled; }

/* a whole log line: to the log file (or stderr) and to the log callback */
static void logLine(JNIEnv *env, const char *done) {
    pthread_mutex_lock(&lock);
    if (!logFile) {
        char path[LEN];
        text(env, property(env, "nb.log"), path);
        logFile = path[0] ? fopen(path, "a") : NULL;
        if (!logFile) logFile = stderr;
    }
    fprintf(logFile, "%s\n", done);
    fflush(logFile);
    pthread_mutex_unlock(&lock);
    if (inCallback) return;
    inCallback = 1;
    callback(env, LOG_MESSAGE, (*env)->NewStringUTF(env, done), 0);
    inCallback = 0;
}

/* every SDK log write (a NUL-terminated string); the parts of a line are collected per thread until "\n" */
void FN(nb_116)(JNIEnv *env, jobject self, jbyteArray bytes) {
    jsize n = bytes ? (*env)->GetArrayLength(env, bytes) : 0;
    jbyte *part = bytes ? (*env)->GetByteArrayElements(env, bytes, NULL) : (jbyte *) "null";
    for (jsize i = 0; i < (bytes ? n : 4) && part[i]; i++) {
        if (part[i] != '\n') {
            if (lineLen < sizeof line - 1) line[lineLen++] = part[i];
            continue;
        }
        char done[sizeof line];
        memcpy(done, line, lineLen);
        done[lineLen] = 0;
        lineLen = 0;
        logLine(env, done);
    }
    if (bytes) (*env)->ReleaseByteArrayElements(env, bytes, part, JNI_ABORT);
}

/* the log file setting is read again with the next line */
void FN(resetLogging)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    if (logFile && logFile != stderr) fclose(logFile);
    logFile = NULL;
    pthread_mutex_unlock(&lock);
}

/* once initialized, the SDK's version is made known */
jint FN(init)(JNIEnv *env, jobject self, jstring configPath, jbyteArray nonce, jstring key) {
    pthread_mutex_lock(&lock);
    int status = initialized ? ALREADY_INITIALIZED : OK;
    initialized = 1;
    pthread_mutex_unlock(&lock);
    jbyteArray version = (*env)->NewByteArray(env, strlen(VERSION));
    (*env)->SetByteArrayRegion(env, version, 0, strlen(VERSION), (const jbyte *) VERSION);
    if (status == OK) callback(env, INFORMATION_AVAILABLE, SDK, SDK_VERSION, version, NULL, NULL);
    return status;
}

/* closes the session; the cookies it shared with the app go with it (SharedCookieCleaner) */
void FN(exit)(JNIEnv *env, jobject self, jint code) {
    pthread_mutex_lock(&lock);
    int closed = session >= 0 && cookieSync ? sessions : 0;
    initialized = 0;
    session = -1;
    pthread_mutex_unlock(&lock);
    if (closed && wrapperRows[0].mid) (*env)->CallStaticVoidMethod(env, wrapperRows[0].cls, wrapperRows[0].mid, closed);
}

void FN(doAlert)(JNIEnv *env, jobject self, jint product, jint component, jint subcode) {
    if (inCallback) return;
    inCallback = 1;
    callback(env, ALERT, product, component, subcode);
    inCallback = 0;
}

void FN(doActivation__I_3CLjava_lang_String_2_3C)(JNIEnv *env, jobject self, jint product, jcharArray pin,
                                                   jstring userId, jcharArray code) {
    callback(env, ACTIVATION_BEGIN, product);
    callback(env, ACTIVATION_END, product, activate(env, pin, userId, code));
}

void FN(doActivation__I_3CLjava_lang_String_2_3C_3C)(JNIEnv *env, jobject self, jint product, jcharArray pin,
                                                      jstring userId, jcharArray code, jcharArray transportPin) {
    callback(env, ACTIVATION_BEGIN, product);
    callback(env, ACTIVATION_END, product, activate(env, pin, userId, code));
}

void FN(doReactivation)(JNIEnv *env, jobject self, jcharArray pin, jstring userId, jcharArray code) {
    callback(env, REACTIVATION_END, activate(env, pin, userId, code));
}

/* checks user and password; each wrong password uses up one of the user's tries */
void FN(doLogin)(JNIEnv *env, jobject self, jint product, jcharArray pin, jstring userId) {
    char user[LEN], password[LEN], slot[16] = "";
    text(env, userId, user);
    chars(env, pin, password);
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    jobject authenticators = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->CallBooleanMethod(env, authenticators, (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"), userId);
    callback(env, LOGIN_BEGIN, product, authenticators);
    pthread_mutex_lock(&lock);
    int i = findUser(user), status, remaining = 0;
    if (!initialized) status = UNINITIALIZED;
    else if (i < 0) status = WRONG_CREDENTIALS;
    else if (users[i].retries == 0) status = LOCKED_USER;
    else if (strcmp(users[i].password, password)) status = --users[i].retries ? WRONG_CREDENTIALS : LOCKED_USER;
    else {
        status = OK;
        users[i].retries = RETRIES;
        session = i;
        snprintf(slot, sizeof slot, "%d", ++sessions);
    }
    if (i >= 0) remaining = users[i].retries;
    pthread_mutex_unlock(&lock);
    callback(env, LOGIN_END, product, status, (*env)->NewStringUTF(env, slot), userId, 0, remaining);
}

/* removes the user (null: the one logged in) and answers the users left */
void FN(doDeactivate)(JNIEnv *env, jobject self, jstring userId) {
    char user[LEN];
    text(env, userId, user);
    pthread_mutex_lock(&lock);
    int i = userId ? findUser(user) : session, status = i < 0 ? INVALID_USER_ID : OK;
    if (i >= 0) {
        for (int p = propCount - 1; p >= 0; p--)
            if (!strcmp(props[p].user, users[i].name)) { free(props[p].value); props[p] = props[--propCount]; }
        users[i] = users[--userCount];
        if (session == i) session = -1;
        else if (session == userCount) session = i;
    }
    pthread_mutex_unlock(&lock);
    callback(env, DEACTIVATE_END, status, userList(env));
}

void FN(doGetPropertyRequest)(JNIEnv *env, jobject self, jint product) {
    pthread_mutex_lock(&lock);
    int status = sessionStatus();
    pthread_mutex_unlock(&lock);
    callback(env, GET_PROPERTY_BEGIN, product, status);
}

void FN(doSetPropertyRequest)(JNIEnv *env, jobject self, jint product) {
    pthread_mutex_lock(&lock);
    int status = sessionStatus();
    pthread_mutex_unlock(&lock);
    callback(env, SET_PROPERTY_BEGIN, product, status);
}

void FN(doPinChangeRequest)(JNIEnv *env, jobject self, jint product) {
    pthread_mutex_lock(&lock);
    int status = sessionStatus();
    pthread_mutex_unlock(&lock);
    callback(env, PIN_CHANGE_BEGIN, product, status);
}

static void bytesText(JNIEnv *env, jbyteArray b, char *out) {
    jsize n = b ? (*env)->GetArrayLength(env, b) : 0;
    if (n > LEN - 1) n = LEN - 1;
    if (n) (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) out);
    out[n] = 0;
}

/* the logged-in user's property: its value, type, length and flags */
void FN(doGetProperty)(JNIEnv *env, jobject self, jint product, jbyteArray key, jint owner) {
    char name[LEN];
    bytesText(env, key, name);
    pthread_mutex_lock(&lock);
    int status = sessionStatus(), asn = -1, len = 0, flags = 0;
    Property *p = status == OK ? findProperty(name) : NULL;
    jbyteArray value = NULL;
    if (status == OK && !p) status = PROPERTY_NOT_EXISTS;
    if (p) {
        value = (*env)->NewByteArray(env, p->len);
        (*env)->SetByteArrayRegion(env, value, 0, p->len, p->value);
        asn = p->asn, len = p->len, flags = p->flags;
    }
    pthread_mutex_unlock(&lock);
    callback(env, GET_PROPERTY_END, product, status, value, asn, len, flags);
}

/* stores the logged-in user's property, unless it exists read-only */
void FN(doSetProperty)(JNIEnv *env, jobject self, jint product, jbyteArray key, jbyteArray value, jint asn,
                       jint owner, jint changes, jint updPolicy) {
    char name[LEN];
    bytesText(env, key, name);
    jsize n = value ? (*env)->GetArrayLength(env, value) : 0;
    pthread_mutex_lock(&lock);
    int status = sessionStatus(), flags = updPolicy;
    Property *p = status == OK ? findProperty(name) : NULL;
    if (status == OK && !p && propCount < MAX) {
        p = &props[propCount++];
        memset(p, 0, sizeof *p);
        snprintf(p->user, LEN, "%s", users[session].name);
        snprintf(p->key, LEN, "%s", name);
    } else if (p && (p->flags & FLAG_READ_ONLY)) {
        status = READ_ONLY;
        flags = p->flags;
        p = NULL;
    }
    if (p) {
        free(p->value);
        p->value = malloc(n ? n : 1);
        if (n) (*env)->GetByteArrayRegion(env, value, 0, n, p->value);
        p->len = n, p->asn = asn, p->flags = updPolicy;
    }
    pthread_mutex_unlock(&lock);
    callback(env, SET_PROPERTY_END, product, status, changes, flags);
}

/* checks the logged-in user's old password; a wrong one uses up a try */
void FN(doPinChange)(JNIEnv *env, jobject self, jint product, jint dialog, jcharArray oldPin, jcharArray newPin) {
    char old[LEN], new[LEN];
    chars(env, oldPin, old);
    chars(env, newPin, new);
    pthread_mutex_lock(&lock);
    int status = sessionStatus(), remaining = 0;
    if (status == OK) {
        User *u = &users[session];
        if (dialog != 0) status = USER_CANCEL;
        else if (strcmp(u->password, old)) status = --u->retries ? INVALID_PIN : LOCKED_USER;
        else snprintf(u->password, LEN, "%s", new), u->retries = RETRIES;
        if (!u->retries) session = -1;
        remaining = u->retries;
    }
    pthread_mutex_unlock(&lock);
    callback(env, PIN_CHANGE_END, product, status, remaining);
}

/* the user's answer to a transaction: confirmed (DialogResult.OK) or not */
void FN(doTransaction)(JNIEnv *env, jobject self, jint product, jint dialog, jstring transactionText) {
    callback(env, TRANSACTION_END, product, dialog == 0 ? OK : USER_CANCEL);
}
