/*
 * Stand-in written for this app: the native library "motion-processor-interface" loaded by
 * com.tellalio.matlab.MotionProcessorInterface, which is not in the tree. It exports only the
 * native methods that class declares, and works out its results from its input:
 *  - steps: peaks of the acceleration magnitude (in g) above its slowly following mean, at least
 *    0.25 s apart;
 *  - every second of samples closes a window: its steps give the cadence (steps per minute), the
 *    stride (the user's stride lengths, or a share of the height while automatic stride is on),
 *    the speed and the cumulative distance, kept as one step counter detail; a window in which
 *    locations arrived takes its distance from them instead (great-circle length between
 *    successive fixes, less the strides counted since the fix before);
 *  - locations are kept as given; altitude rises of 2 m or more add to the elevation gain.
 * The window end returns the accelerometer rate it wants (50 Hz); other samples return 0.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define SAMPLE_RATE_HZ 50
#define WINDOW_SECONDS 1.0
#define MIN_STEP_INTERVAL 0.25
#define STEP_THRESHOLD_G 0.12
#define MEAN_FOLLOW 0.05
#define RUNNING_CADENCE 140.0
#define ELEVATION_BAND_M 2.0f
#define EARTH_RADIUS_M 6371000.0

typedef struct { jlong timestamp; float stepsPerMinute, speed, cumulativeDistance; } Detail;
typedef struct { jlong timestamp; double longitude, latitude; float horizontalAccuracy, altitude, verticalAccuracy, speed; } Location;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct {
    /* user */
    double heightInMeters;
    int isMale, useDefaultStride;
    double runningStride, walkingStride;
    /* step detection */
    int haveMean, havePrev;
    double mean, prevDynamic, prevPrevDynamic, prevTime, lastStepTime;
    double totalSteps;
    /* window */
    double windowStart;
    int windowStarted, windowSteps;
    float cumulativeDistance, lastSpeed;
    Detail *details;
    int detailCount, detailCapacity;
    /* locations */
    Location *locations;
    int locationCount, locationCapacity;
    int haveReferenceAltitude;
    float referenceAltitude, elevationGain;
    int windowHasLocations;
    double windowLocationMeters, strideMetersSinceFix;
    jboolean manualTracking;
} s;

static void *grow(void *array, int *capacity, size_t size)
{
    int newCapacity = *capacity ? *capacity * 2 : 256;
    void *bigger = realloc(array, newCapacity * size);
    if (bigger) *capacity = newCapacity;
    return bigger ? bigger : array;
}

static void resetState(void)
{
    free(s.details);
    free(s.locations);
    memset(&s, 0, sizeof(s));
    s.heightInMeters = 1.75;
    s.isMale = 1;
    s.lastStepTime = -1e9;
}

JNIEXPORT jstring JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeInit(JNIEnv *env, jclass cls, jstring defaultConfiguration)
{
    pthread_mutex_lock(&lock);
    resetState();
    pthread_mutex_unlock(&lock);
    /* the configuration in use; the given one is not read (the app passes null) */
    return (*env)->NewStringUTF(env, "sampleRateHz=50;windowSeconds=1.0;minStepIntervalSeconds=0.25;stepThresholdG=0.12");
}

JNIEXPORT void JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeSetUserData(JNIEnv *env, jclass cls, jdouble ageInYears, jboolean isMale, jdouble heightInMeters, jdouble weightInKilograms, jboolean isMetric, jboolean useDefaultStrideSetting, jdouble defaultRunningStrideLengthInMeters, jdouble defaultWalkingStrideLengthInMeters)
{
    pthread_mutex_lock(&lock);
    s.heightInMeters = heightInMeters;
    s.isMale = isMale;
    s.useDefaultStride = useDefaultStrideSetting;
    s.runningStride = defaultRunningStrideLengthInMeters;
    s.walkingStride = defaultWalkingStrideLengthInMeters;
    pthread_mutex_unlock(&lock);
}

static double strideFor(double stepsPerMinute)
{
    int running = stepsPerMinute >= RUNNING_CADENCE;
    if (s.useDefaultStride)
        return running ? s.runningStride : s.walkingStride;
    /* automatic: a share of the height, longer when running */
    return s.heightInMeters * (running ? 0.65 : (s.isMale ? 0.415 : 0.413));
}

