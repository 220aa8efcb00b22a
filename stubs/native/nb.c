/*
 * Stand-in for the SDK's native library libnb and the server behind it (the real ones are not available).
 * Implements the SdkInterface natives the app's SDK jobs reach. It answers from its inputs and its state:
 * activation codes issued by the server are read from the file named by the system property "nb.codes"
 * (lines "userId code"; none issued when unset); users, passwords, sessions and properties live in memory
 * for the process, with the key storage password, the users' OTP counters, the installed client version, the
 * device's messaging identity and the certificates the server issued (signatures, encryption and tokens are
 * keyed hashes checked against those: a stand-in, not cryptography). A local forward proxy (127.0.0.1, a free
 * port) carries the web views' and downloads' requests; the channel's transfers are plain HTTP requests. The
 * client version the server offers is read from "nb.update" ("version infoUrl"; none when unset).
 * SDK log lines go to the file named by "nb.log", else stderr, and to the log callback.
 * Java is called back only through the {Class, method name, JNI descriptor} rows handed to createSdk and the register calls.
 */
#include <jni.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_selrira_midapp_ast_sdk_sdkapi_SdkInterface_##name
#define LEN 128
#define MAX 64
#define RETRIES 3

/* row indexes of SdkCallbackDispatcher.getRegisteredClasses() */
enum { ACTIVATION_BEGIN = 1, ACTIVATION_END = 2, ALERT = 3, CONNECT_HW_END = 5, DEACTIVATE_END = 6, DETECT_HW_END = 7,
       DEVICE_CONNECTION = 8, DISCONNECT_HW_END = 9, GET_PROPERTY_BEGIN = 11, GET_PROPERTY_END = 12,
       INFORMATION_AVAILABLE = 17, LOGIN_BEGIN = 18, LOGIN_END = 19, PIN_CHANGE_BEGIN = 20, PIN_CHANGE_END = 21,
       PIN_REQUIRED_END = 23, PIN_UNBLOCK_END = 25, REACTIVATION_END = 26, SERVER_CONNECTION = 28, SET_PROPERTY_BEGIN = 29,
       SET_PROPERTY_END = 30, TRANSACTION_END = 34, TRANSPORT_PIN_END = 36, REGISTER_OFFLINE_END = 37, SET_USER_ID_END = 41,
       LOG_MESSAGE = 43, REGISTER_MESSAGING_END = 44 };
/* rows of OtpCallbacks, PasswordCallbacks and UpdateNotifier */
enum { PROVIDE_PIN_BEGIN, PROVIDE_PIN_END, GENERATE_OTP_END, SECURE_SEQUENCE_END, RESYNC_DATA_END };
enum { PASSWORD_NOT_SET, OPEN_KEYSTORAGE_END, SET_PASSWORD_END, CHANGE_PASSWORD_END, RESET_PASSWORD_END };
enum { UPDATE_BEGIN, OPEN_INFO_URL_END, UPDATE_INFORMATION };
/* rows of BtBridge (the hardware device's Java side) used here */
enum { BT_DETECT, BT_CONNECT, BT_SHUTDOWN = 7, BT_CONNECTED };
/* rows of MessagingCallbacks */
enum { CREATE_IDENTITY_END, EXPORT_IDENTITY_END, GET_CERTIFICATES_END, IMPORT_END, DELETE_IDENTITY_END };
/* app.model.StatusCode */
enum { OK = 0, UPDATE_AVAILABLE = 1, USER_CANCEL = 4, INVALID_PIN = 6, INVALID_ACTIVATION_CODE = 8, UPDATE_NECESSARY = 11,
       WRONG_CREDENTIALS = 12, UNKNOWN_CERTIFICATE = 13, INTERNAL_ERROR = 14, LOCKED_USER = 17, INVALID_PUK = 18,
       PROPERTY_NOT_EXISTS = 19, INVALID_STATE = 23, INVALID_PARAMETER = 25, INVALID_USER_ID = 26, DEVICE_NOT_FOUND = 28,
       NEGATIVE = 31, READ_ONLY = 32, NOT_SUSPENDED = 34, INVALID_PASSWORD = 35, PASSWORD_BLOCKED = 36, ACCESS_DENIED = 41, NOT_AVAILABLE = 44,
       UNINITIALIZED = 45, ALREADY_CREATED = 48, LOGIN_REQUIRED = 51, ALREADY_INITIALIZED = 52 };
enum { UPDATE_OK = 0, UPDATE_INVALID_STATE = 3, UPDATE_PERFORMED = 7 }; /* app.model.UpdateResult */
enum { CONNECTED = 0, DISCONNECTED = 2, REACHABLE = 17, NOT_REACHABLE = 18 }; /* app.model.ConnectionEvent */
enum { MIDENTITY = 0, HARDWARE_DEVICE = 0x05 }; /* ProductType.MIDENTITY, ComponentId.HARDWARE_DEVICE */
#define FLAG_READ_ONLY 0x20 /* CachePolicy.READ_ONLY */
#define SDK 6           /* DeviceType.SDK */
#define SDK_VERSION 10  /* DeviceInfoKey.SDK_VERSION */
#define VERSION "1.0.0" /* this library's version */

typedef struct { jclass cls; jmethodID mid; } Row;
typedef struct { char name[LEN], password[LEN], transportPin[LEN]; int retries, pukRetries, atc; unsigned long long key; } User;
typedef struct { char user[LEN], key[LEN]; jbyte *value; int len, asn, flags; } Property;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Row rows[MAX], wrapperRows[MAX], otpRows[MAX], passwordRows[MAX], updateRows[MAX], messagingRows[MAX], btRows[MAX];
static JavaVM *jvm;
static jobject appContext, infoIntent;
/* current: the device's user for calls without a user id (activated, logged in or set last) */
static char current[LEN], installed[LEN] = VERSION, offer[LEN], offerUrl[LEN], keyPassword[LEN];
static int keySet, keyRetries = RETRIES, resync, pending; /* pending: the offline row that ends once the PIN is given */
static jbyte pendingData[LEN];
static jsize pendingLen;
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

static void callV(JNIEnv *env, Row *r, va_list args) {
    if (r->mid && !(*env)->ExceptionCheck(env)) (*env)->CallStaticVoidMethodV(env, r->cls, r->mid, args);
}

static void callback(JNIEnv *env, int row, ...) {
    va_list args;
    va_start(args, row);
    if (row < rowCount) callV(env, &rows[row], args);
    va_end(args);
}

/* a callback through the rows a register call handed in */
static void reply(JNIEnv *env, Row *r, ...) {
    va_list args;
    va_start(args, r);
    callV(env, r, args);
    va_end(args);
}

/* FNV-1a over the bytes, continuing from h */
static unsigned long long hash(unsigned long long h, const void *bytes, size_t n) {
    for (size_t i = 0; i < n; i++) h = (h ^ ((const unsigned char *) bytes)[i]) * 1099511628211ULL;
    return h;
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
static int activate(JNIEnv *env, jcharArray pin, jstring userId, jcharArray code, jcharArray transportPin) {
    char user[LEN], password[LEN], activationCode[LEN], transport[LEN];
    text(env, userId, user);
    chars(env, transportPin, transport);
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
        snprintf(users[i].transportPin, LEN, "%s", transport);
        snprintf(current, LEN, "%s", user);
        users[i].retries = users[i].pukRetries = RETRIES;
        users[i].atc = 0; /* the OTP key the server derives from the user and its code */
        users[i].key = hash(hash(14695981039346656037ULL, user, strlen(user) + 1), activationCode, strlen(activationCode));
    }
    pthread_mutex_unlock(&lock);
    return i < 0 ? INVALID_USER_ID : OK;
}

jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    jvm = vm;
    return JNI_VERSION_1_6;
}

jint FN(createSdk)(JNIEnv *env, jobject self, jobjectArray callbacks, jobject context, jobject assets, jobject intent) {
    rowCount = keepRows(env, callbacks, rows);
    appContext = (*env)->NewGlobalRef(env, context);
    return OK;
}

void FN(setJavaWrapperCallbacks)(JNIEnv *env, jobject self, jobjectArray callbacks) { keepRows(env, callbacks, wrapperRows); }

void FN(initNative)(JNIEnv *env, jclass cls) {}

jint FN(nb_115)(JNIEnv *env, jobject self) { return 1; }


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

/* ends the activation; after a successful one the device asks to log in, offering its activated users */
static void activated(JNIEnv *env, jint product, int status) {
    callback(env, ACTIVATION_END, product, status);
    if (status == OK) callback(env, LOGIN_BEGIN, product, userList(env));
}

void FN(doActivation__I_3CLjava_lang_String_2_3C)(JNIEnv *env, jobject self, jint product, jcharArray pin,
                                                   jstring userId, jcharArray code) {
    callback(env, ACTIVATION_BEGIN, product);
    activated(env, product, activate(env, pin, userId, code, NULL));
}

void FN(doActivation__I_3CLjava_lang_String_2_3C_3C)(JNIEnv *env, jobject self, jint product, jcharArray pin,
                                                      jstring userId, jcharArray code, jcharArray transportPin) {
    callback(env, ACTIVATION_BEGIN, product);
    activated(env, product, activate(env, pin, userId, code, transportPin));
}

void FN(doReactivation)(JNIEnv *env, jobject self, jcharArray pin, jstring userId, jcharArray code) {
    callback(env, REACTIVATION_END, activate(env, pin, userId, code, NULL));
}

/* the client version the server offers (setting "nb.update": "version infoUrl"), compared with the one installed:
   OK when not newer, UPDATE_AVAILABLE when newer, UPDATE_NECESSARY when its major version is newer */
static int updateOffered(JNIEnv *env) {
    char setting[LEN];
    int o[3] = {0}, n[3] = {0};
    text(env, property(env, "nb.update"), setting);
    offer[0] = offerUrl[0] = 0;
    sscanf(setting, "%127s %127s", offer, offerUrl);
    sscanf(offer, "%d.%d.%d", &o[0], &o[1], &o[2]);
    sscanf(installed, "%d.%d.%d", &n[0], &n[1], &n[2]);
    for (int k = 0; k < 3; k++)
        if (o[k] != n[k]) return o[k] < n[k] ? OK : k == 0 ? UPDATE_NECESSARY : UPDATE_AVAILABLE;
    return OK;
}

