/*
 * libmp3recorder: the MP3 encoder behind com.briretix.mp3recorder.MP3Recorder. It drives the
 * system's LAME library (libmp3lame, loaded at run time): mono 16-bit PCM in, constant-bitrate
 * MPEG-1 Layer III frames out. One encoder at a time; init returns 0 on success.
 */
#include <jni.h>
#include <dlfcn.h>
#include <stdlib.h>

typedef void *lame_t;

static void *library;
static lame_t encoder;
static lame_t (*l_init)(void);
static int (*l_set_in_samplerate)(lame_t, int);
static int (*l_set_out_samplerate)(lame_t, int);
static int (*l_set_num_channels)(lame_t, int);
static int (*l_set_mode)(lame_t, int);
static int (*l_set_brate)(lame_t, int);
static int (*l_set_bwrite_vbr_tag)(lame_t, int);
static int (*l_init_params)(lame_t);
static int (*l_encode)(lame_t, const short *, const short *, int, unsigned char *, int);
static int (*l_flush)(lame_t, unsigned char *, int);
static int (*l_close)(lame_t);

static int load_lame(void) {
    if (library) {
        return 1;
    }
    void *lib = dlopen("libmp3lame.so.0", RTLD_NOW);
    if (!lib) {
        return 0;
    }
    l_init = dlsym(lib, "lame_init");
    l_set_in_samplerate = dlsym(lib, "lame_set_in_samplerate");
    l_set_out_samplerate = dlsym(lib, "lame_set_out_samplerate");
    l_set_num_channels = dlsym(lib, "lame_set_num_channels");
    l_set_mode = dlsym(lib, "lame_set_mode");
    l_set_brate = dlsym(lib, "lame_set_brate");
    l_set_bwrite_vbr_tag = dlsym(lib, "lame_set_bWriteVbrTag");
    l_init_params = dlsym(lib, "lame_init_params");
    l_encode = dlsym(lib, "lame_encode_buffer");
    l_flush = dlsym(lib, "lame_encode_flush");
    l_close = dlsym(lib, "lame_close");
    if (!l_init || !l_set_in_samplerate || !l_set_out_samplerate || !l_set_num_channels || !l_set_mode
            || !l_set_brate || !l_set_bwrite_vbr_tag || !l_init_params || !l_encode || !l_flush || !l_close) {
        dlclose(lib);
        return 0;
    }
    library = lib;
    return 1;
}

JNIEXPORT jint JNICALL
Java_com_briretix_mp3recorder_MP3Recorder_nativeInit(JNIEnv *env, jclass clazz, jint sampleRate, jint bitrateKbps) {
    if (!load_lame()) {
        return -1;
    }
    if (encoder) {
        l_close(encoder);
    }
    encoder = l_init();
    if (!encoder) {
        return -2;
    }
    l_set_in_samplerate(encoder, sampleRate);
    l_set_out_samplerate(encoder, sampleRate);
    l_set_num_channels(encoder, 1);
    l_set_mode(encoder, 3); /* MONO */
    l_set_brate(encoder, bitrateKbps);
    l_set_bwrite_vbr_tag(encoder, 0);
    return l_init_params(encoder) < 0 ? -3 : 0;
}

JNIEXPORT jint JNICALL
Java_com_briretix_mp3recorder_MP3Recorder_nativeEncode(JNIEnv *env, jclass clazz, jshortArray pcm, jint samples,
        jbyteArray mp3) {
    if (!encoder) {
        return -1;
    }
    jshort *in = (*env)->GetShortArrayElements(env, pcm, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int written = l_encode(encoder, in, in, samples, (unsigned char *) out, (*env)->GetArrayLength(env, mp3));
    (*env)->ReleaseShortArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    return written;
}

JNIEXPORT jint JNICALL
Java_com_briretix_mp3recorder_MP3Recorder_nativeFlush(JNIEnv *env, jclass clazz, jbyteArray mp3) {
    if (!encoder) {
        return 0;
    }
    jbyte *out = (*env)->GetByteArrayElements(env, mp3, NULL);
    int written = l_flush(encoder, (unsigned char *) out, (*env)->GetArrayLength(env, mp3));
    (*env)->ReleaseByteArrayElements(env, mp3, out, 0);
    l_close(encoder);
    encoder = NULL;
    return written;
}
