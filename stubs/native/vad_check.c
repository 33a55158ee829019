/*
 * Stand-in for libvad_check.so, the speech SDK's native voice activity detector
 * (com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadCheck), which no registry serves.
 * It decides by frame energy: a frame (the SDK passes 256 samples = 16 ms of 16 kHz 16-bit PCM)
 * is speech (1) when its RMS reaches SPEECH_RMS, else silence (0).
 *   init(String config)   accepts any configuration (the SDK passes its vad mode or app id); true
 *   check(short[])        0 silence / 1 speech
 *   getVadInnerDelay()    0: the decision uses no look-ahead, so it adds no delay
 */
#include <jni.h>
#include <math.h>

/* RMS of 16-bit samples; room noise stays well below it, spoken words go well above it. */
#define SPEECH_RMS 500.0

JNIEXPORT jboolean JNICALL
Java_com_vivo_speechsdk_core_vivospeech_asr_audio_vad_VadCheck_init(JNIEnv *env, jclass clazz, jstring config) {
    (void) env;
    (void) clazz;
    (void) config;
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_vivo_speechsdk_core_vivospeech_asr_audio_vad_VadCheck_check(JNIEnv *env, jclass clazz, jshortArray buffer) {
    (void) clazz;
    if (buffer == NULL) {
        return 0;
    }
    jsize n = (*env)->GetArrayLength(env, buffer);
    if (n <= 0) {
        return 0;
    }
    jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
    if (pcm == NULL) {
        return 0;
    }
    double energy = 0;
    for (jsize i = 0; i < n; i++) {
        energy += (double) pcm[i] * (double) pcm[i];
    }
    (*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);
    return sqrt(energy / n) >= SPEECH_RMS ? 1 : 0;
}

JNIEXPORT jint JNICALL
Java_com_vivo_speechsdk_core_vivospeech_asr_audio_vad_VadCheck_getVadInnerDelay(JNIEnv *env, jclass clazz) {
    (void) env;
    (void) clazz;
    return 0;
}
