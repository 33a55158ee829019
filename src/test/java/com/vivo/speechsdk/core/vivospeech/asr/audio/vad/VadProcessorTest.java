package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speech SDK's voice detector worker. */
@RunWith(RobolectricTestRunner.class)
public class VadProcessorTest {

    /** Audio and a second finish that come after the worker has ended are dropped. */
    @Test
    public void feedAfterTheWorkerEndedIsDropped() throws Exception {
        CountDownLatch ended = new CountDownLatch(1);
        VadProcessor vad = new VadProcessor(new VadListener() {
            @Override public void onStart() { }
            @Override public void onAudioData(byte[] pcm) { }
            @Override public void onSpeechStart() { }
            @Override public void onSpeechEnd() { ended.countDown(); }
            @Override public void onStop() { }
        }, "pcm");
        vad.start();
        vad.finish();
        assertTrue(ended.await(5, TimeUnit.SECONDS));
        Thread.sleep(200); // the worker releases its queue right after onSpeechEnd
        vad.feed(new byte[512]);
        vad.finish();
    }
}
