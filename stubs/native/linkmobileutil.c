/*
 * Stand-in for liblinkmobileutil: the JNI library that com.belritra.linkutil.LinkMobileUtil loads.
 * JNI_OnLoad registers the natives that the app calls. MP3 encoding (libmp3lame) and the mp3 check
 * are done here; every other call is handed to a static method of the same name and signature in
 * com.belritra.linkutil.engine.LinkEngine, which does the work on its own threads.
 */
#include <jni.h>
#include <lame/lame.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define S "Ljava/lang/String;"
#define MAX_CODERS 64

static jclass g_engine, g_util;
static jmethodID g_get, g_progress;

static jmethodID mid(JNIEnv *env, const char *name, const char *sig) {
    return (*env)->GetStaticMethodID(env, g_engine, name, sig);
}

/* forwarding of the calls that the Java engine does */
static jint n_downloadFile(JNIEnv *e, jobject o, jstring a, jstring b, jstring c, jboolean d, jint f, jint g) {
    return (*e)->CallStaticIntMethod(e, g_engine, mid(e, "downloadFile", "(" S S S "ZII)I"), a, b, c, d, f, g);
}
static void n_setHightSpeedDownload(JNIEnv *e, jobject o, jint a, jboolean b) {
    (*e)->CallStaticVoidMethod(e, g_engine, mid(e, "setHightSpeedDownload", "(IZ)V"), a, b);
}
#define TASK_OP(NAME) static void n_##NAME(JNIEnv *e, jobject o, jint a) { \
    (*e)->CallStaticVoidMethod(e, g_engine, mid(e, #NAME, "(I)V"), a); }
TASK_OP(stopDownload)
TASK_OP(pauseDownload)
TASK_OP(goonDownload)
TASK_OP(cancelDownoad)
static void n_deletefile(JNIEnv *e, jobject o, jstring a) {
    (*e)->CallStaticVoidMethod(e, g_engine, mid(e, "deletefile", "(" S ")V"), a);
}
#define FILE_OP(NAME) static void n_##NAME(JNIEnv *e, jobject o, jstring a, jstring b) { \
    (*e)->CallStaticVoidMethod(e, g_engine, mid(e, #NAME, "(" S S ")V"), a, b); }
FILE_OP(renamefile)
FILE_OP(movedir)
FILE_OP(movefile)
#define REQUEST(NAME) static jint n_##NAME(JNIEnv *e, jobject o, jstring a, jstring b) { \
    return (*e)->CallStaticIntMethod(e, g_engine, mid(e, #NAME, "(" S S ")I"), a, b); }
REQUEST(requestFromRemoteWwebServer)
REQUEST(parseRemoteUrl)
REQUEST(search)
static jint n_performRemoteUrl(JNIEnv *e, jobject o, jstring a, jstring b, jboolean c) {
    return (*e)->CallStaticIntMethod(e, g_engine, mid(e, "performRemoteUrl", "(" S S "Z)I"), a, b, c);
}
static void n_saveAssociateHistory(JNIEnv *e, jobject o, jstring a) {
    (*e)->CallStaticVoidMethod(e, g_engine, mid(e, "saveAssociateHistory", "(" S ")V"), a);
}
static jboolean n_isSearchlistUrl(JNIEnv *e, jobject o, jstring a) {
    return (*e)->CallStaticBooleanMethod(e, g_engine, mid(e, "isSearchlistUrl", "(" S ")Z"), a);
}

/* MP3: one coder per callback id, as LinkAudioConvert passes its callback id to every call */
typedef struct {
    int used, id, channels, percent;
    lame_global_flags *lame;
    FILE *out;
    long srcSize;
} Coder;
static Coder g_coders[MAX_CODERS];
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;

static Coder *find_coder(int id) {
    for (int i = 0; i < MAX_CODERS; i++)
        if (g_coders[i].used && g_coders[i].id == id) return &g_coders[i];
    return NULL;
}

static void report_progress(JNIEnv *e, int id, int percent) {
    jobject util = (*e)->CallStaticObjectMethod(e, g_util, g_get);
    if (util) (*e)->CallVoidMethod(e, util, g_progress, id, percent);
}

/* The output is the input's path with its extension replaced by ".mp3" (".mp3" appended when the
 * input already ends so). Returns the id, or -1 when no coder could be opened. */
static jint n_beginLameMp3Coder(JNIEnv *e, jobject o, jint id, jstring file, jint rate, jint channels,
                                jint quality, jint duration) {
    const char *src = (*e)->GetStringUTFChars(e, file, NULL);
    size_t len = strlen(src);
    char *dst = malloc(len + 5);
    strcpy(dst, src);
    char *dot = strrchr(dst, '.'), *slash = strrchr(dst, '/');
    if (dot && (!slash || dot > slash) && strcmp(dot, ".mp3") != 0) *dot = 0;
    strcat(dst, ".mp3");
    struct stat st;
    long srcSize = stat(src, &st) == 0 ? (long) st.st_size : 0;
    (*e)->ReleaseStringUTFChars(e, file, src);
    jint ret = -1;
    pthread_mutex_lock(&g_lock);
    Coder *c = find_coder(id);
    for (int i = 0; !c && i < MAX_CODERS; i++)
        if (!g_coders[i].used) c = &g_coders[i];
    if (c && !c->used && channels >= 1 && channels <= 2 && rate > 0) {
        lame_global_flags *l = lame_init();
        lame_set_in_samplerate(l, rate);
        lame_set_num_channels(l, channels);
        lame_set_mode(l, channels == 1 ? MONO : JOINT_STEREO);
        lame_set_brate(l, quality >= 32 && quality <= 320 ? quality : 128);
        FILE *out = fopen(dst, "w+b");
        if (out && lame_init_params(l) >= 0) {
            *c = (Coder) {1, id, channels, -1, l, out, srcSize};
            ret = id;
        } else {
            if (out) fclose(out);
            lame_close(l);
        }
    }
    pthread_mutex_unlock(&g_lock);
    free(dst);
    return ret;
}

/* pcm holds size bytes of 16-bit little-endian interleaved samples; readSoFar is how many bytes of
 * the source have been read, for the progress. Returns the mp3 bytes written, or -1. */
static jint n_encodeMp3FromPcmdata(JNIEnv *e, jobject o, jint id, jbyteArray pcm, jint size, jint readSoFar) {
    pthread_mutex_lock(&g_lock);
    Coder *c = find_coder(id);
    jint written = -1, percent = -1;
    if (c && pcm) {
        jsize avail = (*e)->GetArrayLength(e, pcm);
        if (size > avail) size = avail;
        int frames = size / (2 * c->channels);
        jbyte *data = (*e)->GetByteArrayElements(e, pcm, NULL);
        short *samples = malloc(frames * c->channels * sizeof(short));
        for (int i = 0; i < frames * c->channels; i++)
            samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        (*e)->ReleaseByteArrayElements(e, pcm, data, JNI_ABORT);
        int cap = frames * 5 / 4 + 7200;
        unsigned char *mp3 = malloc(cap);
        int n = c->channels == 2 ? lame_encode_buffer_interleaved(c->lame, samples, frames, mp3, cap)
                                 : lame_encode_buffer(c->lame, samples, NULL, frames, mp3, cap);
        if (n >= 0) written = (jint) fwrite(mp3, 1, n, c->out);
        free(samples);
        free(mp3);
        if (c->srcSize > 0) {
            int p = (int) (100.0 * readSoFar / c->srcSize);
            if (p > 99) p = 99;
            if (p != c->percent) percent = c->percent = p;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (percent >= 0) report_progress(e, id, percent);
    return written;
}

static void n_closeLameMp3Coder(JNIEnv *e, jobject o, jint id) {
    pthread_mutex_lock(&g_lock);
    Coder *c = find_coder(id);
    int closed = 0;
    if (c) {
        unsigned char mp3[7200];
        int n = lame_encode_flush(c->lame, mp3, sizeof mp3);
        if (n > 0) fwrite(mp3, 1, n, c->out);
        lame_mp3_tags_fid(c->lame, c->out);
        fclose(c->out);
        lame_close(c->lame);
        c->used = 0;
        closed = 1;
    }
    pthread_mutex_unlock(&g_lock);
    if (closed) report_progress(e, id, 100);
}

/* 1 when the file starts (after an ID3v2 tag, if any) with an MPEG audio Layer III frame header */
static jint n_isMp3File(JNIEnv *e, jobject o, jstring name) {
    const char *path = (*e)->GetStringUTFChars(e, name, NULL);
    FILE *f = fopen(path, "rb");
    (*e)->ReleaseStringUTFChars(e, name, path);
    if (!f) return 0;
    unsigned char h[10];
    long skip = 0;
    if (fread(h, 1, 10, f) == 10 && memcmp(h, "ID3", 3) == 0)
        skip = 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f));
    int ok = fseek(f, skip, SEEK_SET) == 0 && fread(h, 1, 4, f) == 4
             && h[0] == 0xff && (h[1] & 0xe0) == 0xe0  /* frame sync */
             && (h[1] & 0x18) != 0x08                  /* MPEG version not reserved */
             && (h[1] & 0x06) == 0x02                  /* layer III */
             && (h[2] & 0xf0) != 0xf0 && (h[2] & 0x0c) != 0x0c; /* bitrate, sample rate valid */
    fclose(f);
    return ok ? 1 : 0;
}

/* This engine parses with its own code and has no downloaded parser to update: nothing to do. */
static void n_checkYoutubedlUpdate(JNIEnv *e, jobject o, jstring apkPath) {
}

static JNINativeMethod g_methods[] = {
    {"setHightSpeedDownload", "(IZ)V", n_setHightSpeedDownload},
    {"downloadFile", "(" S S S "ZII)I", n_downloadFile},
    {"stopDownload", "(I)V", n_stopDownload},
    {"pauseDownload", "(I)V", n_pauseDownload},
    {"goonDownload", "(I)V", n_goonDownload},
    {"cancelDownoad", "(I)V", n_cancelDownoad},
    {"deletefile", "(" S ")V", n_deletefile},
    {"renamefile", "(" S S ")V", n_renamefile},
    {"movedir", "(" S S ")V", n_movedir},
    {"movefile", "(" S S ")V", n_movefile},
    {"requestFromRemoteWwebServer", "(" S S ")I", n_requestFromRemoteWwebServer},
    {"performRemoteUrl", "(" S S "Z)I", n_performRemoteUrl},
    {"parseRemoteUrl", "(" S S ")I", n_parseRemoteUrl},
    {"search", "(" S S ")I", n_search},
    {"saveAssociateHistory", "(" S ")V", n_saveAssociateHistory},
    {"isSearchlistUrl", "(" S ")Z", n_isSearchlistUrl},
    {"beginLameMp3Coder", "(I" S "IIII)I", n_beginLameMp3Coder},
    {"encodeMp3FromPcmdata", "(I[BII)I", n_encodeMp3FromPcmdata},
    {"closeLameMp3Coder", "(I)V", n_closeLameMp3Coder},
    {"isMp3File", "(" S ")I", n_isMp3File},
    {"checkYoutubedlUpdate", "(" S ")V", n_checkYoutubedlUpdate},
};

/* FindClass here uses the class loader of LinkMobileUtil, the class that loads this library. */
JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *e;
    if ((*vm)->GetEnv(vm, (void **) &e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jclass util = (*e)->FindClass(e, "com/belritra/linkutil/LinkMobileUtil");
    jclass engine = (*e)->FindClass(e, "com/belritra/linkutil/engine/LinkEngine");
    if (!util || !engine) return JNI_ERR;
    g_util = (*e)->NewGlobalRef(e, util);
    g_engine = (*e)->NewGlobalRef(e, engine);
    g_get = (*e)->GetStaticMethodID(e, util, "get", "()Lcom/belritra/linkutil/LinkMobileUtil;");
    g_progress = (*e)->GetMethodID(e, util, "onMp3ConvertProgress", "(II)V");
    if (!g_get || !g_progress) return JNI_ERR;
    if ((*e)->RegisterNatives(e, util, g_methods, sizeof g_methods / sizeof g_methods[0]) != 0) return JNI_ERR;
    return JNI_VERSION_1_6;
}
