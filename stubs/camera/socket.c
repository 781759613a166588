/*
 * Stand-in for libsocket.so, the phone-side library that talks to the Wi-Fi camera. The camera is
 * a device and is not rebuilt: here it is a folder of JPEG frames named by the Java system
 * property camera.frames, and it is there when that folder holds at least one .jpg. No network is
 * used. The stream hands out those frames in name order, the recorder writes a real MJPEG AVI,
 * and the settings commands act on this camera's own state, kept for the run.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>

static volatile int streaming;
static unsigned next_frame;

static pthread_mutex_t rec_lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *rec;
static int video_width, video_height, video_fps;
static int audio_channels, audio_rate, audio_bits;
static unsigned *frame_sizes, frame_count, frame_capacity, largest_frame;

static char wifi_name[33] = "cvw-camera";
static char wifi_password[64];
static const int modes[][3] = {{640, 480, 15}, {320, 240, 30}};
static const int mode_count = sizeof modes / sizeof modes[0];
static int current_mode;
static int socket_open;

/* ---- the camera: the folder of frames ---- */

static int frames_dir(JNIEnv *env, char *dir, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring)(*env)->CallStaticObjectMethod(
        env, system, get, (*env)->NewStringUTF(env, "camera.frames"));
    if (value == NULL) return 0;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(dir, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return 1;
}

static int is_jpeg(const struct dirent *entry) {
    size_t n = strlen(entry->d_name);
    return n > 4 && strcasecmp(entry->d_name + n - 4, ".jpg") == 0;
}

/* The frames' names in order; their count is 0 when there is no camera. */
static int list_frames(JNIEnv *env, char *dir, size_t size, struct dirent ***names) {
    *names = NULL;
    if (!frames_dir(env, dir, size)) return 0;
    int n = scandir(dir, names, is_jpeg, alphasort);
    return n < 0 ? 0 : n;
}

static void free_frames(struct dirent **names, int n) {
    for (int i = 0; i < n; i++) free(names[i]);
    free(names);
}

static int camera_there(JNIEnv *env) {
    char dir[4096];
    struct dirent **names;
    int n = list_frames(env, dir, sizeof dir, &names);
    free_frames(names, n);
    return n > 0;
}

/* ---- the stream ---- */

JNIEXPORT void JNICALL Java_com_solrilia_newdemo_device_Wifi_HttpStart(JNIEnv *env, jobject self) {
    streaming = 1;
}

JNIEXPORT void JNICALL Java_com_solrilia_newdemo_device_Wifi_HttpStop(JNIEnv *env, jobject self) {
    streaming = 0;
}

/* The next frame's bytes, after one frame interval; empty while there is no stream or camera. */
JNIEXPORT jbyteArray JNICALL Java_com_solrilia_newdemo_device_Wifi_GetImage(JNIEnv *env, jobject self) {
    usleep(1000000 / 15);
    char dir[4096], path[8192];
    struct dirent **names;
    char *data = NULL;
    long length = 0;
    int n = streaming ? list_frames(env, dir, sizeof dir, &names) : 0;
    if (n > 0) {
        snprintf(path, sizeof path, "%s/%s", dir, names[next_frame++ % n]->d_name);
        free_frames(names, n);
        FILE *f = fopen(path, "rb");
        if (f != NULL) {
            fseek(f, 0, SEEK_END);
            length = ftell(f);
            rewind(f);
            data = malloc(length > 0 ? length : 1);
            length = fread(data, 1, length, f);
            fclose(f);
        }
    }
    jbyteArray frame = (*env)->NewByteArray(env, length);
    if (length > 0) (*env)->SetByteArrayRegion(env, frame, 0, length, (jbyte *)data);
    free(data);
    return frame;
}

/* ---- the recorder: one MJPEG video stream in an AVI file ---- */

static void put32(unsigned v) {
    unsigned char b[4] = {v, v >> 8, v >> 16, v >> 24};
    fwrite(b, 1, 4, rec);
}

static void put16(unsigned v) {
    unsigned char b[2] = {v, v >> 8};
    fwrite(b, 1, 2, rec);
}

static void tag(const char *fourcc) {
    fwrite(fourcc, 1, 4, rec);
}

/* RIFF, hdrl (avih, strl with strh and strf) and the movi list's head: 224 bytes. The RIFF size
 * counts the movi list and the index (index_size bytes, with its own head) that follow. */
static void write_headers(unsigned movi_size, unsigned index_size) {
    fseek(rec, 0, SEEK_SET);
    tag("RIFF"); put32(4 + 8 + 192 + 8 + movi_size + index_size); tag("AVI ");
    tag("LIST"); put32(192); tag("hdrl");
    tag("avih"); put32(56);
    put32(video_fps > 0 ? 1000000 / video_fps : 0);
    put32(largest_frame * video_fps);
    put32(0);
    put32(0x10); /* AVIF_HASINDEX */
    put32(frame_count); put32(0); put32(1); put32(largest_frame);
    put32(video_width); put32(video_height);
    put32(0); put32(0); put32(0); put32(0);
    tag("LIST"); put32(116); tag("strl");
    tag("strh"); put32(56);
    tag("vids"); tag("MJPG"); put32(0); put16(0); put16(0); put32(0);
    put32(1); put32(video_fps); put32(0); put32(frame_count);
    put32(largest_frame); put32(0xFFFFFFFF); put32(0);
    put16(0); put16(0); put16(video_width); put16(video_height);
    tag("strf"); put32(40);
    put32(40); put32(video_width); put32(video_height); put16(1); put16(24);
    tag("MJPG"); put32(video_width * video_height * 3);
    put32(0); put32(0); put32(0); put32(0);
    tag("LIST"); put32(movi_size); tag("movi");
}