static void closeWindow(double endTime)
{
    double seconds = endTime - s.windowStart;
    double stepsPerMinute = s.windowSteps * 60.0 / seconds;
    /* the fixes' distance holds the strides already counted since the fix before */
    double meters = s.windowHasLocations ? fmax(0, s.windowLocationMeters - s.strideMetersSinceFix)
            : s.windowSteps * strideFor(stepsPerMinute);
    Detail d;
    s.strideMetersSinceFix = s.windowHasLocations || !s.locationCount ? 0 : s.strideMetersSinceFix + meters;
    s.cumulativeDistance += (float) meters;
    s.lastSpeed = (float) (meters / seconds);
    d.timestamp = (jlong) llround(endTime * 1000.0);
    d.stepsPerMinute = (float) stepsPerMinute;
    d.speed = s.lastSpeed;
    d.cumulativeDistance = s.cumulativeDistance;
    if (s.detailCount == s.detailCapacity)
        s.details = grow(s.details, &s.detailCapacity, sizeof(Detail));
    if (s.detailCount < s.detailCapacity)
        s.details[s.detailCount++] = d;
    s.windowStart = endTime;
    s.windowSteps = 0;
    s.windowHasLocations = 0;
    s.windowLocationMeters = 0;
}

/* haversine distance in metres between two fixes */
static double metersBetween(const Location *a, const Location *b)
{
    double toRadians = M_PI / 180.0;
    double dLatitude = (b->latitude - a->latitude) * toRadians, dLongitude = (b->longitude - a->longitude) * toRadians;
    double h = sin(dLatitude / 2) * sin(dLatitude / 2)
            + cos(a->latitude * toRadians) * cos(b->latitude * toRadians) * sin(dLongitude / 2) * sin(dLongitude / 2);
    return 2 * EARTH_RADIUS_M * atan2(sqrt(h), sqrt(1 - h));
}

JNIEXPORT jint JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeAddInput(JNIEnv *env, jclass cls, jint type, jdouble timeInSeconds, jfloat x, jfloat y, jfloat z)
{
    jint desiredRate = 0;
    double magnitude, dynamic;
    if (type != 0)
        return 0;
    pthread_mutex_lock(&lock);
    magnitude = sqrt((double) x * x + (double) y * y + (double) z * z);
    if (!s.haveMean) {
        s.mean = magnitude;
        s.haveMean = 1;
    }
    s.mean += MEAN_FOLLOW * (magnitude - s.mean);
    dynamic = magnitude - s.mean;
    /* the previous sample is a step when it is a peak above the threshold */
    if (s.havePrev && s.prevDynamic > STEP_THRESHOLD_G && s.prevDynamic >= s.prevPrevDynamic && s.prevDynamic > dynamic
            && s.prevTime - s.lastStepTime >= MIN_STEP_INTERVAL) {
        s.lastStepTime = s.prevTime;
        s.totalSteps += 1;
        s.windowSteps++;
    }
    s.prevPrevDynamic = s.havePrev ? s.prevDynamic : dynamic;
    s.prevDynamic = dynamic;
    s.prevTime = timeInSeconds;
    s.havePrev = 1;
    if (!s.windowStarted) {
        s.windowStart = timeInSeconds;
        s.windowStarted = 1;
    } else if (timeInSeconds - s.windowStart >= WINDOW_SECONDS) {
        closeWindow(timeInSeconds);
        desiredRate = SAMPLE_RATE_HZ;
    }
    pthread_mutex_unlock(&lock);
    return desiredRate;
}

JNIEXPORT jint JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeStepCounterDetailDataCount(JNIEnv *env, jclass cls)
{
    return s.detailCount;
}