/* checks user and password; each wrong password uses up one of the user's tries */
void FN(doLogin)(JNIEnv *env, jobject self, jint product, jcharArray pin, jstring userId) {
    char user[LEN], password[LEN], slot[16] = "";
    text(env, userId, user);
    chars(env, pin, password);
    int update = updateOffered(env);
    pthread_mutex_lock(&lock);
    int i = findUser(user), status, remaining = 0;
    if (!initialized) status = UNINITIALIZED;
    else if (i < 0) status = WRONG_CREDENTIALS;
    else if (users[i].retries == 0) status = LOCKED_USER;
    else if (strcmp(users[i].password, password)) status = --users[i].retries ? WRONG_CREDENTIALS : LOCKED_USER;
    else if ((status = update) != UPDATE_NECESSARY) {
        users[i].retries = RETRIES;
        if (resync) users[i].atc = 0, resync = 0;
        session = i;
        snprintf(slot, sizeof slot, "%d", ++sessions);
    }
    if (i >= 0) remaining = users[i].retries, snprintf(current, LEN, "%s", user);
    pthread_mutex_unlock(&lock);
    callback(env, LOGIN_END, product, status, (*env)->NewStringUTF(env, slot), userId, 0, remaining);
    if (status == UPDATE_AVAILABLE || status == UPDATE_NECESSARY)
        reply(env, &updateRows[UPDATE_INFORMATION], product, status, (*env)->NewStringUTF(env, offerUrl),
              (*env)->NewStringUTF(env, offer), 0, 0);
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

/* ---- offline functions: OTPs of the current user, counted by its ATC ---- */

void FN(doRegisterOfflineFunctions)(JNIEnv *env, jobject self, jobjectArray callbacks) {
    keepRows(env, callbacks, otpRows);
    callback(env, REGISTER_OFFLINE_END, OK);
}

/* the OTP at the counter over the data: 8 digits */
static void otp(const User *u, int atc, const jbyte *data, jsize n, char *out) {
    unsigned long long h = hash(hash(u->key, &atc, sizeof atc), data, n);
    snprintf(out, 16, "%08llu", h % 100000000ULL);
}

static int currentIndex(void) { return current[0] ? findUser(current) : -1; }

/* an OTP needs the user's PIN first: the row ends once it is given */
static void askPin(JNIEnv *env, int row, jbyteArray data) {
    pthread_mutex_lock(&lock);
    int i = currentIndex(), status = i < 0 ? LOGIN_REQUIRED : users[i].retries ? OK : LOCKED_USER;
    if (status == OK) {
        pending = row;
        pendingLen = data ? (*env)->GetArrayLength(env, data) : 0;
        if (pendingLen > LEN) pendingLen = LEN;
        if (pendingLen) (*env)->GetByteArrayRegion(env, data, 0, pendingLen, pendingData);
    }
    pthread_mutex_unlock(&lock);
    if (status == OK) reply(env, &otpRows[PROVIDE_PIN_BEGIN]);
    else reply(env, &otpRows[row], status, NULL);
}

void FN(doGenerateOtp)(JNIEnv *env, jobject self, jbyteArray data) { askPin(env, GENERATE_OTP_END, data); }

void FN(doGenerateSecureSequence)(JNIEnv *env, jobject self, jbyteArray data) { askPin(env, SECURE_SEQUENCE_END, data); }

/* checks the PIN like a login; with the right one the pending OTP is made and the counter moves on */
void FN(doProvidePin)(JNIEnv *env, jobject self, jint dialog, jbyteArray pin) {
    char given[LEN], value[16] = "";
    bytesText(env, pin, given);
    pthread_mutex_lock(&lock);
    int i = currentIndex(), row = pending, status, remaining = -1;
    pending = 0;
    if (!row || i < 0) status = INVALID_STATE;
    else if (dialog != 0) status = USER_CANCEL;
    else if (strcmp(users[i].password, given)) status = --users[i].retries ? INVALID_PIN : LOCKED_USER;
    else status = OK, users[i].retries = RETRIES, otp(&users[i], users[i].atc++, pendingData, pendingLen, value);
    if (row && i >= 0) remaining = users[i].retries;
    pthread_mutex_unlock(&lock);
    reply(env, &otpRows[PROVIDE_PIN_END], status, remaining, 0);
    if (row == GENERATE_OTP_END) reply(env, &otpRows[row], status, status == OK ? (*env)->NewStringUTF(env, value) : NULL);
    if (row == SECURE_SEQUENCE_END) {
        jbyteArray clear = NULL;
        if (status == OK) {
            clear = (*env)->NewByteArray(env, strlen(value));
            (*env)->SetByteArrayRegion(env, clear, 0, strlen(value), (const jbyte *) value);
        }
        reply(env, &otpRows[row], status, clear);
    }
}

/* the first OTP of the user's key and its counter, for the server to catch up */
void FN(doGetReSynchronizationData)(JNIEnv *env, jobject self) {
    char value[16] = "";
    pthread_mutex_lock(&lock);
    int i = currentIndex(), atc = i < 0 ? -1 : users[i].atc;
    if (i >= 0) otp(&users[i], 0, NULL, 0, value);
    pthread_mutex_unlock(&lock);
    reply(env, &otpRows[RESYNC_DATA_END], i < 0 ? LOGIN_REQUIRED : OK, i < 0 ? NULL : (*env)->NewStringUTF(env, value), atc);
}

/* the next login restarts the user's OTP counter together with the server */
void FN(enableAtcResynchronizationDuringNextLogin)(JNIEnv *env, jobject self) { resync = 1; }

/* ---- key storage: one password on the device, with tries ---- */

void FN(registerKeystorage)(JNIEnv *env, jobject self, jobjectArray callbacks) { keepRows(env, callbacks, passwordRows); }

/* checks the key storage password; call with the lock held */
static int checkPassword(const char *given) {
    if (!keySet) return INVALID_STATE;
    if (!keyRetries) return PASSWORD_BLOCKED;
    if (strcmp(keyPassword, given)) return --keyRetries ? INVALID_PASSWORD : PASSWORD_BLOCKED;
    keyRetries = RETRIES;
    return OK;
}

static int passwordStatus(JNIEnv *env, jbyteArray password, int *remaining) {
    char given[LEN];
    bytesText(env, password, given);
    pthread_mutex_lock(&lock);
    int status = checkPassword(given);
    *remaining = keySet ? keyRetries : -1;
    pthread_mutex_unlock(&lock);
    if (status == INVALID_STATE) reply(env, &passwordRows[PASSWORD_NOT_SET]);
    return status;
}

void FN(doOpenKeystorage)(JNIEnv *env, jobject self, jbyteArray password) {
    int remaining, status = passwordStatus(env, password, &remaining);
    reply(env, &passwordRows[OPEN_KEYSTORAGE_END], status, remaining, 0);
}

void FN(doSetPassword)(JNIEnv *env, jobject self, jbyteArray password) {
    pthread_mutex_lock(&lock);
    int status = keySet ? INVALID_STATE : OK;
    if (!keySet) bytesText(env, password, keyPassword), keySet = 1, keyRetries = RETRIES;
    pthread_mutex_unlock(&lock);
    reply(env, &passwordRows[SET_PASSWORD_END], status);
}

void FN(doChangePassword)(JNIEnv *env, jobject self, jbyteArray oldPassword, jbyteArray newPassword) {
    int remaining, status = passwordStatus(env, oldPassword, &remaining);
    if (status == OK) bytesText(env, newPassword, keyPassword);
    reply(env, &passwordRows[CHANGE_PASSWORD_END], status, remaining, 0);
}

/* with the old password the key storage is left without one */
void FN(doResetPassword)(JNIEnv *env, jobject self, jbyteArray oldPassword) {
    int remaining, status = passwordStatus(env, oldPassword, &remaining);
    if (status == OK) keySet = 0;
    reply(env, &passwordRows[RESET_PASSWORD_END], status);
}

/* ---- update of the client to the version the server offers ---- */

void FN(registerUpdate)(JNIEnv *env, jobject self, jobjectArray callbacks, jobject intent) {
    keepRows(env, callbacks, updateRows);
    infoIntent = (*env)->NewGlobalRef(env, intent);
}

/* shows the offer's info URL with the view intent handed to registerUpdate */
void FN(doOpenInfoUrl)(JNIEnv *env, jobject self, jint product) {
    int result = updateOffered(env) == OK || !infoIntent ? UPDATE_INVALID_STATE : UPDATE_OK;
    if (result == UPDATE_OK) {
        jclass uri = (*env)->FindClass(env, "android/net/Uri");
        jobject data = (*env)->CallStaticObjectMethod(env, uri, (*env)->GetStaticMethodID(env, uri, "parse",
                "(Ljava/lang/String;)Landroid/net/Uri;"), (*env)->NewStringUTF(env, offerUrl));
        (*env)->CallObjectMethod(env, infoIntent, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, infoIntent), "setData",
                "(Landroid/net/Uri;)Landroid/content/Intent;"), data);
        (*env)->CallVoidMethod(env, appContext, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, appContext), "startActivity",
                "(Landroid/content/Intent;)V"), infoIntent);
    }
    reply(env, &updateRows[OPEN_INFO_URL_END], product, result);
}

/* installs the offered version; once installed, nothing newer is offered */
void FN(doStartUpdate)(JNIEnv *env, jobject self, jint product) {
    int result = updateOffered(env) != OK ? UPDATE_OK : strcmp(offer, installed) ? UPDATE_INVALID_STATE : UPDATE_PERFORMED;
    if (result == UPDATE_OK) snprintf(installed, LEN, "%s", offer);
    reply(env, &updateRows[UPDATE_BEGIN], product, result);
}

/* ---- messaging: the device's identity (a key; its certificate "CERT <public id>") and the
   certificates the server issued (id -> key, so signatures and recipients can be checked) ---- */

#define SEED 14695981039346656037ULL
static unsigned long long identity, issuedKeys[MAX], nonce;
static int hasIdentity, issuedCount;
static char serverBackup[LEN];

static unsigned long long publicId(unsigned long long key) { return hash(key, "public", 6); }

/* the key of a certificate the server issued, by its public id */
static int issuedKey(unsigned long long id, unsigned long long *key) {
    for (int i = 0; i < issuedCount; i++) if (publicId(issuedKeys[i]) == id) return *key = issuedKeys[i], 1;
    return 0;
}

static jbyteArray newBytes(JNIEnv *env, const void *b, size_t n) {
    jbyteArray a = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) b);
    return a;
}

static jbyteArray textBytes(JNIEnv *env, const char *t) { return newBytes(env, t, strlen(t)); }

/* a copy of the array's bytes (free it), its length in *n */
static jbyte *copy(JNIEnv *env, jbyteArray a, jsize *n) {
    *n = a ? (*env)->GetArrayLength(env, a) : 0;
    jbyte *b = malloc(*n + 1);
    if (*n) (*env)->GetByteArrayRegion(env, a, 0, *n, b);
    b[*n] = 0;
    return b;
}

/* appends the bytes to the ByteArrayOutputStream */
static void out(JNIEnv *env, jobject stream, const void *b, size_t n) {
    jmethodID write = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, stream), "write", "([BII)V");
    (*env)->CallVoidMethod(env, stream, write, newBytes(env, b, n), 0, (jint) n);
}

static void certificate(char *c, unsigned long long id) { snprintf(c, LEN, "CERT %016llx", id); }

/* the identity under a password: "IDENT <key ^ h(password)> <public id>" */
static void protect(const char *password, char *blob) {
    snprintf(blob, LEN, "IDENT %016llx %016llx", identity ^ hash(SEED, password, strlen(password)), publicId(identity));
}

