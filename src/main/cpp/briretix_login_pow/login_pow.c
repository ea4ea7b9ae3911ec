/*
 * The login proof-of-work solver behind cn.briretix.yxt.login.pow.NativeSha256Pow.nativeSolve:
 * tries the decimal answers 0, 1, 2, ... until SHA-256 over the UTF-8 bytes of nonce + answer
 * starts with `difficulty` zero bits, and returns a NativePowResult (status, answer, hash in
 * lowercase hex, attempts, durationMs, errorMessage). Status 0 is success; 1 a bad argument.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "sha256.h"

#define STATUS_OK 0
#define STATUS_BAD_ARGUMENT 1
#define MAX_DIFFICULTY 64
#define ANSWER_DIGITS 24

static double now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1000000.0;
}

static int leading_zero_bits(const uint8_t hash[32]) {
    int bits = 0;
    for (int i = 0; i < 32; i++) {
        if (hash[i] == 0) {
            bits += 8;
            continue;
        }
        for (uint8_t mask = 0x80; mask != 0 && (hash[i] & mask) == 0; mask >>= 1) {
            bits++;
        }
        break;
    }
    return bits;
}

/* The UTF-8 bytes of a Java string (UTF-16, surrogate pairs joined); the caller frees them. */
static uint8_t *utf8_of(JNIEnv *env, jstring text, size_t *length) {
    jsize count = (*env)->GetStringLength(env, text);
    const jchar *chars = (*env)->GetStringChars(env, text, NULL);
    uint8_t *out = malloc((size_t) count * 3 + ANSWER_DIGITS + 1);
    size_t n = 0;
    for (jsize i = 0; i < count; i++) {
        uint32_t c = chars[i];
        if (c >= 0xD800 && c < 0xDC00 && i + 1 < count && chars[i + 1] >= 0xDC00 && chars[i + 1] < 0xE000) {
            c = 0x10000 + ((c - 0xD800) << 10) + (chars[++i] - 0xDC00);
        }
        if (c < 0x80) {
            out[n++] = (uint8_t) c;
        } else if (c < 0x800) {
            out[n++] = (uint8_t) (0xC0 | c >> 6);
            out[n++] = (uint8_t) (0x80 | (c & 0x3F));
        } else if (c < 0x10000) {
            out[n++] = (uint8_t) (0xE0 | c >> 12);
            out[n++] = (uint8_t) (0x80 | ((c >> 6) & 0x3F));
            out[n++] = (uint8_t) (0x80 | (c & 0x3F));
        } else {
            out[n++] = (uint8_t) (0xF0 | c >> 18);
            out[n++] = (uint8_t) (0x80 | ((c >> 12) & 0x3F));
            out[n++] = (uint8_t) (0x80 | ((c >> 6) & 0x3F));
            out[n++] = (uint8_t) (0x80 | (c & 0x3F));
        }
    }
    (*env)->ReleaseStringChars(env, text, chars);
    *length = n;
    return out;
}

static jobject make_result(JNIEnv *env, jint status, const char *answer, const char *hash,
                           jlong attempts, jdouble durationMs, const char *errorMessage) {
    jclass type = (*env)->FindClass(env, "cn/briretix/yxt/login/pow/NativePowResult");
    if (type == NULL) {
        return NULL;
    }
    jmethodID init = (*env)->GetMethodID(env, type, "<init>",
                                         "(ILjava/lang/String;Ljava/lang/String;JDLjava/lang/String;)V");
    if (init == NULL) {
        return NULL;
    }
    return (*env)->NewObject(env, type, init, status, (*env)->NewStringUTF(env, answer),
                             (*env)->NewStringUTF(env, hash), attempts, durationMs,
                             (*env)->NewStringUTF(env, errorMessage));
}

JNIEXPORT jobject JNICALL
Java_cn_briretix_yxt_login_pow_NativeSha256Pow_nativeSolve(JNIEnv *env, jclass owner, jstring nonce,
                                                          jint difficulty) {
    (void) owner;
    double start = now_ms();
    if (nonce == NULL || difficulty < 0 || difficulty > MAX_DIFFICULTY) {
        return make_result(env, STATUS_BAD_ARGUMENT, "", "", 0, 0, "bad nonce or difficulty");
    }
    size_t prefix;
    uint8_t *message = utf8_of(env, nonce, &prefix);
    uint8_t hash[32];
    char answer[ANSWER_DIGITS + 1];
    unsigned long long attempts = 0;
    for (unsigned long long candidate = 0;; candidate++) {
        int digits = snprintf(answer, sizeof(answer), "%llu", candidate);
        memcpy(message + prefix, answer, (size_t) digits);
        sha256(message, prefix + (size_t) digits, hash);
        attempts++;
        if (leading_zero_bits(hash) >= difficulty) {
            break;
        }
    }
    free(message);
    char hex[65];
    for (int i = 0; i < 32; i++) {
        snprintf(hex + i * 2, 3, "%02x", hash[i]);
    }
    return make_result(env, STATUS_OK, answer, hex, (jlong) attempts, now_ms() - start, "");
}
