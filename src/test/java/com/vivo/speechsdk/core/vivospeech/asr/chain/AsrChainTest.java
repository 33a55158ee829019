package com.vivo.speechsdk.core.vivospeech.asr.chain;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The speech SDK's event chain and its websocket client, as the recognizer's threads use them. */
@RunWith(RobolectricTestRunner.class)
public class AsrChainTest {

    /** Audio is passed on while the session ends: the chain is stopped and released only after that event. */
    @Test
    public void stopAndReleaseWaitForAnEventBeingPassedOn() throws Exception {
        RealChain chain = new RealChain();
        CountDownLatch handling = new CountDownLatch(1);
        CountDownLatch released = new CountDownLatch(1);
        boolean[] releasedWhileHandling = new boolean[1];
        chain.addHandler("vad", (ctx, event, param) -> {
            handling.countDown();
            try {
                releasedWhileHandling[0] = released.await(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Thread audio = new Thread(() -> chain.fireEvent("event_recognize_process_pcm_data", new byte[2]));
        audio.start();
        handling.await(5, TimeUnit.SECONDS);
        Thread end = new Thread(() -> {
            chain.stop();
            chain.release();
            released.countDown();
        });
        end.start();
        audio.join(5000);
        end.join(5000);
        assertFalse(releasedWhileHandling[0]);
    }

    /** A client closed during its handshake drops later audio, and a second close does nothing. */
    @Test
    public void audioAfterCloseAndASecondCloseAreDropped() throws Exception {
        AsrSocketClient client = new AsrSocketClient(1, 16000, 1, 16, "ws://127.0.0.1:1/asr/v2",
                true, false, "opus", "", true, null);
        client.connect();
        client.close();
        client.sendAudio(new byte[2]);
        client.close();
    }
}
