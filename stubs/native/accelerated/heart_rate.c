/*
 * Stand-in written for this app: the native library "accelerated" loaded by
 * com.tellalio.android.heartrate2020.HeartRateNative, which is not in the tree. It exports only
 * the external funs that class declares, and works from the camera frames it is given
 * (timestamps in milliseconds):
 *  - each frame's mean red, green and blue (from its YUV planes) is kept; the finger state is 2
 *    when the picture is mostly red and bright (a lit fingertip), 1 when it is dark (lens covered,
 *    torch wanted), else 0; a held finger simulation counts as 2;
 *  - heart rate: the dominant period of the red brightness since the finger came on (last 10 s),
 *    found by autocorrelation over 40-200 bpm after taking out a 1 s moving mean; the quality is
 *    the correlation at that period; beats (peaks of the same signal) give the HRV figures;
 *  - session events: startRequested on startSession, start when the finger comes on, update each
 *    second of signal, end when the autostop duration is reached, canceled on stopSession;
 *    fetchSessionEvents drains them and registered callbacks get each one as it happens;
 *  - the signal container: frames, motion samples and finger simulation marks are written to the
 *    temp file given to initSystem; signalContainerData returns them as JSON with the metadata.
 * SessionEvent is built through its constructor (event: Int, state: SignalProcessorState?).
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define RING 8192
#define ANALYSIS_SECONDS 10.0
#define MIN_SIGNAL_SECONDS 3.0
#define MAX_EVENTS 256
#define MAX_CALLBACKS 8
#define MAX_STRINGS 64

enum { EV_START_REQUESTED = 12, EV_START = 30, EV_END = 40, EV_CANCELED = 41, EV_UPDATE = 50 };

typedef struct { double t; float r, g, b; } Frame;

typedef struct {
    double signalQuality, heartrate, duration;
    int totalFrames, fingerDetected;
    double sdsd, rmssd, bpm, hrvDuration;
    int cnt;
    double *waveform;
    int waveformLength;
} State;

typedef struct { int event, hasState; State state; } Event;

typedef struct { Event items[4]; int n; } Raised;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static struct {
    char tempPath[4096];
    FILE *container;
    Frame frames[RING];
    int frameCount; /* total since reset; the ring keeps the last RING */
    int active, fingerOn, simulatedFinger, sessionFrames, lastUpdateSecond;
    double autostop, fingerStart;
    Event events[MAX_EVENTS];
    int eventCount;
    char *metadata;
    char *keys[MAX_STRINGS], *values[MAX_STRINGS];
    int stringCount;
} s;

static jobject callbacks[MAX_CALLBACKS];
static int callbackCount;

static const Frame *frameAt(int i) { return &s.frames[i % RING]; }

static void freeState(State *state) { free(state->waveform); state->waveform = NULL; }

static void clearEvents(void)
{
    int i;
    for (i = 0; i < s.eventCount; i++) freeState(&s.events[i].state);
    s.eventCount = 0;
}

static void clearStrings(void)
{
    int i;
    for (i = 0; i < s.stringCount; i++) { free(s.keys[i]); free(s.values[i]); }
    s.stringCount = 0;
    free(s.metadata);
    s.metadata = NULL;
}

static void openContainer(const char *mode)
{
    if (s.container) fclose(s.container);
    s.container = s.tempPath[0] ? fopen(s.tempPath, mode) : NULL;
}

static void record(const char *format, ...)
{
    va_list args;
    if (!s.container) return;
    va_start(args, format);
    vfprintf(s.container, format, args);
    va_end(args);
}

static void resetState(void)
{
    clearEvents();
    clearStrings();
    s.frameCount = s.active = s.fingerOn = s.simulatedFinger = s.sessionFrames = s.lastUpdateSecond = 0;
    s.autostop = s.fingerStart = 0;
    openContainer("w+");
}

/* ---- analysis ---- */

