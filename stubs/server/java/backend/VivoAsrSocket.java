package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vivo.speechsdk.core.vivospeech.asr.audio.opus.Opus;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

/**
 * Stands in for vivo's cloud speech recognition websocket, the service the bundled speech SDK
 * (com.vivo.speechsdk) streams the microphone to at the wsHost of its account ({@link VivoAccountRoute}).
 * One instance serves one connection, speaking the protocol described at the top of the SDK's WsUrlSuffix:
 * <ul>
 * <li>the upgrade query carries appid, userid, ts and sign (hex HmacSHA256 of "appid&userid&ts" keyed with
 * the account's apiKey); the start text frame {"action":"start",..,"audio_format":"opus"|"pcm",..} is answered
 * {"action":"started",..,"sid":..}, or {"action":"error","code":..,"desc":..} for an unknown app, a wrong
 * signature or another audio format;</li>
 * <li>binary frames are audio (one Opus packet per 40 ms of 16 kHz mono PCM, decoded with the SDK's codec
 * stand-in, libvopus through its Opus class, so this handler runs in the app's class loader as the tests and
 * the start do; or plain s16le PCM); every {@value #FRAMES_PER_PARTIAL} frames a partial result with the text so
 * far; the binary frame "--end--" is answered with the final result (is_last).</li>
 * </ul>
 * Recognition is a plain stand-in: the text describes the voice in the decoded audio, i.e. the 40 ms frames
 * at or above {@value #VOICE_DBFS} dBFS: "语音&lt;seconds&gt;秒，音量&lt;their mean level in dBFS&gt;分贝" (as the
 * platform recogniser stand-in, AsrSocketHandler, words it). Audio with no such frame gives an empty text.
 */
public final class VivoAsrSocket extends WebSocketListener {

    public static final String PATH = "/asr/v2";

    /** Held back this long before the final result is sent (a slow server); 0 sends it at once. */
    public static volatile long finalDelayMs = 0;

    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SAMPLES = 640;
    private static final int FRAMES_PER_PARTIAL = 5;
    /** Clearly voiced; fainter sound that the client's VAD (RMS 500, about -36 dBFS) lets through is not. */
    private static final double VOICE_DBFS = -30;
    private static final double VOICE_RMS = 32768 * Math.pow(10, VOICE_DBFS / 20);
    private static final byte[] END = "--end--".getBytes(StandardCharsets.US_ASCII);

    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "vivo-asr-stand-in");
        t.setDaemon(true);
        return t;
    });

    private final HttpUrl url;
    private final String sid = "sid-" + Long.toHexString(System.nanoTime());
    private boolean started;
    private boolean opus;
    private int frames;
    private int resultId;
    private long voicedSamples;
    private double voicedEnergy;
    private ScheduledFuture<?> pendingFinal;

    private VivoAsrSocket(HttpUrl url) {
        this.url = url;
    }

    public static MockResponse respond(RecordedRequest request) {
        return new MockResponse().withWebSocketUpgrade(new VivoAsrSocket(request.getRequestUrl()));
    }

    @Override
    public synchronized void onMessage(WebSocket ws, String text) {
        JsonObject start;
        try {
            start = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            error(ws, 40002, "not a start frame");
            return;
        }
        String format = start.has("audio_format") ? start.get("audio_format").getAsString() : "";
        String appId = url.queryParameter("appid");
        if (!start.has("action") || !"start".equals(start.get("action").getAsString())) {
            error(ws, 40002, "not a start frame");
        } else if (!VivoAccountRoute.APP_ID.equals(appId)) {
            error(ws, 40001, "unknown appid");
        } else if (!sign(VivoAccountRoute.apiKey, appId + "&" + url.queryParameter("userid") + "&"
                + url.queryParameter("ts")).equals(url.queryParameter("sign"))) {
            error(ws, 40003, "signature mismatch");
        } else if (!"opus".equals(format) && !"pcm".equals(format)) {
            error(ws, 40004, "unsupported audio_format " + format);
        } else {
            started = true;
            opus = "opus".equals(format);
            JsonObject reply = new JsonObject();
            reply.addProperty("action", "started");
            reply.addProperty("code", 0);
            reply.addProperty("type", "asr");
            reply.addProperty("desc", "ok");
            reply.addProperty("sid", sid);
            ws.send(reply.toString());
        }
    }

    @Override
    public synchronized void onMessage(WebSocket ws, ByteString bytes) {
        if (!started) {
            return;
        }
        if (bytes.equals(ByteString.of(END))) {
            started = false;
            long delay = finalDelayMs;
            if (delay > 0) {
                pendingFinal = TIMER.schedule(() -> result(ws, true), delay, TimeUnit.MILLISECONDS);
            } else {
                result(ws, true);
            }
            return;
        }
        byte[] pcm = opus ? Opus.decode(bytes.toByteArray()) : bytes.toByteArray();
        if (pcm == null) {
            error(ws, 40005, "undecodable audio frame");
            started = false;
            return;
        }
        for (int off = 0; off < pcm.length; off += FRAME_SAMPLES * 2) {
            int end = Math.min(pcm.length, off + FRAME_SAMPLES * 2) & ~1;
            double energy = 0;
            for (int i = off; i < end; i += 2) {
                double s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
                energy += s * s;
            }
            int n = (end - off) / 2;
            if (n > 0 && Math.sqrt(energy / n) >= VOICE_RMS) {
                voicedSamples += n;
                voicedEnergy += energy;
            }
        }
        if (++frames % FRAMES_PER_PARTIAL == 0) {
            result(ws, false);
        }
    }

    @Override
    public synchronized void onClosing(WebSocket ws, int code, String reason) {
        if (pendingFinal != null) {
            pendingFinal.cancel(false);
        }
        ws.close(code, null);
    }

    @Override
    public synchronized void onFailure(WebSocket ws, Throwable t, Response response) {
        if (pendingFinal != null) {
            pendingFinal.cancel(false);
        }
    }

    /** The text recognised so far: how long and how loud the voice in the audio is. */
    private String text() {
        if (voicedSamples == 0) {
            return "";
        }
        double dbfs = 10 * Math.log10(voicedEnergy / voicedSamples / (32768.0 * 32768.0));
        return String.format(Locale.ROOT, "语音%.1f秒，音量%d分贝", voicedSamples / (double) SAMPLE_RATE, Math.round(dbfs));
    }

    private synchronized void result(WebSocket ws, boolean last) {
        JsonObject data = new JsonObject();
        data.addProperty("text", text());
        data.addProperty("result_id", ++resultId);
        data.addProperty("reformation", 0);
        data.addProperty("business_info", "");
        data.addProperty("is_last", last);
        data.addProperty("pinyin", "");
        JsonObject reply = new JsonObject();
        reply.addProperty("action", "result");
        reply.addProperty("type", "asr");
        reply.addProperty("code", 0);
        reply.addProperty("desc", "");
        reply.addProperty("sid", sid);
        reply.addProperty("is_finish", last);
        reply.addProperty("vad_code", 0);
        reply.add("data", data);
        ws.send(reply.toString());
    }

    private static void error(WebSocket ws, int code, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty("action", "error");
        reply.addProperty("code", code);
        reply.addProperty("desc", desc);
        ws.send(reply.toString());
    }

    private static String sign(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return ByteString.of(mac.doFinal(data.getBytes(StandardCharsets.UTF_8))).hex();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
