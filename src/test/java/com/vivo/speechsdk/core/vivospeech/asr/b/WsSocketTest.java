package com.vivo.speechsdk.core.vivospeech.asr.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.net.IWsListener;
import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SDK's parser of the recognition server's answers, what a close means after each of them, and a destroy as the socket opens. */
@RunWith(RobolectricTestRunner.class)
public class WsSocketTest {

    @Test
    public void resultsAreParsedAndOddFramesDropped() throws Exception {
        List<String> seen = exchange(
                "{\"action\":\"started\",\"code\":0,\"type\":\"asr\",\"desc\":\"ok\",\"sid\":\"s1\"}",
                "{\"action\":\"result\",\"type\":\"asr\",\"code\":0,\"sid\":\"s1\",\"data\":\"{\\\"text\\\":\\\"你\\\",\\\"result_id\\\":1}\"}",
                "{\"action\":\"result\",\"type\":\"nlu\",\"data\":{\"text\":\"nlu\"}}",
                "{\"action\":\"result\",\"type\":\"asr\",\"sid\":\"s1\"}",
                "{\"action\":\"error\",\"code\":0,\"desc\":\"nothing wrong\"}",
                "not json",
                "{\"action\":\"result\",\"type\":\"asr\",\"sid\":\"s1\",\"is_finish\":true,\"vad_code\":1,"
                        + "\"data\":{\"text\":\"你好\",\"result_id\":2,\"is_last\":true}}");
        assertEquals("[open, started s1, asr 1 你 last=false vad=0, asr 2 你好 last=true vad=1, closed]", seen.toString());
    }

    @Test
    public void errorAnswerAndEarlyCloseAreErrors() throws Exception {
        assertEquals("[open, remote 40001, closed]",
                exchange("{\"action\":\"error\",\"code\":40001,\"desc\":\"bad app\"}").toString());
        assertEquals("[open, asr 1 你 last=false vad=0, net 15103, closed]",
                exchange("{\"action\":\"result\",\"type\":\"asr\",\"data\":{\"text\":\"你\",\"result_id\":1}}").toString());
    }

    /** The socket opens while its owner, holding the lock its open handler takes, destroys it. */
    @Test
    public void destroyWhileTheSocketOpens() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() { }));
        server.start();
        Object ownerLock = new Object();
        CountDownLatch opening = new CountDownLatch(1);
        WsSocket socket = new WsSocket(1, server.url("/asr/v2").toString().replaceFirst("^http", "ws"), new IWsListener() {
            @Override public void onOpen() {
                opening.countDown();
                synchronized (ownerLock) { }
            }
            @Override public void onMessage(AbsWsMsgResult r) { }
            @Override public void onError(VivoNetException e, ServerRemoteException remote) { }
            @Override public void onClosing(int code, String reason) { }
            @Override public void onClosed() { }
        });
        Thread owner = new Thread(() -> {
            synchronized (ownerLock) {
                socket.connect();
                try {
                    opening.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                socket.destroy();
            }
        });
        owner.setDaemon(true);
        owner.start();
        owner.join(5000);
        assertFalse("deadlocked", owner.isAlive());
        server.shutdown();
    }

    /** The server sends these frames on open and then closes; returns what the socket's listener was told. */
    private static List<String> exchange(String... frames) throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                for (String f : frames) {
                    ws.send(f);
                }
                ws.close(1000, "done");
            }
        }));
        server.start();
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        WsSocket socket = new WsSocket(1, server.url("/asr/v2").toString().replaceFirst("^http", "ws"), new IWsListener() {
            @Override public void onOpen() { seen.add("open"); }
            @Override public void onMessage(AbsWsMsgResult r) {
                if (r instanceof WsAsrResult) {
                    WsAsrResult.AsrData d = ((WsAsrResult) r).getData();
                    seen.add("asr " + d.getResultId() + " " + d.getText() + " last=" + d.isLast() + " vad=" + ((WsAsrResult) r).getVadCode());
                } else {
                    seen.add(((WsResult) r).getAction() + " " + ((WsResult) r).getSid());
                }
            }
            @Override public void onError(VivoNetException e, ServerRemoteException remote) {
                seen.add(remote != null ? "remote " + remote.getCode() : "net " + e.getCode());
            }
            @Override public void onClosing(int code, String reason) { }
            @Override public void onClosed() { seen.add("closed"); }
        });
        socket.connect();
        for (int i = 0; i < 500 && !seen.contains("closed"); i++) {
            Thread.sleep(10);
        }
        socket.destroy();
        server.shutdown();
        return seen;
    }
}
