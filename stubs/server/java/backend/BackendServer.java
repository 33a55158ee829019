package backend;

import android.content.Context;

import com.brirevan.common.PlatformSettings;
import com.brirevan.httplib.HttpManager;
import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.xtcime.bean.AiTranslateBean;
import com.brirevan.xtcime.bean.AllRecommendKeyword;
import com.brirevan.xtcime.bean.CommCandidate;
import com.brirevan.xtcime.bean.EmojiBean;
import com.brirevan.xtcime.bean.FaceEmojiBean;
import com.brirevan.xtcime.bean.ImageEffectTime;
import com.brirevan.xtcime.bean.RecommendGifBean;
import com.brirevan.xtcime.bean.ResourceBean;
import com.brirevan.xtcime.bean.SensitiveWord;
import com.brirevan.xtcime.net.param.NetAiTranslateParam;
import com.brirevan.xtcime.net.param.NetModelAppVerParam;
import com.brirevan.xtcime.net.param.NetRecommendGifParam;
import com.brirevan.xtcime.net.param.NetResourceParam;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Stand-in for the input method's backend, which can't be had (the maker's servers): one small HTTP server on
 * 127.0.0.1 (okhttp's MockWebServer) that answers the app's HTTP API from the data files it
 * ships in stubs/server/data (on the test class path under {@code /server/}). Every answer is computed from
 * the request: translation word by word over a small table, GIFs by the keyword asked, the newest dictionary
 * zip and sensitive-word list compared with the client's and described by name, version and md5 of the file
 * served. It also serves those files (GET {@code /files/<path>}), for the downloader stand-in
 * (com.brirevan.qiniu.ICloudService) and Glide.
 *
 * API calls are POSTs with JSON bodies (field names as the app's net.param beans) and get HTTP 200 with the
 * envelope of com.brirevan.httplib.bean.NetBaseResult: {"code":"200","desc":..,"data":..}; a request the
 * backend refuses gets another code (e.g. "400") so the app takes its failure path.
 *
 * Start: {@code new BackendServer().start(0)} (port 0 = any free port), then {@link #baseUrl()}, and
 * {@link #pointAppAt(Context)} writes it to the app's setting {@code server_base_url}.
 * The speech endpoints (websockets and their token/account calls) are routed to their own classes here;
 * more endpoints are added with {@link #addRoute}.
 */
public class BackendServer implements Closeable {

    /** One endpoint: the reply to a request on its path. */
    public interface Route {
        MockResponse handle(RecordedRequest request) throws Exception;
    }

    public static final String FILES = "/files/";
    private static final String DATA = "/server/";
    private static final Pattern DICT_ZIP = Pattern.compile("^dict_[Vv](\\d+)\\.(\\d+)\\.(\\d+)_(\\d+)\\.zip$");
    private static final Pattern SENSITIVE_TXT = Pattern.compile("^sensitive_word_(\\d+)\\.txt$");
    /** Target languages written without spaces between words. */
    private static final List<String> UNSPACED = Arrays.asList("zh", "ja");

    private final MockWebServer server = new MockWebServer();
    /** Exact paths, and path prefixes (keys ending in "/"). */
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final List<String> languages = new ArrayList<>();
    private final List<String[]> words = new ArrayList<>();
    private final List<String[]> gifKeywords = new ArrayList<>();
    private final List<String[]> emojis = new ArrayList<>();
    private final List<String[]> faces = new ArrayList<>();
    private final List<String> commCandidates = new ArrayList<>();

    public BackendServer() throws IOException {
        List<String[]> table = readTable("translate.tsv");
        languages.addAll(Arrays.asList(table.get(0)));
        words.addAll(table.subList(1, table.size()));
        gifKeywords.addAll(readTable("gif_keywords.tsv"));
        emojis.addAll(readTable("emoji.tsv"));
        faces.addAll(readTable("face.tsv"));
        for (String[] line : readTable("comm_candidates.txt")) {
            commCandidates.add(line[0]);
        }

        post("/watch-func/inputmethod/trans", this::translate);
        post("/watch-func/inputmethod/gifKeyword/info", this::gifKeywordGroups);
        post("/watch-func/inputmethod/gifKeyword/listByKeyword", this::gifList);
        post("/watch-func/inputmethod/emoji/list", this::emojiList);
        post("/watch-func/inputmethod/face/list", this::faceList);
        post("/watch-func/inputmethod/commCandidate/list", this::commCandidateList);
        post("/watch-func/inputmethod/resource/info", this::resourceInfo);
        post("/base-service/sensitiveWord", this::sensitiveWord);
        addRoute(FILES, this::file);
        // speech recognition: the app's own websocket ASR with its JWT, and the speech SDK's
        addRoute("/ws", AsrSocketHandler::upgrade);
        addRoute("/watchaccount-service/authentication/getJwtToken", AsrJwtEndpoint::getJwtToken);
        addRoute(VivoAccountRoute.PATH, VivoAccountRoute::respond);
        addRoute(VivoAsrSocket.PATH, VivoAsrSocket::respond);
        addRoute(VivoAsrSocket.PATH + "/", VivoAsrSocket::respond);
    }

    // ---- start, address, extension ----

    /** Listens on 127.0.0.1:port (0 = any free port). */
    public BackendServer start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return route(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    /** e.g. http://127.0.0.1:41234/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    public int port() {
        return server.getPort();
    }

    /** The server itself (recorded requests: takeRequest(), getRequestCount()). */
    public MockWebServer mockWebServer() {
        return server;
    }

    /** Adds or replaces the route of a path; a path ending in "/" serves everything below it. */
    public synchronized void addRoute(String path, Route route) {
        routes.put(path, route);
    }

    /** Points the app at this server: writes the app's base-URL setting. */
    public void pointAppAt(Context context) {
        pointAppAt(context, baseUrl());
    }

    /** Writes the app's base-URL setting (platform_settings / server_base_url), read by HttpManager. */
    public static void pointAppAt(Context context, String baseUrl) {
        PlatformSettings.prefs(context).edit().putString(HttpManager.KEY_BASE_URL, baseUrl).commit();
    }

    @Override
    public void close() throws IOException {
        server.shutdown();
    }

    private void post(String path, Route route) {
        addRoute(path, request -> "POST".equals(request.getMethod()) ? route.handle(request)
                : envelope(405, "405", "POST only", null));
    }

    private MockResponse route(RecordedRequest request) {
        String path = request.getPath() == null ? "/" : request.getPath();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        Route route;
        synchronized (this) {
            route = routes.get(path);
            if (route == null) {
                for (Map.Entry<String, Route> entry : routes.entrySet()) {
                    if (entry.getKey().endsWith("/") && path.startsWith(entry.getKey())) {
                        route = entry.getValue();
                        break;
                    }
                }
            }
        }
        if (route == null) {
            return envelope(404, "404", "no such path: " + path, null);
        }
        try {
            return route.handle(request);
        } catch (JsonParseException e) {
            return envelope(200, "400", "bad request body: " + e.getMessage(), null);
        } catch (Exception e) {
            return envelope(500, "500", String.valueOf(e), null);
        }
    }

    // ---- replies ----

    private MockResponse ok(Object data) {
        return envelope(200, NetBaseResult.SUCCESS_CODE, "success", data);
    }

    private MockResponse envelope(int status, String code, String desc, Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("desc", desc);
        result.put("data", data);
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(result));
    }

    private <T> T body(RecordedRequest request, Class<T> type) {
        String json = request.getBody().readUtf8();
        T value = json.trim().isEmpty() ? null : gson.fromJson(json, type);
        if (value == null) {
            throw new JsonParseException("empty body");
        }
        return value;
    }

    private String fileUrl(String rel) {
        return baseUrl() + FILES.substring(1) + rel;
    }

    // ---- /watch-func/inputmethod/trans ----

    private MockResponse translate(RecordedRequest request) {
        NetAiTranslateParam param = body(request, NetAiTranslateParam.class);
        String text = param.getTransText();
        if (text == null || text.trim().isEmpty()) {
            return envelope(200, "400", "empty text", null);
        }
        int target = languages.indexOf(param.getTransTo());
        if (target < 0) {
            return envelope(200, "400", "unsupported target language: " + param.getTransTo(), null);
        }
        String result = translate(text, target);
        AiTranslateBean bean = new AiTranslateBean();
        bean.setTransResult(result);
        List<String> sensitive = sensitiveWords();
        bean.setCensorResult(!containsAny(text, sensitive) && !containsAny(result, sensitive));
        return ok(bean);
    }

    /** Longest table word at each place (any column) becomes the target column's word; the rest is kept. */
    private String translate(String text, int target) {
        boolean spaced = !UNSPACED.contains(languages.get(target));
        StringBuilder out = new StringBuilder();
        boolean lastWord = false;
        int i = 0;
        while (i < text.length()) {
            String match = null;
            String[] row = null;
            for (String[] r : words) {
                for (String w : r) {
                    if ((match == null || w.length() > match.length()) && matchesAt(text, i, w)) {
                        match = w;
                        row = r;
                    }
                }
            }
            String token;
            boolean word;
            if (row != null) {
                token = row[target];
                word = true;
                i += match.length();
            } else {
                int end = i + Character.charCount(text.codePointAt(i));
                if (isLatinLetter(text.codePointAt(i))) {
                    while (end < text.length() && isLatinLetter(text.codePointAt(end))) {
                        end += Character.charCount(text.codePointAt(end));
                    }
                }
                token = text.substring(i, end);
                word = isLatinLetter(token.codePointAt(0));
                i = end;
            }
            if (spaced && word && lastWord) {
                out.append(' ');
            }
            out.append(token);
            lastWord = word;
        }
        return out.toString();
    }

    /** A Latin-script word matches whole words only, ignoring case. */
    private static boolean matchesAt(String text, int i, String word) {
        if (!text.regionMatches(true, i, word, 0, word.length())) {
            return false;
        }
        if (!isLatinLetter(word.codePointAt(0))) {
            return true;
        }
        int end = i + word.length();
        return (i == 0 || !isLatinLetter(text.codePointBefore(i)))
                && (end >= text.length() || !isLatinLetter(text.codePointAt(end)));
    }

    private static boolean isLatinLetter(int cp) {
        return Character.isLetterOrDigit(cp) && cp < 0x2E80 || cp == '\'';
    }

    private static boolean containsAny(String text, List<String> words) {
        for (String w : words) {
            if (!w.isEmpty() && text.contains(w)) {
                return true;
            }
        }
        return false;
    }

    // ---- GIF keywords ----

    private MockResponse gifKeywordGroups(RecordedRequest request) {
        body(request, NetModelAppVerParam.class);
        Map<Integer, List<String>> groups = new LinkedHashMap<>();
        for (String[] row : gifKeywords) {
            groups.computeIfAbsent(Integer.parseInt(row[0]), k -> new ArrayList<>()).add(row[1]);
        }
        List<AllRecommendKeyword> list = new ArrayList<>();
        for (Map.Entry<Integer, List<String>> group : groups.entrySet()) {
            AllRecommendKeyword bean = new AllRecommendKeyword();
            bean.setGroupId(group.getKey());
            bean.setKeywords(group.getValue());
            list.add(bean);
        }
        return ok(list);
    }

    private MockResponse gifList(RecordedRequest request) {
        NetRecommendGifParam param = body(request, NetRecommendGifParam.class);
        String keyword = param.getKeyword() == null ? "" : param.getKeyword().trim();
        List<RecommendGifBean> list = new ArrayList<>();
        for (int r = 0; r < gifKeywords.size(); r++) {
            String[] row = gifKeywords.get(r);
            if (!row[1].equals(keyword)) {
                continue;
            }
            String[] images = row[2].split(",");
            for (int i = 0; i < images.length; i++) {
                RecommendGifBean bean = new RecommendGifBean();
                fillImage(bean, "gif" + (r + 1) + "_" + (i + 1), keyword + " " + (i + 1), "gif/" + images[i].trim(), i + 1);
                bean.setKeyword(keyword);
                bean.setModel(param.getModel());
                bean.setVersion(param.getAppVersion());
                list.add(bean);
            }
        }
        return ok(list);
    }

    private void fillImage(ImageEffectTime bean, String id, String name, String rel, int sort) {
        bean.setId(id);
        bean.setName(name);
        bean.setUrl(fileUrl(rel));
        bean.setAppUrl(fileUrl(rel));
        bean.setUrlKey(rel);
        bean.setPicKey(rel.substring(rel.lastIndexOf('/') + 1));
        bean.setSort(sort);
        bean.setEffectTime(0L);
        bean.setExpireTime(0L);
    }

    // ---- emoji, face emoji, common candidates ----

    private MockResponse emojiList(RecordedRequest request) {
        NetModelAppVerParam param = body(request, NetModelAppVerParam.class);
        List<EmojiBean> list = new ArrayList<>();
        for (int i = 0; i < emojis.size(); i++) {
            int cp = Integer.parseInt(emojis.get(i)[0], 16);
            EmojiBean bean = new EmojiBean();
            bean.setId("e" + Integer.toHexString(cp));
            bean.setName(emojis.get(i)[1]);
            bean.setSort(i + 1);
            bean.setKeyword(emojis.get(i)[1]);
            bean.setLanguage("zh");
            bean.setModel(param.getModel());
            bean.setVersion(param.getAppVersion());
            bean.setStatus(1);
            bean.setUnicode(String.valueOf(cp));
            bean.setHtmlCode("&#" + cp + ";");
            list.add(bean);
        }
        return ok(list);
    }

    private MockResponse faceList(RecordedRequest request) {
        body(request, NetModelAppVerParam.class);
        List<FaceEmojiBean> list = new ArrayList<>();
        for (int i = 0; i < faces.size(); i++) {
            String[] row = faces.get(i);
            FaceEmojiBean bean = new FaceEmojiBean();
            fillImage(bean, row[0], row[1], "face/" + row[3], i + 1);
            bean.setDescribe(row[2]);
            list.add(bean);
        }
        return ok(list);
    }

    private MockResponse commCandidateList(RecordedRequest request) {
        body(request, NetModelAppVerParam.class);
        List<CommCandidate> list = new ArrayList<>();
        for (int i = 0; i < commCandidates.size(); i++) {
            CommCandidate bean = new CommCandidate();
            bean.setSort(i + 1);
            bean.setValue(commCandidates.get(i));
            list.add(bean);
        }
        return ok(list);
    }

    // ---- dictionary resource and sensitive words ----

    private MockResponse resourceInfo(RecordedRequest request) throws IOException {
        NetResourceParam param = body(request, NetResourceParam.class);
        long[] client = parseVersion(param.getResVer(), param.getResTimeStamp());
        String newest = null;
        long[] version = null;
        for (String name : list("dict")) {
            Matcher m = DICT_ZIP.matcher(name);
            if (m.matches()) {
                long[] v = {Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), Long.parseLong(m.group(3)),
                        Long.parseLong(m.group(4))};
                if (version == null || compare(v, version) > 0) {
                    newest = name;
                    version = v;
                }
            }
        }
        ResourceBean bean = new ResourceBean();
        if (newest == null) {
            bean.setExistsUpdate(false);
            return ok(bean);
        }
        bean.setExistsUpdate(compare(version, client) > 0);
        bean.setFileName(newest);
        bean.setZipUrl(fileUrl("dict/" + newest));
        bean.setFileMD5(md5(read("dict/" + newest)));
        bean.setResVer(version[0] + "." + version[1] + "." + version[2]);
        bean.setResTimeStamp(version[3]);
        bean.setUpdateTime(version[3]);
        return ok(bean);
    }

    /** "maj.min.rev" + time stamp; anything unreadable counts as 0. */
    private static long[] parseVersion(String resVer, long timeStamp) {
        long[] v = {0, 0, 0, timeStamp};
        if (resVer != null) {
            String[] parts = resVer.trim().split("\\.");
            for (int i = 0; i < 3 && i < parts.length; i++) {
                try {
                    v[i] = Long.parseLong(parts[i].trim());
                } catch (NumberFormatException e) {
                    v[i] = 0;
                }
            }
        }
        return v;
    }

    private static int compare(long[] a, long[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return Long.compare(a[i], b[i]);
            }
        }
        return 0;
    }

    private MockResponse sensitiveWord(RecordedRequest request) throws IOException {
        String newest = newestSensitiveFile();
        SensitiveWord bean = new SensitiveWord();
        if (newest != null) {
            Matcher m = SENSITIVE_TXT.matcher(newest);
            m.matches();
            bean.setVersion(m.group(1));
            bean.setDownloadUrl(fileUrl("sensitive/" + newest));
            bean.setMd5(md5(read("sensitive/" + newest)));
        }
        return ok(bean);
    }

    private String newestSensitiveFile() throws IOException {
        String newest = null;
        long version = -1;
        for (String name : list("sensitive")) {
            Matcher m = SENSITIVE_TXT.matcher(name);
            if (m.matches() && Long.parseLong(m.group(1)) > version) {
                version = Long.parseLong(m.group(1));
                newest = name;
            }
        }
        return newest;
    }

    private List<String> sensitiveWords() {
        List<String> list = new ArrayList<>();
        try {
            String newest = newestSensitiveFile();
            if (newest != null) {
                for (String line : new String(read("sensitive/" + newest), StandardCharsets.UTF_8).split("\r?\n")) {
                    if (!line.trim().isEmpty()) {
                        list.add(line.trim());
                    }
                }
            }
        } catch (IOException e) {
            // no list: nothing is censored
        }
        return list;
    }

    // ---- file downloads ----

    private MockResponse file(RecordedRequest request) throws IOException {
        String rel = request.getPath().substring(FILES.length());
        int query = rel.indexOf('?');
        if (query >= 0) {
            rel = rel.substring(0, query);
        }
        if (!"GET".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(405);
        }
        byte[] data = rel.isEmpty() || rel.contains("..") || rel.endsWith("/") ? null : readOrNull(rel);
        if (data == null) {
            return new MockResponse().setResponseCode(404).setBody("not found: " + rel);
        }
        return new MockResponse().setHeader("Content-Type", contentType(rel)).setBody(new Buffer().write(data));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".gif")) {
            return "image/gif";
        }
        if (n.endsWith(".png")) {
            return "image/png";
        }
        if (n.endsWith(".zip")) {
            return "application/zip";
        }
        if (n.endsWith(".txt") || n.endsWith(".tsv")) {
            return "text/plain; charset=utf-8";
        }
        return "application/octet-stream";
    }

    // ---- data files (class path /server/...) ----

    private static byte[] readOrNull(String rel) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(DATA + rel)) {
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static byte[] read(String rel) throws IOException {
        byte[] data = readOrNull(rel);
        if (data == null) {
            throw new IOException("missing data file " + DATA + rel);
        }
        return data;
    }

    /** Non-comment, non-empty lines split at tabs. */
    private static List<String[]> readTable(String rel) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : new String(read(rel), StandardCharsets.UTF_8).split("\r?\n")) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\t"));
            }
        }
        return rows;
    }

    /** File names in a data folder, whether the data is a directory or inside a jar. */
    private static List<String> list(String folder) throws IOException {
        List<String> names = new ArrayList<>();
        URL url = BackendServer.class.getResource(DATA + folder + "/");
        if (url == null) {
            return names;
        }
        if ("file".equals(url.getProtocol())) {
            String[] files;
            try {
                files = new File(url.toURI()).list();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            if (files != null) {
                names.addAll(Arrays.asList(files));
            }
        } else if ("jar".equals(url.getProtocol())) {
            String prefix = DATA.substring(1) + folder + "/";
            Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(prefix) && name.length() > prefix.length()
                        && name.indexOf('/', prefix.length()) < 0) {
                    names.add(name.substring(prefix.length()));
                }
            }
        }
        return names;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
