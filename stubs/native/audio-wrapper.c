/*
 * Stand-in for libaudio-wrapper.so, the platform ASR's native audio library
 * (com.brirevan.audiowrapper.nativeimpl.NativeOpus / NativeVad), which no registry serves.
 * AudioProcessor and JniUtils declare no natives; JniUtils only loads this library. Only NativeOpus
 * is here: AudioProcessor.supportNativeVad() is false, so nothing calls NativeVad's natives.
 *
 * NativeOpus hands on to Debian's libopus (instance methods; a handle is a struct pointer, 0 = none):
 *   doCreateEncoder(rate, channels, bitrate, complexity)  VOIP encoder; bitrate below 1000 is in kbps
 *                                                         (AudioProcessor passes 16), else in bps
 *   doCreateDecoder(rate, channels)
 *   doEncode(h, pcm, encoded, out)  one Opus packet of pcm[encoded..] (one frame: 640 samples = 40 ms
 *                                   at 16 kHz); returns the bytes written to out, <= 0 on error
 *   doDecode(h, opus, pcm, frameSize)  decodes one packet into pcm (at most frameSize samples per
 *                                      channel); returns the samples written, 0 on error
 *   doDestroy(enc, dec)             frees either handle that is not 0
 */
#include <jni.h>
#include <opus/opus.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PACKET 4000

typedef struct {
    OpusEncoder *enc;
    int channels;
} opus_enc_t;

typedef struct {
    OpusDecoder *dec;
    int channels;
} opus_dec_t;

static int valid_channels(jint channels) {
    return channels == 1 || channels == 2;
}

JNIEXPORT jlong JNICALL
Java_com_brirevan_audiowrapper_nativeimpl_NativeOpus_doCreateEncoder(JNIEnv *env, jobject thiz,
        jint sampleRate, jint channel, jint bitrate, jint complexity) {
    int err = OPUS_OK;
    if (!valid_channels(channel)) {
        return 0;
    }
    OpusEncoder *enc = opus_encoder_create(sampleRate, channel, OPUS_APPLICATION_VOIP, &err);
    if (err != OPUS_OK || enc == NULL) {
        return 0;
    }
    if (bitrate > 0) {
        opus_encoder_ctl(enc, OPUS_SET_BITRATE(bitrate < 1000 ? bitrate * 1000 : bitrate));
    }
    if (complexity >= 0 && complexity <= 10) {
        opus_encoder_ctl(enc, OPUS_SET_COMPLEXITY(complexity));
    }
    opus_enc_t *h = (opus_enc_t *) calloc(1, sizeof(opus_enc_t));
    if (h == NULL) {
        opus_encoder_destroy(enc);
        return 0;
    }
    h->enc = enc;
    h->channels = channel;
    return (jlong) (intptr_t) h;
}

JNIEXPORT jlong JNICALL
Java_com_brirevan_audiowrapper_nativeimpl_NativeOpus_doCreateDecoder(JNIEnv *env, jobject thiz,
        jint sampleRate, jint channels) {
    int err = OPUS_OK;
    if (!valid_channels(channels)) {
        return 0;
    }
    OpusDecoder *dec = opus_decoder_create(sampleRate, channels, &err);
    if (err != OPUS_OK || dec == NULL) {
        return 0;
    }
    opus_dec_t *h = (opus_dec_t *) calloc(1, sizeof(opus_dec_t));
    if (h == NULL) {
        opus_decoder_destroy(dec);
        return 0;
    }
    h->dec = dec;
    h->channels = channels;
    return (jlong) (intptr_t) h;
}

JNIEXPORT jint JNICALL
Java_com_brirevan_audiowrapper_nativeimpl_NativeOpus_doEncode(JNIEnv *env, jobject thiz,
        jlong handle, jshortArray pcmData, jint encoded, jbyteArray opusData) {
    opus_enc_t *h = (opus_enc_t *) (intptr_t) handle;
    if (h == NULL || pcmData == NULL || opusData == NULL) {
        return -1;
    }
    jsize pcmLen = (*env)->GetArrayLength(env, pcmData);
    jsize outLen = (*env)->GetArrayLength(env, opusData);
    if (encoded < 0 || encoded >= pcmLen || outLen <= 0) {
        return -1;
    }
    int frameSize = (pcmLen - encoded) / h->channels;
    if (frameSize <= 0) {
        return -1;
    }
    jshort *pcm = (*env)->GetShortArrayElements(env, pcmData, NULL);
    if (pcm == NULL) {
        return -1;
    }
    unsigned char packet[MAX_PACKET];
    int max = outLen < MAX_PACKET ? outLen : MAX_PACKET;
    int n = opus_encode(h->enc, (const opus_int16 *) (pcm + encoded), frameSize, packet, max);
    (*env)->ReleaseShortArrayElements(env, pcmData, pcm, JNI_ABORT);
    if (n > 0) {
        (*env)->SetByteArrayRegion(env, opusData, 0, n, (const jbyte *) packet);
    }
    return n;
}

JNIEXPORT jint JNICALL
Java_com_brirevan_audiowrapper_nativeimpl_NativeOpus_doDecode(JNIEnv *env, jobject thiz,
        jlong handle, jbyteArray opusData, jshortArray pcmData, jint frameSize) {
    opus_dec_t *h = (opus_dec_t *) (intptr_t) handle;
    if (h == NULL || opusData == NULL || pcmData == NULL || frameSize <= 0) {
        return 0;
    }
    jsize inLen = (*env)->GetArrayLength(env, opusData);
    jsize pcmLen = (*env)->GetArrayLength(env, pcmData);
    int maxFrame = pcmLen / h->channels;
    if (frameSize < maxFrame) {
        maxFrame = frameSize;
    }
    if (inLen <= 0 || maxFrame <= 0) {
        return 0;
    }
    jbyte *in = (*env)->GetByteArrayElements(env, opusData, NULL);
    if (in == NULL) {
        return 0;
    }
    opus_int16 *out = (opus_int16 *) malloc(sizeof(opus_int16) * maxFrame * h->channels);
    int n = -1;
    if (out != NULL) {
        n = opus_decode(h->dec, (const unsigned char *) in, inLen, out, maxFrame, 0);
        if (n > 0) {
            (*env)->SetShortArrayRegion(env, pcmData, 0, n * h->channels, (const jshort *) out);
        }
        free(out);
    }
    (*env)->ReleaseByteArrayElements(env, opusData, in, JNI_ABORT);
    return n > 0 ? n * h->channels : 0;
}

JNIEXPORT void JNICALL
Java_com_brirevan_audiowrapper_nativeimpl_NativeOpus_doDestroy(JNIEnv *env, jobject thiz,
        jlong encodeHandle, jlong decodeHandle) {
    opus_enc_t *e = (opus_enc_t *) (intptr_t) encodeHandle;
    opus_dec_t *d = (opus_dec_t *) (intptr_t) decodeHandle;
    if (e != NULL) {
        opus_encoder_destroy(e->enc);
        free(e);
    }
    if (d != NULL) {
        opus_decoder_destroy(d->dec);
        free(d);
    }
}