static void analyse(State *out)
{
    int first = s.frameCount > RING ? s.frameCount - RING : 0, last = s.frameCount - 1, n, i, k;
    double *x, dt, energy = 0, best = 0;
    int bestLag = 0, minLag, maxLag, lag;
    memset(out, 0, sizeof(*out));
    out->totalFrames = s.sessionFrames;
    out->fingerDetected = s.fingerOn;
    if (!s.fingerOn || last < 0) return;
    out->duration = frameAt(last)->t - s.fingerStart;
    while (first < last && (frameAt(first)->t < s.fingerStart || frameAt(last)->t - frameAt(first)->t > ANALYSIS_SECONDS)) first++;
    n = last - first + 1;
    if (n < 8 || frameAt(last)->t - frameAt(first)->t < MIN_SIGNAL_SECONDS) return;
    dt = (frameAt(last)->t - frameAt(first)->t) / (n - 1);
    x = malloc(sizeof(double) * n);
    if (!x) return;
    /* red brightness less its 1 s moving mean */
    k = (int) (0.5 / dt + 0.5);
    for (i = 0; i < n; i++) {
        int a = i - k < 0 ? 0 : i - k, b = i + k >= n ? n - 1 : i + k, j;
        double mean = 0;
        for (j = a; j <= b; j++) mean += frameAt(first + j)->r;
        x[i] = frameAt(first + i)->r - mean / (b - a + 1);
        energy += x[i] * x[i];
    }
    out->waveform = x;
    out->waveformLength = n;
    if (energy <= 0) return;
    minLag = (int) (60.0 / 200.0 / dt);
    maxLag = (int) (60.0 / 40.0 / dt + 0.5);
    if (minLag < 1) minLag = 1;
    if (maxLag > n / 2) maxLag = n / 2;
    for (lag = minLag; lag <= maxLag; lag++) {
        double sum = 0;
        for (i = 0; i + lag < n; i++) sum += x[i] * x[i + lag];
        sum /= energy;
        if (sum > best) { best = sum; bestLag = lag; }
    }
    if (bestLag == 0) return;
    out->signalQuality = best > 1 ? 1 : best;
    {
        /* the period between lags, from a parabola through the correlations around the best one */
        double period = bestLag, below = 0, above = 0, curve;
        for (i = 0; i + bestLag + 1 < n; i++) {
            below += x[i] * x[i + bestLag - 1];
            above += x[i] * x[i + bestLag + 1];
        }
        curve = below / energy - 2 * best + above / energy;
        if (curve < 0) period += 0.5 * (below - above) / energy / curve;
        out->heartrate = 60.0 / (period * dt);
    }
    {
        /* beats: highest points within 0.3 of a period, 0.6 of a period apart; RR intervals in ms */
        double previousBeat = -1, previousRR = -1, sumRR = 0, sumD = 0, sumD2 = 0;
        int lastPeak = -n, rrCount = 0, dCount = 0;
        for (i = 1; i + 1 < n; i++) {
            int half = (int) (0.3 * bestLag), j, highest = x[i] > 0 && i - lastPeak >= 0.6 * bestLag;
            for (j = i - half; highest && j <= i + half; j++)
                if (j >= 0 && j < n && x[j] > x[i]) highest = 0;
            if (highest) {
                double t = frameAt(first + i)->t, curve = x[i - 1] - 2 * x[i] + x[i + 1];
                if (curve < 0) t += 0.5 * (x[i - 1] - x[i + 1]) / curve * dt;
                lastPeak = i;
                if (previousBeat >= 0) {
                    double rr = (t - previousBeat) * 1000.0;
                    sumRR += rr;
                    rrCount++;
                    if (previousRR >= 0) {
                        sumD += rr - previousRR;
                        sumD2 += (rr - previousRR) * (rr - previousRR);
                        dCount++;
                    }
                    previousRR = rr;
                }
                previousBeat = t;
            }
        }
        out->cnt = rrCount;
        out->hrvDuration = frameAt(last)->t - frameAt(first)->t;
        if (rrCount > 0) out->bpm = 60000.0 / (sumRR / rrCount);
        if (dCount > 0) {
            double meanD = sumD / dCount, variance = sumD2 / dCount - meanD * meanD;
            out->rmssd = sqrt(sumD2 / dCount);
            out->sdsd = sqrt(variance > 0 ? variance : 0);
        }
    }
}