static int unprotect(const char *blob, const char *password, unsigned long long *key) {
    unsigned long long masked, id;
    if (sscanf(blob, "IDENT %16llx %16llx", &masked, &id) != 2) return INVALID_PARAMETER;
    *key = masked ^ hash(SEED, password, strlen(password));
    return publicId(*key) == id ? OK : INVALID_PASSWORD;
}

void FN(doRegisterMessaging)(JNIEnv *env, jobject self, jobjectArray callbacks) {
    keepRows(env, callbacks, messagingRows);
    callback(env, REGISTER_MESSAGING_END, OK);
}

/* the server certifies a new identity for the logged-in user; its request and the identity under the user's password come back */
void FN(doCreateIdentity)(JNIEnv *env, jobject self) {
    char request[LEN] = "", backup[LEN] = "";
    pthread_mutex_lock(&lock);
    int status = hasIdentity ? ALREADY_CREATED : sessionStatus();
    if (status == OK && issuedCount < MAX) {
        identity = hash(hash(users[session].key, &sessions, sizeof sessions), &issuedCount, sizeof issuedCount);
        issuedKeys[issuedCount++] = identity;
        hasIdentity = 1;
        snprintf(request, LEN, "CSR %016llx %s", publicId(identity), users[session].name);
        protect(users[session].password, backup);
    }
    pthread_mutex_unlock(&lock);
    reply(env, &messagingRows[CREATE_IDENTITY_END], status, status ? NULL : textBytes(env, request),
          status ? NULL : textBytes(env, backup));
}

void FN(doDeleteIdentity)(JNIEnv *env, jobject self) {
    int status = hasIdentity ? OK : NOT_AVAILABLE;
    hasIdentity = 0;
    reply(env, &messagingRows[DELETE_IDENTITY_END], status);
}

/* the identity under the password; StorageLocation SERVER also keeps it on the server */
void FN(doExportIdentity)(JNIEnv *env, jobject self, jint location, jbyteArray password) {
    char given[LEN], blob[LEN];
    bytesText(env, password, given);
    if (hasIdentity) protect(given, blob);
    if (hasIdentity && location == 1) snprintf(serverBackup, LEN, "%s", blob);
    reply(env, &messagingRows[EXPORT_IDENTITY_END], hasIdentity ? OK : NOT_AVAILABLE, hasIdentity ? textBytes(env, blob) : NULL);
}

/* an exported identity (from the server for StorageLocation SERVER) opened with its password */
void FN(doImport)(JNIEnv *env, jobject self, jint location, jbyteArray blob, jbyteArray password) {
    char given[LEN], text[LEN];
    unsigned long long key;
    bytesText(env, password, given);
    bytesText(env, blob, text);
    if (location == 1) snprintf(text, LEN, "%s", serverBackup);
    int status = unprotect(text, given, &key);
    if (status == OK && !issuedKey(publicId(key), &key)) status = UNKNOWN_CERTIFICATE;
    if (status == OK) identity = key, hasIdentity = 1;
    reply(env, &messagingRows[IMPORT_END], status);
}

void FN(doGetCertificates)(JNIEnv *env, jobject self) {
    char cert[LEN] = "";
    if (hasIdentity) certificate(cert, publicId(identity));
    reply(env, &messagingRows[GET_CERTIFICATES_END], hasIdentity ? OK : NOT_AVAILABLE, hasIdentity ? textBytes(env, cert) : NULL,
          hasIdentity ? textBytes(env, "CA stand-in server") : NULL, hasIdentity ? textBytes(env, "ROOT stand-in server") : NULL);
}

/* ---- message security on handles: signed "S<id><h(key,data)><data>", encrypted
   "E<n>{<id><content key ^ h(recipient key)>}*n<data ^ keystream>" ---- */

enum { MESSAGE = 1, MEDIA_DECRYPT, MEDIA_ENCRYPT, MEDIA_SIGN, MEDIA_VERIFY, ACCESS_TOKEN };
/* key: content or signing key (0 when not started); sum: of the stream so far; id, expected: signer and signature, or sum */
typedef struct { int kind; unsigned long long key, sum, id, expected; long pos; } Handle;
static Handle handles[MAX];

static jlong create(int kind) {
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < MAX && handles[i].kind) i++;
    if (i < MAX) memset(&handles[i], 0, sizeof handles[i]), handles[i].kind = kind;
    pthread_mutex_unlock(&lock);
    return i < MAX ? i + 1 : 0;
}

static Handle *handle(jlong h, int kind) { return h > 0 && h <= MAX && handles[h - 1].kind == kind ? &handles[h - 1] : NULL; }

static void destroy(jlong h, int kind) { if (handle(h, kind)) handle(h, kind)->kind = 0; }

static void keystream(unsigned long long key, long pos, jbyte *b, jsize n) {
    for (jsize i = 0; i < n; i++, pos++) {
        long block = pos / 8;
        b[i] ^= (jbyte) (hash(key, &block, sizeof block) >> (8 * (pos % 8)));
    }
}

static unsigned long long wrap(unsigned long long key) { return hash(key, "wrap", 4); }

/* the public id named by a certificate */
static int certificateId(JNIEnv *env, jbyteArray cert, unsigned long long *id) {
    char c[LEN];
    bytesText(env, cert, c);
    return sscanf(c, "CERT %16llx", id) == 1;
}

static int sign(jbyte *data, jsize n, jobject stream, JNIEnv *env) {
    if (!hasIdentity) return NOT_AVAILABLE;
    unsigned long long head[2] = {publicId(identity), hash(identity, data, n)};
    out(env, stream, "S", 1);
    out(env, stream, head, sizeof head);
    out(env, stream, data, n);
    return OK;
}

/* checks a signed message; the data and the signer's certificate go to the streams */
static int verify(JNIEnv *env, jbyte *m, jsize n, jobject data, jobject cert) {
    unsigned long long head[2], key;
    if (n < 1 + (jsize) sizeof head || m[0] != 'S') return INVALID_PARAMETER;
    memcpy(head, m + 1, sizeof head);
    if (!issuedKey(head[0], &key)) return UNKNOWN_CERTIFICATE;
    if (hash(key, m + 1 + sizeof head, n - 1 - sizeof head) != head[1]) return NEGATIVE;
    if (data) out(env, data, m + 1 + sizeof head, n - 1 - sizeof head);
    char c[LEN];
    certificate(c, head[0]);
    if (cert) out(env, cert, c, strlen(c));
    return OK;
}

jlong FN(createNewMessageSecurity)(JNIEnv *env, jobject self) { return create(MESSAGE); }

void FN(destroyMessageSecurity)(JNIEnv *env, jobject self, jlong h) { destroy(h, MESSAGE); }

jint FN(sign)(JNIEnv *env, jobject self, jlong h, jbyteArray plain, jobject stream) {
    jsize n;
    jbyte *data = copy(env, plain, &n);
    int status = handle(h, MESSAGE) ? sign(data, n, stream, env) : INVALID_PARAMETER;
    free(data);
    return status;
}

jint FN(verify)(JNIEnv *env, jobject self, jlong h, jbyteArray message, jobject data, jobject cert) {
    jsize n;
    jbyte *m = copy(env, message, &n);
    int status = handle(h, MESSAGE) ? verify(env, m, n, data, cert) : INVALID_PARAMETER;
    free(m);
    return status;
}

