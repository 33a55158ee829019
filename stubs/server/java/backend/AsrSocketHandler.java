package backend;

import com.brirevan.audiowrapper.nativeimpl.JniUtils;
import com.brirevan.audiowrapper.nativeimpl.NativeOpus;
import com.brirevan.proto.XtcAsr$AesAuthRequestData;
import com.brirevan.proto.XtcAsr$AsrRequestData;
import com.brirevan.proto.XtcAsr$EncryptNetDataWrapper;
import com.brirevan.proto.XtcAsr$JwtAuthRequestData;
import com.brirevan.proto.XtcAsr$NetDataWrapper;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the platform's ASR websocket service (the voice keyboard's own recogniser),
 * which can't be had. One handler per connection, at /ws under the websocket base the app's setting
 * points at. Every frame is a binary EncryptNetDataWrapper holding a NetDataWrapper (plain, or
 * AES/ECB/PKCS5 with the key the client sent).
 * <ul>
 * <li>authWayReq → plain authWayResp{authWay "jwt", rsaPubKey = Base64 X.509 of its RSA-2048 key,
 * heartbeatSeconds 60};</li>
 * <li>initAesReq → the AES key is RSA/ECB/PKCS1-decrypted; initAesResp code 200 (400 for a key that is
 * not 16/24/32 bytes);</li>
 * <li>jwtAuthReq → jwtAuthResp code 200 for a token that {@link AsrJwtEndpoint} issued and that has not
 * expired, else 401;</li>
 * <li>asrReq: open/start begin a session (its id is echoed in every answer); each process packet is one
 * Opus packet of 40 ms of 16 kHz mono audio, decoded (a new decoder each session) with the app-side
 * codec stand-in (NativeOpus, so this handler runs in the app's class loader, as the tests and the start
 * do). The recogniser is a plain stand-in: a 40 ms frame above {@value #SPEECH_DBFS} dBFS counts as
 * speech, and the text it answers is
 * computed from the audio of the current utterance: its speech length and mean loudness. While an
 * utterance goes on it sends a partial every 5 frames (finish=false); after 800 ms of silence, or on
 * end, it sends the final text (finish=true) and then keeps quiet until speech comes again. A session
 * that ends without any speech gets code {@value #NO_SPEECH}; an undecodable packet code
 * {@value #BAD_AUDIO};</li>
 * <li>heartbeat and close → no answer.</li>
 * </ul>
 * For tests, {@link #nextFault} makes the next connection misbehave once.
 */
public final class AsrSocketHandler extends WebSocketListener {
    public static final double SPEECH_DBFS = -40;
    public static final String NO_SPEECH = "4004";
    public static final String BAD_AUDIO = "4003";
    private static final int FRAME_SAMPLES = 640;
    private static final int PARTIAL_EVERY = 5;
    private static final int ENDPOINT_SILENCE_FRAMES = 20;

    /** How a connection misbehaves: a text frame before its jwtAuthResp, or a close (4001) in its place. */
    public enum Fault { NONE, TEXT_FRAME, CLOSE }

    /** Taken by the next connection, then back to NONE. */
    public static volatile Fault nextFault = Fault.NONE;

    private static KeyPair rsa;

    private final Fault fault;
    private byte[] aesKey;
    private String appKey = "";
    private String sessionId;
    private NativeOpus opus;
    private boolean heardSpeech;
    private int speechFrames;
    private int silenceFrames;
    private int framesSinceAnswer;
    private double energy;

    private AsrSocketHandler(Fault fault) {
        this.fault = fault;
    }

    /** The route of /ws: upgrades the request to this handler. */
    public static MockResponse upgrade(RecordedRequest request) {
        Fault fault = nextFault;
        nextFault = Fault.NONE;
        return new MockResponse().withWebSocketUpgrade(new AsrSocketHandler(fault));
    }

    private static synchronized KeyPair rsa() throws Exception {
        if (rsa == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            rsa = generator.generateKeyPair();
        }
        return rsa;
    }

    @Override
    public synchronized void onMessage(WebSocket ws, okio.ByteString bytes) {
        try {
            XtcAsr$EncryptNetDataWrapper envelope = XtcAsr$EncryptNetDataWrapper.parseFrom(bytes.toByteArray());
            byte[] inner = envelope.getWrapperData().toByteArray();
            XtcAsr$NetDataWrapper wrapper = XtcAsr$NetDataWrapper.parseFrom(
                    envelope.getEncrypt() ? aes(Cipher.DECRYPT_MODE, inner) : inner);
            appKey = wrapper.getAppKey();
            switch (wrapper.getType()) {
                case "authWayReq":
                    send(ws, "authWayResp", message(1, "jwt", 2,
                            Base64.getEncoder().encodeToString(rsa().getPublic().getEncoded()), 3, 60L), false);
                    break;
                case "initAesReq": {
                    Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    rsaCipher.init(Cipher.DECRYPT_MODE, rsa().getPrivate());
                    byte[] key = rsaCipher.doFinal(XtcAsr$AesAuthRequestData.parseFrom(wrapper.getData())
                            .getEncryptAesKey().toByteArray());
                    boolean ok = key.length == 16 || key.length == 24 || key.length == 32;
                    if (ok) {
                        aesKey = key;
                    }
                    send(ws, "initAesResp", message(1, ok ? "200" : "400", 2, ok ? "success" : "bad aes key"), ok);
                    break;
                }
                case "jwtAuthReq": {
                    boolean ok = AsrJwtEndpoint.verify(XtcAsr$JwtAuthRequestData.parseFrom(wrapper.getData()).getJwtToken());
                    if (fault == Fault.CLOSE) {
                        ws.close(4001, "service unavailable");
                        return;
                    }
                    if (fault == Fault.TEXT_FRAME) {
                        ws.send("{\"type\":\"jwtAuthResp\"}");
                    }
                    send(ws, "jwtAuthResp", message(1, ok ? "200" : "401", 2, ok ? "success" : "invalid token"), true);
                    break;
                }
                case "asrReq":
                    onAsrRequest(ws, XtcAsr$AsrRequestData.parseFrom(wrapper.getData()));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ws.close(1011, String.valueOf(e));
        }
    }

    private void onAsrRequest(WebSocket ws, XtcAsr$AsrRequestData request) throws Exception {
        switch (request.getAction()) {
            case "open":
            case "start":
                sessionId = request.getSessionId();
                releaseDecoder();
                JniUtils.loadNativeLibrary();
                opus = new NativeOpus();
                opus.createDecoder(16000, 1);
                heardSpeech = false;
                newUtterance();
                break;
            case "process": {
                if (sessionId == null) {
                    return;
                }
                short[] pcm = new short[FRAME_SAMPLES];
                int n = opus.decode(request.getContent().toByteArray(), pcm, FRAME_SAMPLES);
                if (n <= 0) {
                    send(ws, "asrResp", result(BAD_AUDIO, false, ""), true);
                    sessionId = null;
                    return;
                }
                double sum = 0;
                for (int i = 0; i < n; i++) {
                    sum += (double) pcm[i] * pcm[i];
                }
                if (10 * Math.log10(sum / n / (32768.0 * 32768.0) + 1e-12) > SPEECH_DBFS) {
                    heardSpeech = true;
                    speechFrames++;
                    energy += sum / n;
                    silenceFrames = 0;
                } else if (speechFrames > 0) {
                    silenceFrames++;
                }
                if (speechFrames > 0 && silenceFrames >= ENDPOINT_SILENCE_FRAMES) {
                    send(ws, "asrResp", result("200", true, text()), true);
                    newUtterance();
                } else if (speechFrames > 0 && ++framesSinceAnswer >= PARTIAL_EVERY) {
                    send(ws, "asrResp", result("200", false, text()), true);
                    framesSinceAnswer = 0;
                }
                break;
            }
            case "end":
                if (sessionId == null) {
                    return;
                }
                if (speechFrames > 0) {
                    send(ws, "asrResp", result("200", true, text()), true);
                } else if (!heardSpeech) {
                    send(ws, "asrResp", result(NO_SPEECH, true, ""), true);
                }
                newUtterance();
                break;
            default:
                break;
        }
    }

    private void newUtterance() {
        speechFrames = 0;
        silenceFrames = 0;
        framesSinceAnswer = 0;
        energy = 0;
    }

    /** The recognised text: speech length and mean loudness of the utterance. */
    private String text() {
        double dbfs = 10 * Math.log10(energy / speechFrames / (32768.0 * 32768.0));
        return String.format(Locale.ROOT, "语音%.1f秒，音量%d分贝", speechFrames * 0.04, Math.round(dbfs));
    }

    private ByteString result(String code, boolean finish, String text) throws IOException {
        return message(1, sessionId, 3, finish, 4, code, 5, ByteString.copyFromUtf8(text));
    }

    @Override
    public void onClosing(WebSocket ws, int code, String reason) {
        ws.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket ws, int code, String reason) {
        releaseDecoder();
    }

    @Override
    public void onFailure(WebSocket ws, Throwable t, okhttp3.Response response) {
        releaseDecoder();
    }

    private synchronized void releaseDecoder() {
        if (opus != null) {
            opus.destroy();
            opus = null;
        }
    }

    private void send(WebSocket ws, String type, ByteString data, boolean encrypt) throws Exception {
        byte[] inner = message(1, appKey, 2, type, 4, data).toByteArray();
        ws.send(okio.ByteString.of(message(1, encrypt, 2,
                ByteString.copyFrom(encrypt ? aes(Cipher.ENCRYPT_MODE, inner) : inner)).toByteArray()));
    }

    private byte[] aes(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
        return cipher.doFinal(data);
    }

    /** A protobuf message from (field number, value) pairs (String, boolean, long or ByteString). */
    private static ByteString message(Object... fields) throws IOException {
        ByteString.Output out = ByteString.newOutput();
        CodedOutputStream coded = CodedOutputStream.newInstance(out);
        for (int i = 0; i < fields.length; i += 2) {
            int number = (Integer) fields[i];
            Object value = fields[i + 1];
            if (value instanceof String) {
                coded.writeString(number, (String) value);
            } else if (value instanceof Boolean) {
                coded.writeBool(number, (Boolean) value);
            } else if (value instanceof Long) {
                coded.writeInt64(number, (Long) value);
            } else {
                coded.writeBytes(number, (ByteString) value);
            }
        }
        coded.flush();
        return out.toByteString();
    }
}
