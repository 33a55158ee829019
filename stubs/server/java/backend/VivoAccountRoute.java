package backend;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stands in for the watch platform's vivo speech account service, GET /watch-func/vivo: it answers, in the
 * platform's envelope {"code":"200","desc":..,"data":..}, the account the bundled vivo speech SDK signs in with
 * (appId, apiKey, wsHost, vadMode). wsHost points at this same stand-in server, at the websocket that
 * {@link VivoAsrSocket} serves, so the SDK never reaches vivo's own hosts.
 */
public final class VivoAccountRoute {

    public static final String PATH = "/watch-func/vivo";

    /** The one account the stand-in knows; VivoAsrSocket checks the SDK's signature against it. */
    public static final String APP_ID = "xtcime-watch";
    public static final String DEFAULT_API_KEY = "stand-in-vivo-key";

    /** The account's current key: set another one and the signatures made with the old key fail. */
    public static volatile String apiKey = DEFAULT_API_KEY;

    private VivoAccountRoute() {
    }

    public static MockResponse respond(RecordedRequest request) {
        // the address the app reached this server at (e.g. 127.0.0.1:41234)
        String host = request.getHeader("Host");
        if (host == null) {
            host = request.getRequestUrl().host() + ":" + request.getRequestUrl().port();
        }
        JsonObject data = new JsonObject();
        data.addProperty("appId", APP_ID);
        data.addProperty("apiKey", apiKey);
        data.addProperty("wsHost", "ws://" + host + VivoAsrSocket.PATH);
        data.addProperty("vadMode", "");
        JsonObject body = new JsonObject();
        body.addProperty("code", "200");
        body.addProperty("desc", "ok");
        body.add("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }
}