/* to each recipient's certificate (none: to the device's own identity) */
jint FN(encrypt)(JNIEnv *env, jobject self, jlong h, jbyteArray clear, jobjectArray recipients, jobject stream) {
    jsize n, count = recipients ? (*env)->GetArrayLength(env, recipients) : 1;
    unsigned long long ids[MAX], keys[MAX], contentKey;
    if (!handle(h, MESSAGE) || count < 1 || count >= MAX) return INVALID_PARAMETER;
    if (!recipients && !hasIdentity) return NOT_AVAILABLE;
    for (jsize i = 0; i < count; i++) {
        if (!recipients) ids[i] = publicId(identity);
        else if (!certificateId(env, (*env)->GetObjectArrayElement(env, recipients, i), &ids[i])) return INVALID_PARAMETER;
        if (!issuedKey(ids[i], &keys[i])) return UNKNOWN_CERTIFICATE;
    }
    jbyte *data = copy(env, clear, &n), c = (jbyte) count;
    contentKey = hash(hash(SEED, data, n), &nonce, sizeof nonce), nonce++;
    out(env, stream, "E", 1);
    out(env, stream, &c, 1);
    for (jsize i = 0; i < count; i++) {
        unsigned long long entry[2] = {ids[i], contentKey ^ wrap(keys[i])};
        out(env, stream, entry, sizeof entry);
    }
    keystream(contentKey, 0, data, n);
    out(env, stream, data, n);
    free(data);
    return OK;
}

/* opens a message encrypted to the device's identity: its content key and where the data starts */
static int openMessage(jbyte *m, jsize n, unsigned long long *contentKey, jsize *start) {
    if (!hasIdentity) return NOT_AVAILABLE;
    if (n < 2 || m[0] != 'E' || n < 2 + m[1] * 16) return INVALID_PARAMETER;
    for (int i = 0; i < m[1]; i++) {
        unsigned long long entry[2];
        memcpy(entry, m + 2 + 16 * i, sizeof entry);
        if (entry[0] == publicId(identity)) return *contentKey = entry[1] ^ wrap(identity), *start = 2 + m[1] * 16, OK;
    }
    return ACCESS_DENIED;
}

jint FN(decrypt)(JNIEnv *env, jobject self, jlong h, jbyteArray message, jobject stream) {
    jsize n, start;
    unsigned long long key;
    jbyte *m = copy(env, message, &n);
    int status = handle(h, MESSAGE) ? openMessage(m, n, &key, &start) : INVALID_PARAMETER;
    if (status == OK) keystream(key, 0, m + start, n - start), out(env, stream, m + start, n - start);
    free(m);
    return status;
}

/* ---- media: streams under a content key; the encrypting side ends with an encrypted message
   "MEDIA <key> <h(clear stream)>" to the device's identity, which, decrypted, starts the decrypting side ---- */

jlong FN(createNewMediaEncrypt)(JNIEnv *env, jobject self) { return create(MEDIA_ENCRYPT); }
jlong FN(createNewMediaDecrypt)(JNIEnv *env, jobject self) { return create(MEDIA_DECRYPT); }
jlong FN(createNewMediaSign)(JNIEnv *env, jobject self) { return create(MEDIA_SIGN); }
jlong FN(createNewMediaVerify)(JNIEnv *env, jobject self) { return create(MEDIA_VERIFY); }
void FN(destroyMediaEncrypt)(JNIEnv *env, jobject self, jlong h) { destroy(h, MEDIA_ENCRYPT); }
void FN(destroyMediaDecrypt)(JNIEnv *env, jobject self, jlong h) { destroy(h, MEDIA_DECRYPT); }
void FN(destroyMediaSign)(JNIEnv *env, jobject self, jlong h) { destroy(h, MEDIA_SIGN); }
void FN(destroyMediaVerify)(JNIEnv *env, jobject self, jlong h) { destroy(h, MEDIA_VERIFY); }

jint FN(initMediaEncrypt)(JNIEnv *env, jobject self, jlong h) {
    Handle *m = handle(h, MEDIA_ENCRYPT);
    if (!m) return INVALID_PARAMETER;
    if (!hasIdentity) return NOT_AVAILABLE;
    m->key = hash(identity, &nonce, sizeof nonce), nonce++, m->sum = SEED, m->pos = 0;
    return OK;
}

/* each block: encrypted at its place in the stream; the clear stream is summed */
static int update(JNIEnv *env, Handle *m, jbyteArray block, jobject stream, int encrypting) {
    jsize n;
    if (!m || !m->key) return INVALID_STATE;
    jbyte *b = copy(env, block, &n);
    if (encrypting) m->sum = hash(m->sum, b, n);
    keystream(m->key, m->pos, b, n);
    if (!encrypting) m->sum = hash(m->sum, b, n);
    m->pos += n;
    out(env, stream, b, n);
    free(b);
    return OK;
}

jint FN(updateMediaEncrypt)(JNIEnv *env, jobject self, jlong h, jbyteArray block, jobject stream) {
    return update(env, handle(h, MEDIA_ENCRYPT), block, stream, 1);
}

jint FN(finalMediaEncrypt)(JNIEnv *env, jobject self, jlong h, jobject stream) {
    Handle *m = handle(h, MEDIA_ENCRYPT);
    char init[LEN];
    if (!m || !m->key) return INVALID_STATE;
    snprintf(init, LEN, "MEDIA %016llx %016llx", m->key, m->sum);
    unsigned long long entry[2] = {publicId(identity), m->key ^ wrap(identity)};
    keystream(m->key, 0, (jbyte *) init, strlen(init));
    out(env, stream, "E\1", 2);
    out(env, stream, entry, sizeof entry);
    out(env, stream, init, strlen(init));
    m->key = 0;
    return OK;
}

jint FN(initMediaDecrypt)(JNIEnv *env, jobject self, jlong h, jbyteArray init) {
    Handle *m = handle(h, MEDIA_DECRYPT);
    char text[LEN];
    bytesText(env, init, text);
    if (!m) return INVALID_PARAMETER;
    if (sscanf(text, "MEDIA %16llx %16llx", &m->key, &m->expected) != 2) return m->key = 0, INVALID_PARAMETER;
    m->sum = SEED, m->pos = 0;
    return OK;
}

jint FN(updateMediaDecrypt)(JNIEnv *env, jobject self, jlong h, jbyteArray block, jobject stream) {
    return update(env, handle(h, MEDIA_DECRYPT), block, stream, 0);
}

/* whether the whole stream came through unchanged */
jint FN(finalMediaDecrypt)(JNIEnv *env, jobject self, jlong h) {
    Handle *m = handle(h, MEDIA_DECRYPT);
    if (!m || !m->key) return INVALID_STATE;
    m->key = 0;
    return m->sum == m->expected ? OK : NEGATIVE;
}

jint FN(initMediaSign)(JNIEnv *env, jobject self, jlong h) {
    Handle *m = handle(h, MEDIA_SIGN);
    if (!m) return INVALID_PARAMETER;
    if (!hasIdentity) return NOT_AVAILABLE;
    m->key = identity, m->sum = SEED;
    return OK;
}

static int sum(JNIEnv *env, Handle *m, jbyteArray block) {
    jsize n;
    if (!m || !m->key) return INVALID_STATE;
    jbyte *b = copy(env, block, &n);
    m->sum = hash(m->sum, b, n);
    free(b);
    return OK;
}