/* details are never dropped, so the first one kept is always index 0 */
JNIEXPORT jint JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeStepCounterDetailDataIndexOffset(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetStepCounterDetailDataAtEffectiveIndex(JNIEnv *env, jclass cls, jint index, jlong firstTimeInMilliseconds, jfloat cumulativeDistanceOffset)
{
    Detail d;
    jclass detailClass;
    jmethodID constructor;
    pthread_mutex_lock(&lock);
    if (index < 0 || index >= s.detailCount) {
        pthread_mutex_unlock(&lock);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException"), "no step counter detail at this index");
        return NULL;
    }
    d = s.details[index];
    pthread_mutex_unlock(&lock);
    detailClass = (*env)->FindClass(env, "com/tellalio/matlab/MotionProcessorStepCounterDetail");
    if (!detailClass) return NULL;
    constructor = (*env)->GetMethodID(env, detailClass, "<init>", "(JFFF)V");
    if (!constructor) return NULL;
    return (*env)->NewObject(env, detailClass, constructor, firstTimeInMilliseconds + d.timestamp,
            d.stepsPerMinute, d.speed, d.cumulativeDistance - cumulativeDistanceOffset);
}

/* finer fixes while the user is moving, coarse ones while still */
JNIEXPORT jfloat JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetGPSDesiredAccuracy(JNIEnv *env, jclass cls)
{
    return s.lastSpeed > 0 ? 10.0f : 50.0f;
}

JNIEXPORT jboolean JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetGPSManualTracking(JNIEnv *env, jclass cls)
{
    return s.manualTracking;
}

JNIEXPORT void JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeSetGPSManualTracking(JNIEnv *env, jclass cls, jboolean manual)
{
    s.manualTracking = manual;
}

JNIEXPORT jint JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeLocationDataCount(JNIEnv *env, jclass cls)
{
    return s.locationCount;
}

/* locations are never dropped either */
JNIEXPORT jint JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeLocationDataIndexOffset(JNIEnv *env, jclass cls)
{
    return 0;
}

JNIEXPORT jobject JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetLocationDataAtEffectiveIndex(JNIEnv *env, jclass cls, jint index)
{
    Location l;
    jclass locationClass;
    jmethodID constructor;
    pthread_mutex_lock(&lock);
    if (index < 0 || index >= s.locationCount) {
        pthread_mutex_unlock(&lock);
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException"), "no location at this index");
        return NULL;
    }
    l = s.locations[index];
    pthread_mutex_unlock(&lock);
    locationClass = (*env)->FindClass(env, "com/tellalio/matlab/MotionProcessorLocation");
    if (!locationClass) return NULL;
    constructor = (*env)->GetMethodID(env, locationClass, "<init>", "(JDDFFFF)V");
    if (!constructor) return NULL;
    return (*env)->NewObject(env, locationClass, constructor, l.timestamp, l.longitude, l.latitude,
            l.horizontalAccuracy, l.altitude, l.verticalAccuracy, l.speed);
}

JNIEXPORT void JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeAddLocation(JNIEnv *env, jclass cls, jlong timestampInMilliseconds, jdouble longitude, jdouble latitude, jfloat horizontalAccuracy, jfloat altitude, jfloat verticalAccuracy, jfloat speed)
{
    Location l = { timestampInMilliseconds, longitude, latitude, horizontalAccuracy, altitude, verticalAccuracy, speed };
    pthread_mutex_lock(&lock);
    if (s.locationCount > 0)
        s.windowLocationMeters += metersBetween(&s.locations[s.locationCount - 1], &l);
    s.windowHasLocations = 1;
    if (s.locationCount == s.locationCapacity)
        s.locations = grow(s.locations, &s.locationCapacity, sizeof(Location));
    if (s.locationCount < s.locationCapacity)
        s.locations[s.locationCount++] = l;
    /* the app passes altitude 0 when a fix has none */
    if (altitude != 0.0f) {
        if (!s.haveReferenceAltitude) {
            s.referenceAltitude = altitude;
            s.haveReferenceAltitude = 1;
        } else if (altitude - s.referenceAltitude >= ELEVATION_BAND_M) {
            s.elevationGain += altitude - s.referenceAltitude;
            s.referenceAltitude = altitude;
        } else if (s.referenceAltitude - altitude >= ELEVATION_BAND_M) {
            s.referenceAltitude = altitude;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jdouble JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetTotalSteps(JNIEnv *env, jclass cls, jdouble totalStepsOffset)
{
    return s.totalSteps - totalStepsOffset;
}

JNIEXPORT jfloat JNICALL Java_com_tellalio_matlab_MotionProcessorInterface_nativeGetCumulativeElevationGain(JNIEnv *env, jclass cls, jfloat cumulativeElevationGainOffset)
{
    return s.elevationGain - cumulativeElevationGainOffset;
}