/* ---- events ---- */

static void pushEvent(Raised *raised, int event, int withState)
{
    Event e;
    memset(&e, 0, sizeof(e));
    e.event = event;
    e.hasState = withState;
    if (withState) analyse(&e.state);
    if (raised->n < 4) {
        raised->items[raised->n] = e;
        if (withState && e.state.waveform) {
            raised->items[raised->n].state.waveform = malloc(sizeof(double) * e.state.waveformLength);
            if (raised->items[raised->n].state.waveform)
                memcpy(raised->items[raised->n].state.waveform, e.state.waveform, sizeof(double) * e.state.waveformLength);
        }
        raised->n++;
    }
    if (s.eventCount < MAX_EVENTS) s.events[s.eventCount++] = e;
    else freeState(&e.state);
}

static jobject toState(JNIEnv *env, const State *state)
{
    jclass stateClass = (*env)->FindClass(env, "com/tellalio/android/heartrate2020/SignalProcessorState");
    jclass hrvClass = (*env)->FindClass(env, "com/tellalio/android/heartrate2020/SignalProcessorHRV");
    jobject object, hrv;
    if (!stateClass || !hrvClass) return NULL;
    object = (*env)->NewObject(env, stateClass, (*env)->GetMethodID(env, stateClass, "<init>", "()V"));
    if (!object) return NULL;
    (*env)->SetDoubleField(env, object, (*env)->GetFieldID(env, stateClass, "signalQuality", "D"), state->signalQuality);
    (*env)->SetDoubleField(env, object, (*env)->GetFieldID(env, stateClass, "heartrate", "D"), state->heartrate);
    (*env)->SetDoubleField(env, object, (*env)->GetFieldID(env, stateClass, "duration", "D"), state->duration);
    (*env)->SetIntField(env, object, (*env)->GetFieldID(env, stateClass, "totalFrames", "I"), state->totalFrames);
    (*env)->SetBooleanField(env, object, (*env)->GetFieldID(env, stateClass, "fingerDetected", "Z"), (jboolean) state->fingerDetected);
    if (state->waveform) {
        jdoubleArray waveform = (*env)->NewDoubleArray(env, state->waveformLength);
        if (!waveform) return NULL;
        (*env)->SetDoubleArrayRegion(env, waveform, 0, state->waveformLength, state->waveform);
        (*env)->SetObjectField(env, object, (*env)->GetFieldID(env, stateClass, "waveform", "[D"), waveform);
    }
    hrv = (*env)->GetObjectField(env, object, (*env)->GetFieldID(env, stateClass, "hrv", "Lcom/tellalio/android/heartrate2020/SignalProcessorHRV;"));
    if (hrv) {
        (*env)->SetDoubleField(env, hrv, (*env)->GetFieldID(env, hrvClass, "sdsd", "D"), state->sdsd);
        (*env)->SetDoubleField(env, hrv, (*env)->GetFieldID(env, hrvClass, "sdsd_duration", "D"), state->hrvDuration);
        (*env)->SetDoubleField(env, hrv, (*env)->GetFieldID(env, hrvClass, "rmssd", "D"), state->rmssd);
        (*env)->SetDoubleField(env, hrv, (*env)->GetFieldID(env, hrvClass, "rmssd_duration", "D"), state->hrvDuration);
        (*env)->SetDoubleField(env, hrv, (*env)->GetFieldID(env, hrvClass, "bpm", "D"), state->bpm);
        (*env)->SetDoubleField(env, hrv, (*env)->GetFieldID(env, hrvClass, "bpm_duration", "D"), state->hrvDuration);
        (*env)->SetIntField(env, hrv, (*env)->GetFieldID(env, hrvClass, "cnt", "I"), state->cnt);
    }
    return object;
}