jint FN(updateMediaSign)(JNIEnv *env, jobject self, jlong h, jbyteArray block) { return sum(env, handle(h, MEDIA_SIGN), block); }

/* the signature over the stream's sum: "S<id><h(key, sum)>" */
jint FN(finalMediaSign)(JNIEnv *env, jobject self, jlong h, jobject stream) {
    Handle *m = handle(h, MEDIA_SIGN);
    if (!m || !m->key) return INVALID_STATE;
    unsigned long long head[2] = {publicId(m->key), hash(m->key, &m->sum, sizeof m->sum)};
    out(env, stream, "S", 1);
    out(env, stream, head, sizeof head);
    m->key = 0;
    return OK;
}

jint FN(initMediaVerify)(JNIEnv *env, jobject self, jlong h, jbyteArray signature) {
    Handle *m = handle(h, MEDIA_VERIFY);
    jsize n;
    if (!m) return INVALID_PARAMETER;
    jbyte *s = copy(env, signature, &n);
    int status = n != 17 || s[0] != 'S' ? INVALID_PARAMETER : OK;
    if (status == OK) memcpy(&m->id, s + 1, 8), memcpy(&m->expected, s + 9, 8);
    if (status == OK && !issuedKey(m->id, &m->key)) status = UNKNOWN_CERTIFICATE, m->key = 0;
    m->sum = SEED;
    free(s);
    return status;
}

jint FN(updateMediaVerify)(JNIEnv *env, jobject self, jlong h, jbyteArray block) { return sum(env, handle(h, MEDIA_VERIFY), block); }

/* whether the signer signed this stream; its certificate goes to the stream */
jint FN(finalMediaVerify)(JNIEnv *env, jobject self, jlong h, jobject stream) {
    Handle *m = handle(h, MEDIA_VERIFY);
    char c[LEN];
    if (!m || !m->key) return INVALID_STATE;
    int status = hash(m->key, &m->sum, sizeof m->sum) == m->expected ? OK : NEGATIVE;
    certificate(c, m->id);
    if (status == OK) out(env, stream, c, strlen(c));
    m->key = 0;
    return status;
}

/* ---- access tokens: the request goes out signed by the device's identity; a token is good when it is the grant
   signed by a certificate the server issued ---- */

jlong FN(createNewAccessTokenSecurity)(JNIEnv *env, jobject self) { return create(ACCESS_TOKEN); }

void FN(destroyAccessTokenSecurity)(JNIEnv *env, jobject self, jlong h) { destroy(h, ACCESS_TOKEN); }

jint FN(generateAccessToken)(JNIEnv *env, jobject self, jlong h, jbyteArray request, jobject stream) {
    jsize n;
    jbyte *data = copy(env, request, &n);
    int status = handle(h, ACCESS_TOKEN) ? sign(data, n, stream, env) : INVALID_PARAMETER;
    free(data);
    return status;
}

jint FN(verifyAccessToken)(JNIEnv *env, jobject self, jlong h, jbyteArray grant, jbyteArray token) {
    jsize n, g;
    jbyte *t = copy(env, token, &n), *d = copy(env, grant, &g);
    int status = !handle(h, ACCESS_TOKEN) ? INVALID_PARAMETER : verify(env, t, n, NULL, NULL);
    if (status == OK && (n - 17 != g || memcmp(t + 17, d, g))) status = NEGATIVE;
    free(t), free(d);
    return status;
}

/* ---- PINs of the current user and the server connection ---- */

/* the user of the given id becomes the current one */
void FN(doSetUserId)(JNIEnv *env, jobject self, jstring userId) {
    char user[LEN];
    text(env, userId, user);
    pthread_mutex_lock(&lock);
    int status = findUser(user) < 0 ? INVALID_USER_ID : OK;
    if (status == OK) snprintf(current, LEN, "%s", user);
    pthread_mutex_unlock(&lock);
    callback(env, SET_USER_ID_END, status);
}

/* the server asks the logged-in user for its PIN: checked like a PIN change */
void FN(doPinRequired)(JNIEnv *env, jobject self, jint product, jint dialog, jcharArray pin) {
    char given[LEN];
    chars(env, pin, given);
    pthread_mutex_lock(&lock);
    int status = sessionStatus(), remaining = 0;
    if (status == OK) {
        User *u = &users[session];
        if (dialog != 0) status = USER_CANCEL;
        else if (strcmp(u->password, given)) status = --u->retries ? INVALID_PIN : LOCKED_USER;
        else u->retries = RETRIES;
        if (!u->retries) session = -1;
        remaining = u->retries;
    }
    pthread_mutex_unlock(&lock);
    callback(env, PIN_REQUIRED_END, product, status, remaining);
}

/* the code the server issued to the current user is its PUK: it sets a new PIN and unlocks the user */
void FN(doPinUnblock)(JNIEnv *env, jobject self, jcharArray puk, jcharArray newPin) {
    char code[LEN], pin[LEN], user[LEN];
    chars(env, puk, code);
    chars(env, newPin, pin);
    pthread_mutex_lock(&lock);
    snprintf(user, LEN, "%s", current);
    pthread_mutex_unlock(&lock);
    int good = issued(env, user, code);
    pthread_mutex_lock(&lock);
    int i = currentIndex(), status = i < 0 ? INVALID_USER_ID : !users[i].pukRetries ? LOCKED_USER : good ? OK : INVALID_PUK;
    if (status == INVALID_PUK && !--users[i].pukRetries) status = LOCKED_USER;
    if (status == OK) snprintf(users[i].password, LEN, "%s", pin), users[i].retries = users[i].pukRetries = RETRIES;
    int remaining = i < 0 ? 0 : users[i].pukRetries;
    pthread_mutex_unlock(&lock);
    callback(env, PIN_UNBLOCK_END, status, remaining);
}

/* the transport PIN given at activation is replaced by the user's own PIN, once */
void FN(doTransportPin)(JNIEnv *env, jobject self, jcharArray transportPin, jcharArray newPin) {
    char given[LEN], pin[LEN];
    chars(env, transportPin, given);
    chars(env, newPin, pin);
    pthread_mutex_lock(&lock);
    int i = currentIndex(), status = i < 0 ? INVALID_USER_ID : !users[i].transportPin[0] ? INVALID_STATE
                                 : strcmp(users[i].transportPin, given) ? INVALID_PIN : OK;
    if (status == OK) snprintf(users[i].password, LEN, "%s", pin), users[i].transportPin[0] = 0;
    pthread_mutex_unlock(&lock);
    callback(env, TRANSPORT_PIN_END, status);
}

/* the server (in this process) is reachable while the SDK is initialized */
void FN(doCheckServerReachable)(JNIEnv *env, jobject self) {
    callback(env, SERVER_CONNECTION, 1, initialized ? REACHABLE : NOT_REACHABLE);
}

/* ---- hardware device: reached through the BtBridge rows, handed over only when the certificate policy is not software ---- */

void FN(setBtDevice)(JNIEnv *env, jobject self, jobjectArray callbacks) { keepRows(env, callbacks, btRows); }

/* a failure the device's Java side met */
void FN(setBtDeviceAlert)(JNIEnv *env, jobject self, jint code) {
    if (inCallback) return;
    inCallback = 1;
    callback(env, ALERT, MIDENTITY, HARDWARE_DEVICE, code);
    inCallback = 0;
}

