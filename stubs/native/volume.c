/*
 * Stand-in for libvolume.so, the speech SDK's native volume meter
 * (com.vivo.speechsdk.volume.VolumeCalculater), which no registry serves.
 * The level is the RMS of the samples in decibels over full scale, mapped to 0..100
 * (0 = silence or -60 dBFS and below, 100 = full scale).
 *   init(int interval)     true (each reading is of the samples given, so the interval is not kept)
 *   calculate(short[])     the level of the samples given
 *   release()              nothing to free
 */
#include <jni.h>
#include <math.h>

#define FLOOR_DB (-60.0)

JNIEXPORT jboolean JNICALL
Java_com_vivo_speechsdk_volume_VolumeCalculater_init(JNIEnv *env, jclass clazz, jint interval) {
    (void) env;
    (void) clazz;
    (void) interval;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_vivo_speechsdk_volume_VolumeCalculater_calculate(JNIEnv *env, jclass clazz, jshortArray shorts) {
    (void) clazz;
    if (shorts == NULL) {
        return 0;
    }
    jsize n = (*env)->GetArrayLength(env, shorts);
    if (n <= 0) {
        return 0;
    }
    jshort *pcm = (*env)->GetShortArrayElements(env, shorts, NULL);
    if (pcm == NULL) {
        return 0;
    }
    double energy = 0;
    for (jsize i = 0; i < n; i++) {
        energy += (double) pcm[i] * (double) pcm[i];
    }
    (*env)->ReleaseShortArrayElements(env, shorts, pcm, JNI_ABORT);
    double rms = sqrt(energy / n);
    if (rms <= 0) {
        return 0;
    }
    double db = 20.0 * log10(rms / 32768.0);
    if (db <= FLOOR_DB) {
        return 0;
    }
    if (db >= 0) {
        return 100;
    }
    return (jint) lround((db - FLOOR_DB) * 100.0 / -FLOOR_DB);
}

JNIEXPORT void JNICALL
Java_com_vivo_speechsdk_volume_VolumeCalculater_release(JNIEnv *env, jclass clazz) {
    (void) env;
    (void) clazz;
}
