/*
 * Stand-in for libvopus.so, the speech SDK's native Opus codec
 * (com.vivo.speechsdk.core.vivospeech.asr.audio.opus.Opus), which no registry serves.
 * It hands on to Debian's libopus: one encoder and one decoder for 16 kHz mono 16-bit PCM.
 *   init()            creates both (VOIP application); a repeat call resets their state
 *   encode(short[])   one Opus packet for the frame (the SDK sends 640 samples = 40 ms);
 *                     null if the length is no valid Opus frame size or encoding fails
 *   decode(byte[])    16-bit little-endian PCM bytes of one packet; null on error
 */
#include <jni.h>
#include <opus/opus.h>
#include <pthread.h>
#include <stdlib.h>

#define SAMPLE_RATE 16000
#define CHANNELS 1
#define MAX_PACKET 4000
#define MAX_FRAME_SAMPLES (SAMPLE_RATE * 120 / 1000)

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static OpusEncoder *encoder;
static OpusDecoder *decoder;

static int ensure_codecs(void) {
    int err = OPUS_OK;
    if (encoder == NULL) {
        encoder = opus_encoder_create(SAMPLE_RATE, CHANNELS, OPUS_APPLICATION_VOIP, &err);
        if (err != OPUS_OK) {
            encoder = NULL;
            return 0;
        }
    }
    if (decoder == NULL) {
        decoder = opus_decoder_create(SAMPLE_RATE, CHANNELS, &err);
        if (err != OPUS_OK) {
            decoder = NULL;
            return 0;
        }
    }
    return 1;
}

JNIEXPORT void JNICALL
Java_com_vivo_speechsdk_core_vivospeech_asr_audio_opus_Opus_init(JNIEnv *env, jclass clazz) {
    (void) env;
    (void) clazz;
    pthread_mutex_lock(&lock);
    if (ensure_codecs()) {
        opus_encoder_ctl(encoder, OPUS_RESET_STATE);
        opus_decoder_ctl(decoder, OPUS_RESET_STATE);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jbyteArray JNICALL
Java_com_vivo_speechsdk_core_vivospeech_asr_audio_opus_Opus_encode(JNIEnv *env, jclass clazz, jshortArray buffer) {
    (void) clazz;
    if (buffer == NULL) {
        return NULL;
    }
    jsize samples = (*env)->GetArrayLength(env, buffer);
    jshort *pcm = (*env)->GetShortArrayElements(env, buffer, NULL);
    if (pcm == NULL) {
        return NULL;
    }
    unsigned char packet[MAX_PACKET];
    opus_int32 len = -1;
    pthread_mutex_lock(&lock);
    if (ensure_codecs()) {
        len = opus_encode(encoder, (const opus_int16 *) pcm, samples, packet, MAX_PACKET);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseShortArrayElements(env, buffer, pcm, JNI_ABORT);
    if (len < 0) {
        return NULL;
    }
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) packet);
    }
    return out;
}

JNIEXPORT jbyteArray JNICALL
Java_com_vivo_speechsdk_core_vivospeech_asr_audio_opus_Opus_decode(JNIEnv *env, jclass clazz, jbyteArray buffer) {
    (void) clazz;
    if (buffer == NULL) {
        return NULL;
    }
    jsize len = (*env)->GetArrayLength(env, buffer);
    jbyte *packet = (*env)->GetByteArrayElements(env, buffer, NULL);
    if (packet == NULL) {
        return NULL;
    }
    opus_int16 pcm[MAX_FRAME_SAMPLES * CHANNELS];
    int samples = -1;
    pthread_mutex_lock(&lock);
    if (ensure_codecs()) {
        samples = opus_decode(decoder, (const unsigned char *) packet, len, pcm, MAX_FRAME_SAMPLES, 0);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, buffer, packet, JNI_ABORT);
    if (samples < 0) {
        return NULL;
    }
    jsize bytes = samples * CHANNELS * 2;
    unsigned char *le = malloc(bytes > 0 ? bytes : 1);
    if (le == NULL) {
        return NULL;
    }
    for (int i = 0; i < samples * CHANNELS; i++) {
        le[2 * i] = (unsigned char) (pcm[i] & 0xff);
        le[2 * i + 1] = (unsigned char) ((pcm[i] >> 8) & 0xff);
    }
    jbyteArray out = (*env)->NewByteArray(env, bytes);
    if (out != NULL) {
        (*env)->SetByteArrayRegion(env, out, 0, bytes, (const jbyte *) le);
    }
    free(le);
    return out;
}
