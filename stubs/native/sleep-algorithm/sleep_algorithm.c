/*
 * Stand-in written for this app: the native library "sleep-algorithm" that
 * com.tellalio.android.sleeptime.jni.Interface.load() loads, which is not in the tree. It exports
 * the native methods of com.tellalio.android.sleeptime.algorithm.AlgorithmInterface as
 * SleepTimeHandler calls them (init, addSample, getDataPoints and the two saved states), and works
 * out its results from the accelerometer samples (in g, timestamps in milliseconds):
 *  - movement intensity: the mean length of the change of the acceleration vector between
 *    samples, one data point per minute (timestamp of the minute's start, intensity);
 *  - result bits of addSample: 0x01 / 0x02 when the phone turns upright (portrait) / lies flat,
 *    0x04 (wake-up wanted) when a minute closes whose intensity is at least 0.4 of the largest so
 *    far (light sleep), 0x08 (snooze) on three jolts of more than 0.8 g within 1.5 s.
 * An all-zero sample (the app's stand-in for a silent sensor) only moves time on.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stddef.h>
#include <stdlib.h>
#include <string.h>

#define WINDOW_MS 60000LL
#define LIGHT_SHARE 0.4
#define ORIENTATION_G 0.7
#define JOLT_G 0.8
#define JOLTS_FOR_SNOOZE 3
#define JOLT_SPAN_MS 1500LL
#define STATE_VERSION 1
#define MAX_POINTS (24 * 60 * 2)

typedef struct {
    int version;
    int haveLast;
    float lastX, lastY, lastZ;
    int orientation; /* -1 unknown, 0 flat, 1 upright */
    int jolts;
    long long firstJoltTime;
} MotionDetector;

typedef struct { long long timestamp; double value; } Point;

typedef struct {
    int version;
    int windowStarted;
    long long windowStart;
    double windowSum;
    int windowCount;
    double maxValue;
    int pointCount;
    Point points[MAX_POINTS];
} SleepTime;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static MotionDetector md;
static SleepTime st;

static void resetState(void)
{
    memset(&md, 0, sizeof(md));
    md.version = STATE_VERSION;
    md.orientation = -1;
    memset(&st, 0, sizeof(st));
    st.version = STATE_VERSION;
}

JNIEXPORT void JNICALL Java_com_tellalio_android_sleeptime_algorithm_AlgorithmInterface_init(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    resetState();
    pthread_mutex_unlock(&lock);
}

static int closeWindows(long long timestamp)
{
    int bits = 0;
    while (timestamp - st.windowStart >= WINDOW_MS) {
        double value = st.windowCount > 0 ? st.windowSum / st.windowCount : 0.0;
        if (st.pointCount < MAX_POINTS) {
            st.points[st.pointCount].timestamp = st.windowStart;
            st.points[st.pointCount].value = value;
            st.pointCount++;
        }
        if (value > st.maxValue)
            st.maxValue = value;
        if (st.maxValue > 0 && value >= LIGHT_SHARE * st.maxValue)
            bits |= 0x04;
        else
            bits &= ~0x04;
        st.windowStart += WINDOW_MS;
        st.windowSum = 0;
        st.windowCount = 0;
    }
    return bits;
}