static jobject toEvent(JNIEnv *env, const Event *e)
{
    jclass eventClass = (*env)->FindClass(env, "com/tellalio/android/heartrate2020/SessionEvent");
    jmethodID constructor;
    jobject state = NULL;
    if (!eventClass) return NULL;
    constructor = (*env)->GetMethodID(env, eventClass, "<init>", "(ILcom/tellalio/android/heartrate2020/SignalProcessorState;)V");
    if (!constructor) return NULL;
    if (e->hasState && !(state = toState(env, &e->state))) return NULL;
    return (*env)->NewObject(env, eventClass, constructor, e->event, state);
}

/* called with the lock released */
static void dispatch(JNIEnv *env, Raised *raised)
{
    jobject local[MAX_CALLBACKS];
    int i, j, count;
    pthread_mutex_lock(&lock);
    count = callbackCount;
    for (j = 0; j < count; j++) local[j] = (*env)->NewLocalRef(env, callbacks[j]);
    pthread_mutex_unlock(&lock);
    for (i = 0; i < raised->n; i++) {
        for (j = 0; j < count && !(*env)->ExceptionCheck(env); j++) {
            jobject event = toEvent(env, &raised->items[i]);
            jmethodID onEvent;
            if (!event) break;
            onEvent = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, local[j]), "onEvent", "(Lcom/tellalio/android/heartrate2020/SessionEvent;)V");
            if (onEvent) (*env)->CallVoidMethod(env, local[j], onEvent, event);
        }
        freeState(&raised->items[i].state);
    }
}

/* ---- frames ---- */

static int ingest(Raised *raised, double t, double r, double g, double b, double luma)
{
    Frame *f = &s.frames[s.frameCount % RING];
    int state;
    f->t = t; f->r = (float) r; f->g = (float) g; f->b = (float) b;
    s.frameCount++;
    if (s.simulatedFinger || (r > 60 && r > 1.8 * g && r > 1.8 * b)) state = 2;
    else if (luma < 30) state = 1;
    else state = 0;
    record("F,%.3f,%.3f,%.3f,%.3f,%d\n", t * 1000.0, r, g, b, state);
    if (!s.active) return state;
    s.sessionFrames++;
    if (state != 2) {
        s.fingerOn = 0;
        return state;
    }
    if (!s.fingerOn) {
        s.fingerOn = 1;
        s.fingerStart = t;
        s.lastUpdateSecond = 0;
        pushEvent(raised, EV_START, 0);
    } else {
        int second = (int) (t - s.fingerStart);
        if (s.autostop > 0 && t - s.fingerStart >= s.autostop) {
            pushEvent(raised, EV_END, 1);
            s.active = 0;
        } else if (second > s.lastUpdateSecond) {
            s.lastUpdateSecond = second;
            pushEvent(raised, EV_UPDATE, 1);
        }
    }
    return state;
}

static double clampByte(double v) { return v < 0 ? 0 : v > 255 ? 255 : v; }

static jint ingestPlanes(JNIEnv *env, const unsigned char *y, jsize yLength, const unsigned char *u, jsize uLength,
        const unsigned char *v, jsize vLength, jint width, jint height, jint stride, jint uvRowStride, jint uvPixelStride, jlong timestamp)
{
    double sumR = 0, sumG = 0, sumB = 0, sumY = 0;
    long count = 0;
    int row, col, state;
    Raised raised = { .n = 0 };
    for (row = 0; row < height; row += 4) {
        for (col = 0; col < width; col += 4) {
            long yi = (long) row * stride + col, ci = (long) (row / 2) * uvRowStride + (long) (col / 2) * uvPixelStride;
            double Y, U = 128, V = 128;
            if (yi >= yLength) continue;
            Y = y[yi];
            if (u && v && ci < uLength && ci < vLength) { U = u[ci]; V = v[ci]; }
            sumR += clampByte(Y + 1.402 * (V - 128));
            sumG += clampByte(Y - 0.344 * (U - 128) - 0.714 * (V - 128));
            sumB += clampByte(Y + 1.772 * (U - 128));
            sumY += Y;
            count++;
        }
    }
    if (count == 0) return 0;
    pthread_mutex_lock(&lock);
    state = ingest(&raised, timestamp / 1000.0, sumR / count, sumG / count, sumB / count, sumY / count);
    pthread_mutex_unlock(&lock);
    dispatch(env, &raised);
    return state;
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_initSystem(JNIEnv *env, jobject self, jstring tempFolder)
{
    const char *path = (*env)->GetStringUTFChars(env, tempFolder, NULL);
    if (!path) return;
    pthread_mutex_lock(&lock);
    snprintf(s.tempPath, sizeof(s.tempPath), "%s", path);
    resetState();
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, tempFolder, path);
}