/* the names of the devices found, as an ArrayList<String> */
static void detect(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    jobjectArray found = btRows[BT_DETECT].mid ? (*env)->CallStaticObjectMethod(env, btRows[BT_DETECT].cls, btRows[BT_DETECT].mid) : NULL;
    jsize n = found ? (*env)->GetArrayLength(env, found) : 0;
    jmethodID add = (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z");
    for (jsize i = 0; i < n; i++) (*env)->CallBooleanMethod(env, list, add, (*env)->GetObjectArrayElement(env, found, i));
    callback(env, DETECT_HW_END, !btRows[BT_DETECT].mid ? NOT_AVAILABLE : !found ? INTERNAL_ERROR : n ? OK : DEVICE_NOT_FOUND, list);
}

/* a discovery waits for the adapter's broadcasts, which the app's main thread delivers: it runs on a thread of its own */
static void *detectWorker(void *arg) {
    JNIEnv *env;
    if ((*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL)) return NULL;
    detect(env);
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}

void FN(doDetectHwDevices)(JNIEnv *env, jobject self) {
    pthread_t t;
    if (!btRows[BT_DETECT].mid || pthread_create(&t, NULL, detectWorker, NULL)) detect(env);
    else pthread_detach(t);
}

void FN(doConnectHwDevice)(JNIEnv *env, jobject self, jstring name) {
    int status = !btRows[BT_CONNECT].mid ? NOT_AVAILABLE
               : (*env)->CallStaticIntMethod(env, btRows[BT_CONNECT].cls, btRows[BT_CONNECT].mid, name) ? DEVICE_NOT_FOUND : OK;
    if (status == OK) callback(env, DEVICE_CONNECTION, MIDENTITY, CONNECTED);
    callback(env, CONNECT_HW_END, status);
}

void FN(doDisconnectHwDevice)(JNIEnv *env, jobject self) {
    Row *r = &btRows[BT_CONNECTED];
    int connected = r->mid && (*env)->CallStaticBooleanMethod(env, r->cls, r->mid);
    if (btRows[BT_SHUTDOWN].mid) (*env)->CallStaticVoidMethod(env, btRows[BT_SHUTDOWN].cls, btRows[BT_SHUTDOWN].mid);
    if (connected) callback(env, DEVICE_CONNECTION, MIDENTITY, DISCONNECTED);
    callback(env, DISCONNECT_HW_END, btRows[BT_SHUTDOWN].mid ? OK : NOT_AVAILABLE);
}

/* ---- network: the local forward proxy of the web views and downloads, and the channel's HTTP transfers
   (plain HTTP; this stand-in speaks no TLS) ---- */

static int proxyPort, attached, knownCount;
static char knownHosts[MAX][LEN];

/* a TCP connection; timeout in seconds (0: none) */
static int dial(const char *host, int port, int timeout) {
    struct addrinfo hints = {0}, *res;
    char service[16];
    hints.ai_socktype = SOCK_STREAM;
    snprintf(service, sizeof service, "%d", port);
    if (getaddrinfo(host, service, &hints, &res)) return -1;
    int fd = socket(res->ai_family, SOCK_STREAM, 0);
    struct timeval tv = {timeout, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
    if (fd >= 0 && connect(fd, res->ai_addr, res->ai_addrlen)) close(fd), fd = -1;
    freeaddrinfo(res);
    return fd;
}

/* host and port of "scheme://host[:port]/path"; the path (or "") comes back */
static const char *hostOf(const char *url, char *host, int *port) {
    const char *start = strstr(url, "://");
    start = start ? start + 3 : url;
    size_t n = strcspn(start, ":/ ");
    snprintf(host, LEN, "%.*s", (int) (n < LEN ? n : LEN - 1), start);
    if (start[n] == ':') *port = atoi(start + n + 1);
    return start + strcspn(start, "/ ");
}

static void sendAll(int fd, const void *b, size_t n) {
    for (ssize_t k; n && (k = send(fd, b, n, MSG_NOSIGNAL)) > 0; n -= k) b = (const char *) b + k;
}

/* one client of the proxy: the origin named by its first request (absolute form, or CONNECT) gets the bytes both ways */
static void *relay(void *arg) {
    int client = (int) (long) arg, server = -1, port = 80;
    char head[8192], host[LEN];
    ssize_t n = recv(client, head, sizeof head - 1, 0);
    if (n > 0) {
        head[n] = 0;
        int tunnel = !strncmp(head, "CONNECT ", 8);
        char *uri = strchr(head, ' ');
        const char *path = uri ? hostOf(uri + 1, host, tunnel ? (port = 443, &port) : &port) : NULL;
        server = path ? dial(host, port, 30) : -1;
        if (server >= 0) {
            pthread_mutex_lock(&lock);
            int known = 0;
            for (int i = 0; i < knownCount; i++) known |= !strcmp(knownHosts[i], host);
            if (!known && knownCount < MAX) snprintf(knownHosts[knownCount++], LEN, "%s", host);
            pthread_mutex_unlock(&lock);
        }
        if (server >= 0 && tunnel) sendAll(client, "HTTP/1.1 200 Connection established\r\n\r\n", 39);
        else if (server >= 0) {
            sendAll(server, head, uri + 1 - head);
            if (*path != '/') sendAll(server, "/", 1);
            sendAll(server, path, head + n - path);
        } else sendAll(client, "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n", 67);
    }
    struct pollfd fds[2] = {{client, POLLIN, 0}, {server, POLLIN, 0}};
    while (server >= 0 && poll(fds, 2, -1) > 0) {
        int from = fds[0].revents ? 0 : 1;
        n = recv(fds[from].fd, head, sizeof head, 0);
        if (n <= 0) break;
        sendAll(fds[1 - from].fd, head, n);
    }
    if (server >= 0) close(server);
    close(client);
    return NULL;
}

static void *serve(void *arg) {
    for (;;) {
        int client = accept((int) (long) arg, NULL, NULL);
        pthread_t t;
        if (client >= 0 && !pthread_create(&t, NULL, relay, (void *) (long) client)) pthread_detach(t);
    }
    return NULL;
}

/* starts the proxy once, on 127.0.0.1; its port */
jint FN(nb_117)(JNIEnv *env, jobject self, jbyteArray trustedCerts) {
    pthread_mutex_lock(&lock);
    if (!proxyPort) {
        struct sockaddr_in a = {.sin_family = AF_INET, .sin_addr.s_addr = htonl(INADDR_LOOPBACK)};
        socklen_t len = sizeof a;
        int fd = socket(AF_INET, SOCK_STREAM, 0);
        pthread_t t;
        if (!bind(fd, (struct sockaddr *) &a, len) && !listen(fd, 16) && !getsockname(fd, (struct sockaddr *) &a, &len)
            && !pthread_create(&t, NULL, serve, (void *) (long) fd))
            proxyPort = ntohs(a.sin_port), pthread_detach(t);
    }
    pthread_mutex_unlock(&lock);
    return proxyPort;
}

/* whether the proxy has reached that host */
jboolean FN(nb_118)(JNIEnv *env, jobject self, jstring host) {
    char h[LEN];
    int known = 0;
    text(env, host, h);
    pthread_mutex_lock(&lock);
    for (int i = 0; i < knownCount; i++) known |= !strcmp(knownHosts[i], h);
    pthread_mutex_unlock(&lock);
    return known;
}

/* web views using the proxy */
void FN(nb_119)(JNIEnv *env, jobject self, jobject webView) { attached++; }
void FN(nb_120)(JNIEnv *env, jobject self, jobject webView) { attached--; }

/* the proxy dials each origin directly, so a changed system proxy needs nothing */
void FN(nb_122)(JNIEnv *env, jobject self) {}

/* the proxy terminates no TLS: it has no key */
jbyteArray FN(getProxyPublicKey)(JNIEnv *env, jobject self) { return NULL; }

/* per thread: the last response (headers "Name: value" one a line, body) and the socket of a running transfer */
typedef struct { jlong thread; char *headers, *body; size_t len; int fd, cancelled; } Transfer;
static Transfer transfers[MAX];

static Transfer *transferOf(jlong thread, int make) {
    Transfer *empty = NULL;
    for (int i = 0; i < MAX; i++) {
        if (transfers[i].thread == thread && (transfers[i].headers || transfers[i].fd)) return &transfers[i];
        if (!empty && !transfers[i].headers && !transfers[i].fd) empty = &transfers[i];
    }
    if (!make || !empty) return NULL;
    memset(empty, 0, sizeof *empty);
    empty->thread = thread;
    return empty;
}

/* the trusted certificates must be PEM */
jint FN(nb_111)(JNIEnv *env, jobject self, jlong thread, jbyteArray pem) {
    jsize n;
    jbyte *b = copy(env, pem, &n);
    int status = strstr((char *) b, "-----BEGIN CERTIFICATE-----") ? 0 : 1;
    free(b);
    return status;
}

/* one HTTP request (POST without body, or GET); 0 for 2xx, 1000 + the status otherwise, else the error code */
jint FN(nb_13a)(JNIEnv *env, jobject self, jlong thread, jbyteArray url, jint port, jint timeout, jboolean post,
                jobjectArray headers) {
    jsize n, count = headers ? (*env)->GetArrayLength(env, headers) : 0;
    char host[LEN], line[LEN * 4];
    jbyte *u = copy(env, url, &n);
    const char *path = hostOf((char *) u, host, &port);
    pthread_mutex_lock(&lock);
    int ready = initialized;
    Transfer *t = ready ? transferOf(thread, 1) : NULL;
    if (t) free(t->headers), free(t->body), t->headers = t->body = NULL, t->len = 0, t->cancelled = 0, t->fd = -1;
    pthread_mutex_unlock(&lock);
    if (!t || strncmp((char *) u, "http", 4)) return free(u), ready ? 106 : 2;
    if (!strncmp((char *) u, "https:", 6)) return free(u), 151;
    int fd = dial(host, port > 0 ? port : 80, timeout);
    t->fd = fd;
    if (fd < 0) return free(u), t->fd = 0, 106;
    snprintf(line, sizeof line, "%s %s HTTP/1.1\r\nHost: %s\r\nConnection: close\r\n%s", post ? "POST" : "GET",
             *path == '/' ? path : "/", host, post ? "Content-Length: 0\r\n" : "");
    sendAll(fd, line, strlen(line));
    for (jsize i = 0; i < count; i++) {
        jstring header = (*env)->GetObjectArrayElement(env, headers, i);
        const char *c = (*env)->GetStringUTFChars(env, header, NULL);
        sendAll(fd, c, strlen(c));
        sendAll(fd, "\r\n", 2);
        (*env)->ReleaseStringUTFChars(env, header, c);
    }
    sendAll(fd, "\r\n", 2);
    free(u);
    size_t size = 0, cap = 4096;
    char *r = malloc(cap);
    ssize_t k;
    while ((k = recv(fd, r + size, cap - size - 1, 0)) > 0)
        if ((size += k) + 1 == cap) r = realloc(r, cap *= 2);
    r[size] = 0;
    int timedOut = k < 0, status = 0;
    close(fd);
    char *end = strstr(r, "\r\n\r\n");
    if (end && sscanf(r, "HTTP/%*s %d", &status) == 1) {
        *end = 0;
        char *h = strstr(r, "\r\n"), *cl = strstr(h, "\r\nContent-Length:");
        t->len = size - (end + 4 - r);
        if (cl && (size_t) atol(cl + 17) < t->len) t->len = atol(cl + 17);
        t->body = malloc(t->len + 1);
        memcpy(t->body, end + 4, t->len);
        t->headers = strdup(h + 2);
        for (char *c = t->headers; (c = strstr(c, "\r\n")); ) *c = '\n', memmove(c + 1, c + 2, strlen(c + 2) + 1);
    }
    free(r);
    t->fd = 0;
    if (t->cancelled) return 142;
    if (!status) return timedOut ? 128 : 106;
    return status / 100 == 2 ? 0 : 1000 + status;
}

/* the last response's headers */
jobjectArray FN(nb_112)(JNIEnv *env, jobject self, jlong thread) {
    Transfer *t = transferOf(thread, 0);
    int n = 0;
    for (char *c = t && t->headers && *t->headers ? t->headers : NULL; c; c = strchr(c + 1, '\n')) n++;
    jobjectArray lines = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    char *c = n ? t->headers : NULL;
    for (int i = 0; i < n; i++) {
        char *next = strchr(c, '\n');
        if (next) *next = 0;
        (*env)->SetObjectArrayElement(env, lines, i, (*env)->NewStringUTF(env, c));
        if (next) *next = '\n', c = next + 1;
    }
    return lines;
}

/* the last response's body */
jbyteArray FN(nb_14)(JNIEnv *env, jobject self, jlong thread) {
    Transfer *t = transferOf(thread, 0);
    return t && t->body ? newBytes(env, t->body, t->len) : NULL;
}

/* cancels the running transfer */
void FN(nb_16a)(JNIEnv *env, jobject self, jlong thread) {
    Transfer *t = transferOf(thread, 0);
    if (t && t->fd > 0) t->cancelled = 1, shutdown(t->fd, SHUT_RDWR);
}

/* forgets the thread's connection */
void FN(nb_16b)(JNIEnv *env, jobject self, jlong thread) {
    Transfer *t = transferOf(thread, 0);
    if (t && t->fd <= 0) free(t->headers), free(t->body), memset(t, 0, sizeof *t);
}

/* ---- suspend and resume: the session waits while the app is away ---- */

static int suspended;

void FN(suspend)(JNIEnv *env, jobject self) { suspended = initialized; }

jint FN(resume)(JNIEnv *env, jobject self) {
    int status = !initialized ? UNINITIALIZED : suspended ? OK : NOT_SUSPENDED;
    suspended = 0;
    return status;
}

/* ---- the server node that holds the session: its slot, while one is open ---- */

jint FN(getSsmsNodeInformation)(JNIEnv *env, jobject self, jobject nodes) {
    char slot[16];
    pthread_mutex_lock(&lock);
    int open = session >= 0;
    snprintf(slot, sizeof slot, "%d", sessions);
    pthread_mutex_unlock(&lock);
    if (open) (*env)->CallBooleanMethod(env, nodes, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, nodes), "add",
                                        "(Ljava/lang/Object;)Z"), (*env)->NewStringUTF(env, slot));
    return open ? 0 : 1; /* AvailabilityStatus NO_ERROR, NOT_AVAILABLE */
}