JNIEXPORT jint JNICALL Java_com_tellalio_android_sleeptime_algorithm_AlgorithmInterface_addSample(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z, jlong timestamp)
{
    int bits = 0;
    pthread_mutex_lock(&lock);
    if (!st.windowStarted) {
        st.windowStart = timestamp;
        st.windowStarted = 1;
    }
    bits |= closeWindows(timestamp);
    if (x != 0.0f || y != 0.0f || z != 0.0f) {
        double magnitude = sqrt((double) x * x + (double) y * y + (double) z * z);
        int orientation = md.orientation;
        if (md.haveLast) {
            double dx = x - md.lastX, dy = y - md.lastY, dz = z - md.lastZ;
            st.windowSum += sqrt(dx * dx + dy * dy + dz * dz);
            st.windowCount++;
        }
        md.lastX = x;
        md.lastY = y;
        md.lastZ = z;
        md.haveLast = 1;

        if (fabs(y) >= ORIENTATION_G * magnitude)
            orientation = 1;
        else if (fabs(z) >= ORIENTATION_G * magnitude)
            orientation = 0;
        if (orientation != md.orientation) {
            md.orientation = orientation;
            bits |= orientation == 1 ? 0x01 : 0x02;
        }

        if (fabs(magnitude - 1.0) > JOLT_G) {
            if (md.jolts == 0 || timestamp - md.firstJoltTime > JOLT_SPAN_MS) {
                md.jolts = 0;
                md.firstJoltTime = timestamp;
            }
            if (++md.jolts >= JOLTS_FOR_SNOOZE) {
                bits |= 0x08;
                md.jolts = 0;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    return bits;
}

JNIEXPORT jobjectArray JNICALL Java_com_tellalio_android_sleeptime_algorithm_AlgorithmInterface_getDataPoints(JNIEnv *env, jobject self)
{
    jclass pointClass = (*env)->FindClass(env, "com/tellalio/android/sleeptime/algorithm/SleepTimeDataPoint");
    jmethodID constructor;
    jobjectArray result;
    int i, count;
    Point *copy;
    if (!pointClass) return NULL;
    constructor = (*env)->GetMethodID(env, pointClass, "<init>", "(JD)V");
    if (!constructor) return NULL;
    pthread_mutex_lock(&lock);
    count = st.pointCount;
    copy = malloc(sizeof(Point) * (count ? count : 1));
    if (copy) memcpy(copy, st.points, sizeof(Point) * count);
    pthread_mutex_unlock(&lock);
    if (!copy) return NULL;
    result = (*env)->NewObjectArray(env, count, pointClass, NULL);
    for (i = 0; result && i < count; i++) {
        jobject point = (*env)->NewObject(env, pointClass, constructor, (jlong) copy[i].timestamp, copy[i].value);
        if (!point) break;
        (*env)->SetObjectArrayElement(env, result, i, point);
        (*env)->DeleteLocalRef(env, point);
    }
    free(copy);
    return result;
}

/* The states are the structs' bytes; the sleep state is cut after its last point. */
static jbyteArray toBytes(JNIEnv *env, const void *data, jsize size)
{
    jbyteArray bytes = (*env)->NewByteArray(env, size);
    if (bytes) (*env)->SetByteArrayRegion(env, bytes, 0, size, (const jbyte *) data);
    return bytes;
}

JNIEXPORT jbyteArray JNICALL Java_com_tellalio_android_sleeptime_algorithm_AlgorithmInterface_getMotionDetectorState(JNIEnv *env, jobject self)
{
    MotionDetector copy;
    pthread_mutex_lock(&lock);
    copy = md;
    pthread_mutex_unlock(&lock);
    return toBytes(env, &copy, sizeof(copy));
}

JNIEXPORT void JNICALL Java_com_tellalio_android_sleeptime_algorithm_AlgorithmInterface_setMotionDetectorState(JNIEnv *env, jobject self, jbyteArray state)
{
    MotionDetector restored;
    if (!state || (*env)->GetArrayLength(env, state) != (jsize) sizeof(restored))
        return;
    (*env)->GetByteArrayRegion(env, state, 0, sizeof(restored), (jbyte *) &restored);
    if (restored.version != STATE_VERSION)
        return;
    pthread_mutex_lock(&lock);
    md = restored;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jbyteArray JNICALL Java_com_tellalio_android_sleeptime_algorithm_AlgorithmInterface_getSleepTimeState(JNIEnv *env, jobject self)
{
    jbyteArray bytes;
    pthread_mutex_lock(&lock);
    bytes = toBytes(env, &st, (jsize) (offsetof(SleepTime, points) + st.pointCount * sizeof(Point)));
    pthread_mutex_unlock(&lock);
    return bytes;
}

JNIEXPORT void JNICALL Java_com_tellalio_android_sleeptime_algorithm_AlgorithmInterface_setSleepTimeState(JNIEnv *env, jobject self, jbyteArray state)
{
    SleepTime *restored;
    jsize size = state ? (*env)->GetArrayLength(env, state) : 0;
    if (size < (jsize) offsetof(SleepTime, points) || size > (jsize) sizeof(SleepTime))
        return;
    restored = calloc(1, sizeof(SleepTime));
    if (!restored) return;
    (*env)->GetByteArrayRegion(env, state, 0, size, (jbyte *) restored);
    if (restored->version == STATE_VERSION && restored->pointCount >= 0 && restored->pointCount <= MAX_POINTS
            && size == (jsize) (offsetof(SleepTime, points) + restored->pointCount * sizeof(Point))) {
        pthread_mutex_lock(&lock);
        st = *restored;
        pthread_mutex_unlock(&lock);
    }
    free(restored);
}