JNIEXPORT void JNICALL Java_com_solrilia_newdemo_device_Wifi_SetVideoParam(JNIEnv *env, jobject self,
                                                                         jint width, jint height, jint fps) {
    video_width = width;
    video_height = height;
    video_fps = fps;
}

JNIEXPORT void JNICALL Java_com_solrilia_newdemo_device_Wifi_SetAudioParam(JNIEnv *env, jobject self,
                                                                         jint channels, jint rate, jint bits) {
    audio_channels = channels;
    audio_rate = rate;
    audio_bits = bits;
}

JNIEXPORT void JNICALL Java_com_solrilia_newdemo_device_Wifi_StartRec(JNIEnv *env, jobject self, jstring path) {
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&rec_lock);
    if (rec == NULL) {
        rec = fopen(name, "wb");
        frame_count = largest_frame = 0;
        if (rec != NULL) write_headers(4, 0);
    }
    pthread_mutex_unlock(&rec_lock);
    (*env)->ReleaseStringUTFChars(env, path, name);
}

JNIEXPORT void JNICALL Java_com_solrilia_newdemo_device_Wifi_InsertData(JNIEnv *env, jobject self,
                                                                      jbyteArray data, jint length) {
    pthread_mutex_lock(&rec_lock);
    if (rec != NULL) {
        if (frame_count == frame_capacity) {
            frame_capacity = frame_capacity ? frame_capacity * 2 : 64;
            frame_sizes = realloc(frame_sizes, frame_capacity * sizeof *frame_sizes);
        }
        frame_sizes[frame_count++] = length;
        if ((unsigned)length > largest_frame) largest_frame = length;
        jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
        tag("00dc");
        put32(length);
        fwrite(bytes, 1, length, rec);
        if (length % 2) fputc(0, rec);
        (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    }
    pthread_mutex_unlock(&rec_lock);
}

/* Ends the recording: the index, then the headers with the final counts. */
JNIEXPORT void JNICALL Java_com_solrilia_newdemo_device_Wifi_Stop(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&rec_lock);
    if (rec != NULL) {
        unsigned offset = 4;
        tag("idx1");
        put32(16 * frame_count);
        for (unsigned i = 0; i < frame_count; i++) {
            tag("00dc");
            put32(0x10); /* AVIIF_KEYFRAME */
            put32(offset);
            put32(frame_sizes[i]);
            offset += 8 + frame_sizes[i] + frame_sizes[i] % 2;
        }
        write_headers(offset, 8 + 16 * frame_count);
        fclose(rec);
        rec = NULL;
    }
    pthread_mutex_unlock(&rec_lock);
}

/* ---- the camera's settings: commands go through the socket that initSocket opens ---- */

JNIEXPORT jint JNICALL Java_com_solrilia_newdemo_device_Socket_initSocket(JNIEnv *env, jobject self) {
    return socket_open = camera_there(env);
}

JNIEXPORT jint JNICALL Java_com_solrilia_newdemo_device_Socket_closeSocket(JNIEnv *env, jobject self) {
    socket_open = 0;
    return 0;
}

static int connected(JNIEnv *env) {
    return socket_open && camera_there(env);
}

/* Copies a value of min to max bytes into setting; 1 when the camera is connected and takes it. */
static jint set_text(JNIEnv *env, jstring value, size_t min, size_t max, char *setting) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    size_t n = strlen(chars);
    int taken = connected(env) && n >= min && n <= max;
    if (taken) strcpy(setting, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return taken;
}

JNIEXPORT jint JNICALL Java_com_solrilia_newdemo_device_Socket_sendChangeName(JNIEnv *env, jobject self, jstring name) {
    return set_text(env, name, 1, 32, wifi_name);
}

JNIEXPORT jint JNICALL Java_com_solrilia_newdemo_device_Socket_sendChangePassword(JNIEnv *env, jobject self,
                                                                               jstring password) {
    return set_text(env, password, 8, 63, wifi_password);
}

JNIEXPORT jint JNICALL Java_com_solrilia_newdemo_device_Socket_sendClearPassword(JNIEnv *env, jobject self) {
    if (!connected(env)) return 0;
    wifi_password[0] = 0;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_solrilia_newdemo_device_Socket_sendReboot(JNIEnv *env, jobject self) {
    return connected(env);
}

JNIEXPORT jint JNICALL Java_com_solrilia_newdemo_device_Socket_sendChangeResolution(JNIEnv *env, jobject self,
                                                                                 jint width, jint height) {
    if (!connected(env)) return 0;
    for (int i = 0; i < mode_count; i++) {
        if (modes[i][0] == width && modes[i][1] == height) {
            current_mode = i;
            return 1;
        }
    }
    return 0;
}

/* A count byte, then for each mode: width low, width high, height low, height high, frame rate. */
JNIEXPORT jbyteArray JNICALL Java_com_solrilia_newdemo_device_Socket_getResolution(JNIEnv *env, jobject self) {
    if (!connected(env)) return NULL;
    jbyte reply[1 + 5 * mode_count];
    reply[0] = mode_count;
    for (int i = 0; i < mode_count; i++) {
        reply[1 + i * 5] = modes[i][0] & 0xFF;
        reply[2 + i * 5] = modes[i][0] >> 8;
        reply[3 + i * 5] = modes[i][1] & 0xFF;
        reply[4 + i * 5] = modes[i][1] >> 8;
        reply[5 + i * 5] = modes[i][2];
    }
    jbyteArray out = (*env)->NewByteArray(env, sizeof reply);
    (*env)->SetByteArrayRegion(env, out, 0, sizeof reply, reply);
    return out;
}
