package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the watch account service's ASR token call, POST
 * /watchaccount-service/authentication/getJwtToken, which can't be had. It issues a JWT
 * (HS256, signed with a key made at start-up) that the ASR websocket stand-in ({@link AsrSocketHandler})
 * accepts in its jwtAuthReq step until it expires, and answers in the platform envelope
 * {"code":"200","desc":"success","data":{"jwtToken":...,"expireTime":<ms epoch>}}.
 */
public final class AsrJwtEndpoint {
    /** How long an issued token lives. */
    public static final long LIFETIME_MS = 2 * 60 * 60 * 1000L;

    private static final byte[] SECRET = new byte[32];
    private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

    static {
        new SecureRandom().nextBytes(SECRET);
    }

    private AsrJwtEndpoint() {
    }

    public static MockResponse getJwtToken(RecordedRequest request) {
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        long expireTime = System.currentTimeMillis() + LIFETIME_MS;
        String body = "{\"code\":\"200\",\"desc\":\"success\",\"data\":{\"jwtToken\":\"" + issue(expireTime)
                + "\",\"expireTime\":" + expireTime + "}}";
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body);
    }

    static String issue(long expireTime) {
        String head = B64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String claims = B64.encodeToString(("{\"jti\":\"" + UUID.randomUUID() + "\",\"exp\":" + expireTime / 1000
                + "}").getBytes(StandardCharsets.UTF_8));
        return head + "." + claims + "." + B64.encodeToString(sign(head + "." + claims));
    }

    /** True for a token this endpoint issued that has not expired. */
    static boolean verify(String token) {
        String[] part = token == null ? new String[0] : token.split("\\.");
        if (part.length != 3 || !MessageDigest.isEqual(B64.encodeToString(sign(part[0] + "." + part[1]))
                .getBytes(StandardCharsets.UTF_8), part[2].getBytes(StandardCharsets.UTF_8))) {
            return false;
        }
        String claims = new String(Base64.getUrlDecoder().decode(part[1]), StandardCharsets.UTF_8);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"exp\":(\\d+)").matcher(claims);
        return m.find() && Long.parseLong(m.group(1)) * 1000 > System.currentTimeMillis();
    }

    private static byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
