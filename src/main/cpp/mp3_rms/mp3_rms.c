/*
 * libmp3_rms: the average loudness of an MP3 file for Mp3RecorderPlugin.averageRms. The file is
 * decoded to 16-bit PCM with the system's libmpg123 (loaded at run time), the RMS of each block of
 * 1152 samples (one MPEG-1 Layer III frame) is taken on the scale 0..1, and the blocks' mean is
 * returned as a java.lang.Double; null when the library or the file can't be read or holds no
 * sound.
 */
#include <jni.h>
#include <dlfcn.h>
#include <math.h>
#include <stddef.h>

#define MPG123_ENC_SIGNED_16 0xd0
#define MPG123_DONE (-12)
#define MPG123_NEW_FORMAT (-11)
#define MPG123_OK 0
#define BLOCK 1152

typedef struct mpg123_handle_struct mpg123_handle;

static void *library;
static int (*m_init)(void);
static mpg123_handle *(*m_new)(const char *, int *);
static int (*m_format_none)(mpg123_handle *);
static int (*m_format)(mpg123_handle *, long, int, int);
static int (*m_open)(mpg123_handle *, const char *);
static int (*m_read)(mpg123_handle *, void *, size_t, size_t *);
static int (*m_close)(mpg123_handle *);
static void (*m_delete)(mpg123_handle *);

static int load_mpg123(void) {
    if (library) {
        return 1;
    }
    void *lib = dlopen("libmpg123.so.0", RTLD_NOW);
    if (!lib) {
        return 0;
    }
    m_init = dlsym(lib, "mpg123_init");
    m_new = dlsym(lib, "mpg123_new");
    m_format_none = dlsym(lib, "mpg123_format_none");
    m_format = dlsym(lib, "mpg123_format");
    m_open = dlsym(lib, "mpg123_open");
    m_read = dlsym(lib, "mpg123_read");
    m_close = dlsym(lib, "mpg123_close");
    m_delete = dlsym(lib, "mpg123_delete");
    if (!m_init || !m_new || !m_format_none || !m_format || !m_open || !m_read || !m_close || !m_delete) {
        dlclose(lib);
        return 0;
    }
    m_init();
    library = lib;
    return 1;
}

static const long RATES[] = {8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000};

/* Returns the mean block RMS, or -1 when nothing could be decoded. */
static double average_rms(const char *path) {
    int error = 0;
    mpg123_handle *handle = m_new(NULL, &error);
    if (!handle) {
        return -1;
    }
    m_format_none(handle);
    for (size_t i = 0; i < sizeof(RATES) / sizeof(RATES[0]); i++) {
        m_format(handle, RATES[i], 1 | 2, MPG123_ENC_SIGNED_16);
    }
    if (m_open(handle, path) != MPG123_OK) {
        m_delete(handle);
        return -1;
    }
    short buffer[BLOCK];
    double blocks_sum = 0, square_sum = 0;
    long blocks = 0, in_block = 0;
    for (;;) {
        size_t done = 0;
        int status = m_read(handle, buffer, sizeof(buffer), &done);
        for (size_t i = 0; i < done / sizeof(short); i++) {
            double sample = buffer[i] / 32768.0;
            square_sum += sample * sample;
            if (++in_block == BLOCK) {
                blocks_sum += sqrt(square_sum / BLOCK);
                blocks++;
                square_sum = 0;
                in_block = 0;
            }
        }
        if (status != MPG123_OK && status != MPG123_NEW_FORMAT) {
            break;
        }
    }
    if (in_block > 0) {
        blocks_sum += sqrt(square_sum / in_block);
        blocks++;
    }
    m_close(handle);
    m_delete(handle);
    return blocks > 0 ? blocks_sum / blocks : -1;
}

JNIEXPORT jobject JNICALL
Java_cn_briretix_mp3_1recorder_Mp3RecorderPlugin_nativeAverageRms(JNIEnv *env, jclass clazz, jstring jpath) {
    if (jpath == NULL || !load_mpg123()) {
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    double rms = average_rms(path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (rms < 0) {
        return NULL;
    }
    jclass doubleClass = (*env)->FindClass(env, "java/lang/Double");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, doubleClass, "valueOf", "(D)Ljava/lang/Double;");
    return (*env)->CallStaticObjectMethod(env, doubleClass, valueOf, rms);
}