/* one buffer: the luma plane (stride x height) followed by interleaved U,V rows at half height */
JNIEXPORT jint JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_ingestFrameNative(JNIEnv *env, jobject self, jbyteArray buffer, jint width, jint height, jint stride, jlong timestamp)
{
    jsize length = (*env)->GetArrayLength(env, buffer), lumaLength = (jsize) ((long) stride * height);
    jbyte *bytes = (*env)->GetByteArrayElements(env, buffer, NULL);
    const unsigned char *y = (const unsigned char *) bytes, *uv = NULL;
    jsize uvLength = 0;
    jint state;
    if (!bytes) return 0;
    if (length > lumaLength + 1) {
        uv = y + lumaLength;
        uvLength = length - lumaLength - 1;
    }
    state = ingestPlanes(env, y, length < lumaLength ? length : lumaLength, uv, uvLength, uv ? uv + 1 : NULL, uvLength,
            width, height, stride, stride, 2, timestamp);
    (*env)->ReleaseByteArrayElements(env, buffer, bytes, JNI_ABORT);
    return state;
}

JNIEXPORT jint JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_ingestFrameNativeYUV(JNIEnv *env, jobject self, jbyteArray yBuffer, jbyteArray uBuffer, jbyteArray vBuffer, jint width, jint height, jint stride, jint uvRowStride, jint uvPixelStride, jlong timestamp)
{
    jbyte *y = (*env)->GetByteArrayElements(env, yBuffer, NULL);
    jbyte *u = (*env)->GetByteArrayElements(env, uBuffer, NULL);
    jbyte *v = (*env)->GetByteArrayElements(env, vBuffer, NULL);
    jint state = 0;
    if (y && u && v)
        state = ingestPlanes(env, (unsigned char *) y, (*env)->GetArrayLength(env, yBuffer), (unsigned char *) u, (*env)->GetArrayLength(env, uBuffer),
                (unsigned char *) v, (*env)->GetArrayLength(env, vBuffer), width, height, stride, uvRowStride, uvPixelStride, timestamp);
    if (y) (*env)->ReleaseByteArrayElements(env, yBuffer, y, JNI_ABORT);
    if (u) (*env)->ReleaseByteArrayElements(env, uBuffer, u, JNI_ABORT);
    if (v) (*env)->ReleaseByteArrayElements(env, vBuffer, v, JNI_ABORT);
    return state;
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_startSession(JNIEnv *env, jobject self, jdouble autostop)
{
    Raised raised = { .n = 0 };
    pthread_mutex_lock(&lock);
    s.active = 1;
    s.autostop = autostop;
    s.fingerOn = s.sessionFrames = s.lastUpdateSecond = 0;
    pushEvent(&raised, EV_START_REQUESTED, 0);
    pthread_mutex_unlock(&lock);
    dispatch(env, &raised);
}

/* a session stopped before its autostop is canceled; one not stopped by the user ends */
JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_stopSession(JNIEnv *env, jobject self, jboolean explicit)
{
    Raised raised = { .n = 0 };
    pthread_mutex_lock(&lock);
    if (s.active) {
        pushEvent(&raised, explicit ? EV_CANCELED : EV_END, !explicit);
        s.active = 0;
    }
    pthread_mutex_unlock(&lock);
    dispatch(env, &raised);
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_reset(JNIEnv *env, jobject self)
{
    pthread_mutex_lock(&lock);
    resetState();
    pthread_mutex_unlock(&lock);
}

static char *copyString(JNIEnv *env, jstring text)
{
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    char *copy = chars ? strdup(chars) : NULL;
    if (chars) (*env)->ReleaseStringUTFChars(env, text, chars);
    return copy;
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_signalContainerMetadataUpdateNative(JNIEnv *env, jobject self, jstring json)
{
    char *copy = copyString(env, json);
    if (!copy) return;
    pthread_mutex_lock(&lock);
    free(s.metadata);
    s.metadata = copy;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_signalContainerMetadataSetString(JNIEnv *env, jobject self, jstring key, jstring value)
{
    char *k = copyString(env, key), *v = copyString(env, value);
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; k && v && i < s.stringCount && strcmp(s.keys[i], k) != 0; i++) ;
    if (k && v && i < s.stringCount) {
        free(s.values[i]);
        s.values[i] = v;
        free(k);
    } else if (k && v && s.stringCount < MAX_STRINGS) {
        s.keys[s.stringCount] = k;
        s.values[s.stringCount++] = v;
    } else {
        free(k);
        free(v);
    }
    pthread_mutex_unlock(&lock);
}

typedef struct { char *data; size_t length, capacity; } Text;

static void append(Text *text, const char *format, ...)
{
    va_list args;
    int needed;
    va_start(args, format);
    needed = vsnprintf(NULL, 0, format, args);
    va_end(args);
    if (needed < 0) return;
    if (text->length + needed + 1 > text->capacity) {
        size_t capacity = (text->length + needed + 1) * 2;
        char *bigger = realloc(text->data, capacity);
        if (!bigger) return;
        text->data = bigger;
        text->capacity = capacity;
    }
    va_start(args, format);
    vsnprintf(text->data + text->length, needed + 1, format, args);
    va_end(args);
    text->length += needed;
}

static void appendQuoted(Text *text, const char *value)
{
    append(text, "\"");
    for (; *value; value++) {
        if (*value == '"' || *value == '\\') append(text, "\\%c", *value);
        else if ((unsigned char) *value < 0x20) append(text, "\\u%04x", *value);
        else append(text, "%c", *value);
    }
    append(text, "\"");
}

/* JSON: metadata, strings, and the recorded frames, motion and finger simulation rows */
JNIEXPORT jbyteArray JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_signalContainerData(JNIEnv *env, jobject self)
{
    static const char kinds[3] = { 'F', 'M', 'S' };
    static const char *names[3] = { "frames", "motion", "fingerSimulation" };
    Text text = { NULL, 0, 0 };
    char line[512];
    jbyteArray result = NULL;
    int i, kind;
    pthread_mutex_lock(&lock);
    append(&text, "{\"metadata\":%s,\"strings\":{", s.metadata ? s.metadata : "{}");
    for (i = 0; i < s.stringCount; i++) {
        if (i) append(&text, ",");
        appendQuoted(&text, s.keys[i]);
        append(&text, ":");
        appendQuoted(&text, s.values[i]);
    }
    append(&text, "}");
    for (kind = 0; kind < 3; kind++) {
        int firstRow = 1;
        append(&text, ",\"%s\":[", names[kind]);
        if (s.container) {
            fflush(s.container);
            rewind(s.container);
            while (fgets(line, sizeof(line), s.container)) {
                if (line[0] != kinds[kind] || line[1] != ',') continue;
                line[strcspn(line, "\n")] = 0;
                append(&text, "%s[%s]", firstRow ? "" : ",", line + 2);
                firstRow = 0;
            }
            fseek(s.container, 0, SEEK_END);
        }
        append(&text, "]");
    }
    append(&text, "}");
    pthread_mutex_unlock(&lock);
    if (text.data) {
        result = (*env)->NewByteArray(env, (jsize) text.length);
        if (result) (*env)->SetByteArrayRegion(env, result, 0, (jsize) text.length, (const jbyte *) text.data);
        free(text.data);
    }
    return result;
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_registerCallback(JNIEnv *env, jobject self, jobject callback)
{
    pthread_mutex_lock(&lock);
    if (callbackCount < MAX_CALLBACKS) callbacks[callbackCount++] = (*env)->NewGlobalRef(env, callback);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_unregisterCallback(JNIEnv *env, jobject self, jobject callback)
{
    int i;
    pthread_mutex_lock(&lock);
    for (i = 0; i < callbackCount; i++) {
        if ((*env)->IsSameObject(env, callbacks[i], callback)) {
            (*env)->DeleteGlobalRef(env, callbacks[i]);
            callbacks[i] = callbacks[--callbackCount];
            break;
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_ingestMotion(JNIEnv *env, jobject self, jfloatArray accelerometer, jfloatArray gyroscope, jlong timestamp)
{
    jfloat a[3] = { 0, 0, 0 }, g[3] = { 0, 0, 0 };
    if ((*env)->GetArrayLength(env, accelerometer) >= 3) (*env)->GetFloatArrayRegion(env, accelerometer, 0, 3, a);
    if ((*env)->GetArrayLength(env, gyroscope) >= 3) (*env)->GetFloatArrayRegion(env, gyroscope, 0, 3, g);
    pthread_mutex_lock(&lock);
    record("M,%lld,%.4f,%.4f,%.4f,%.4f,%.4f,%.4f\n", (long long) timestamp, a[0], a[1], a[2], g[0], g[1], g[2]);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_process(JNIEnv *env, jobject self)
{
    State state;
    jobject result;
    pthread_mutex_lock(&lock);
    analyse(&state);
    pthread_mutex_unlock(&lock);
    result = toState(env, &state);
    freeState(&state);
    return result;
}

/* the last `length` per-frame means of one colour channel: 0 red, 1 green, 2 blue */
JNIEXPORT jdoubleArray JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_chartSignal(JNIEnv *env, jobject self, jint length, jint channel)
{
    double *values;
    jdoubleArray result;
    int i, n, first;
    pthread_mutex_lock(&lock);
    n = s.frameCount < RING ? s.frameCount : RING;
    if (length < n) n = length < 0 ? 0 : length;
    first = s.frameCount - n;
    values = malloc(sizeof(double) * (n ? n : 1));
    for (i = 0; values && i < n; i++) {
        const Frame *f = frameAt(first + i);
        values[i] = channel == 1 ? f->g : channel == 2 ? f->b : f->r;
    }
    pthread_mutex_unlock(&lock);
    if (!values) return NULL;
    result = (*env)->NewDoubleArray(env, n);
    if (result) (*env)->SetDoubleArrayRegion(env, result, 0, n, values);
    free(values);
    return result;
}

/* a held debug button stands for a finger on the lens; its presses are recorded too */
JNIEXPORT void JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_signalContainerAppendFingerSimulation(JNIEnv *env, jobject self, jboolean fingerOn)
{
    pthread_mutex_lock(&lock);
    s.simulatedFinger = fingerOn;
    record("S,%.3f,%d\n", s.frameCount > 0 ? frameAt(s.frameCount - 1)->t * 1000.0 : 0.0, fingerOn ? 1 : 0);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jobject JNICALL Java_com_tellalio_android_heartrate2020_HeartRateNative_fetchSessionEvents(JNIEnv *env, jobject self)
{
    jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
    jmethodID constructor, add;
    jobject list;
    Event taken[MAX_EVENTS];
    int i, count;
    if (!listClass) return NULL;
    constructor = (*env)->GetMethodID(env, listClass, "<init>", "()V");
    add = (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z");
    list = (*env)->NewObject(env, listClass, constructor);
    if (!list) return NULL;
    pthread_mutex_lock(&lock);
    count = s.eventCount;
    memcpy(taken, s.events, sizeof(Event) * count);
    s.eventCount = 0;
    pthread_mutex_unlock(&lock);
    for (i = 0; i < count; i++) {
        jobject event = (*env)->ExceptionCheck(env) ? NULL : toEvent(env, &taken[i]);
        if (event) {
            (*env)->CallBooleanMethod(env, list, add, event);
            (*env)->DeleteLocalRef(env, event);
        }
        freeState(&taken[i].state);
    }
    return list;
}
