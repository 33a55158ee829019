package app.asr;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.ime.serve.DictMakeCallback;
import app.ime.serve.RecommendGifService;
import app.net.ApiClient;
import app.storage.FileUtil;
import app.util.Logger;
import asr.error.ErrorResult;
import asr.socket.AsrWebSocket;
import asr.support.AsrUtils;
import com.brirevan.asr.R;
import com.brirevan.utils.encode.JSONUtil;
import com.brirevan.xtcime.bean.DictVersionBean;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;

/**
 * mode chooses one of two jobs: 0 connects the ASR websocket, and 1 builds the meme dictionary.
 * The fields are shared. In mode 0, location holds the websocket URL and extra the app key. In
 * mode 1, location holds the dictionary directory and extra the engine.
 */
public final class AsrTaskOnSubscribe implements Observable.OnSubscribe {

    public final Object owner;
    public final String location;
    public final Object extra;
    public final int mode;

    public AsrTaskOnSubscribe(AsrServiceImpl connection, String wsUrl, String appKey) {
        this.mode = 0;
        this.owner = connection;
        this.location = wsUrl;
        this.extra = appKey;
    }

    public AsrTaskOnSubscribe(RecommendGifService environment, XtcImeEngineService engine, String dictDirPath) {
        this.mode = 1;
        this.owner = environment;
        this.extra = engine;
        this.location = dictDirPath;
    }

    @Override
    public void call(Object obj) {
        Subscriber sub;
        AsrWebSocket webSocket;
        ErrorResult result;
        Context context;
        XtcImeEngineService engine;
        int currentState;
        DictVersionBean version;

        switch (mode) {
            case 0:
                AsrServiceImpl connection = (AsrServiceImpl) owner;
                String wsUrl = this.location;
                String appKey = (String) this.extra;

                sub = (Subscriber) obj;
                webSocket = connection.webSocketUtil;
                if (webSocket == null) {
                    if (!sub.isUnsubscribed()) {
                        sub.onError(new RuntimeException("mWebSocketUtil is null."));
                    }
                    return;
                }

                // An already connected socket completes at once with true. The URL and app key are
                // not checked or stored.
                if (webSocket.isConnected()) {
                    if (!sub.isUnsubscribed()) {
                        sub.onNext(true);
                        sub.onCompleted();
                    }
                    return;
                }

                // The notifier is installed before the checks. Each failure below errors the
                // subscriber through it and also sends an ErrorResult to the socket: 2003 for an
                // empty URL, 2004 for an empty app key, 2006 for a state that cannot start a
                // connect.
                webSocket.connectListener = new ConnectResultNotifier(connection, sub);

                result = null;
                if (TextUtils.isEmpty(wsUrl)) {
                    ConnectResultNotifier notifier = webSocket.connectListener;
                    if (notifier != null) {
                        notifier.notifyFailure();
                    }
                    result = new ErrorResult(2003,
                            webSocket.context.getString(R.string.asr_fail_tip));

                } else if (TextUtils.isEmpty(appKey)) {
                    ConnectResultNotifier notifier = webSocket.connectListener;
                    if (notifier != null) {
                        notifier.notifyFailure();
                    }
                    result = new ErrorResult(2004,
                            webSocket.context.getString(R.string.asr_fail_tip));

                } else {
                    currentState = webSocket.stateMachine.currentState.getStateCode();

                    AsrUtils.logDebug("WebSocketUtil", "startConnect mCurrentState:" + currentState);
                    // Only states 0, 4 and 5 may start a connect.
                    if (currentState == 0 || currentState == 4 || currentState == 5) {
                        // In state 4 with the same URL, success is reported without a new connect.
                        // The stored app key is kept, and the appKey passed in is not used.
                        if (wsUrl.equals(webSocket.session.url) && currentState == 4) {
                            // Same URL while in state 4: report success and go back to the init success state.
                            ConnectResultNotifier notifier = webSocket.connectListener;
                            if (notifier != null) {
                                notifier.notifySuccess();
                            }

                            // A new nonce is made before switching back to the init success state.
                            webSocket.generateNonce();
                            webSocket.stateMachine.currentState = webSocket.stateMachine.initSuccessState;
                            webSocket.stateMachine.processState();

                            AsrWebSocket.AsrCallback callback = webSocket.listener;
                            if (callback != null) {
                                // Here the socket listener must be a ServiceCallback, otherwise
                                // the cast throws ClassCastException.
                                AsrServiceImpl.ServiceCallback cb = (AsrServiceImpl.ServiceCallback) callback;
                                Handler handler = cb.service.uiHandler;
                                if (handler != null) {
                                    handler.sendEmptyMessage(AsrServiceImpl.UI_MSG_INIT);
                                }
                            }

                        } else {
                            // URL and app key are stored first so that they are in place when
                            // processState runs the connect state.
                            webSocket.session.url = wsUrl;
                            webSocket.session.appKey = appKey;

                            // Initial connect
                            webSocket.stateMachine.currentState = webSocket.stateMachine.connectState;
                            webSocket.stateMachine.processState();
                        }

                        return;
                    } else {
                        ConnectResultNotifier notifier = webSocket.connectListener;
                        if (notifier != null) {
                            notifier.notifyFailure();
                        }

                        result = new ErrorResult(2006,
                                webSocket.context.getString(R.string.asr_fail_tip));
                    }
                }

                webSocket.notifyError(result);
                return;

            default:
                RecommendGifService environment = (RecommendGifService) owner;
                engine = (XtcImeEngineService) this.extra;
                String dictDirPath = this.location;

                sub = (Subscriber) obj;
                context = environment.context;

                Context appContext = context.getApplicationContext();
                new ApiClient(context, 4);

                String dataPath = Logger.getStoragePath(appContext);
                Logger.prepareStorage(appContext);

                version = null;

                if (appContext != null && Logger.isStorageReady()) {
                    // The dict_tmp folder is created only when a context exists and storage is
                    // ready.
                    FileUtil.ensureDirectoryPath(appContext.getExternalFilesDir(null) + File.separator + "dict_tmp" + File.separator);
                }

                // Read the version from the version file.
                String filepath = UiStateHelper.concat(dataPath, "dict_version.json");
                File file = new File(filepath);

                if (file.exists()) {
                    String json = FileUtil.readTextFile(file);
                    try {
                        version = JSONUtil.fromJson(json, DictVersionBean.class);

                    } catch (Exception e) {
                        // An unparseable version file is deleted, and the built-in version is used
                        // instead.
                        file.delete();
                        Logger.logError("ResourceServeImpl", "getFromVersionFile fail ! json :" + json);
                    }

                }

                if (version == null) {
                    // Without a usable file, "1.2.7" is parsed: major 1, minor 2, revision 3. The
                    // middle group repeats a single digit, so it keeps only the last digit of the
                    // minor number; "1.12.7" would give minor 2.
                    version = new DictVersionBean();
                    if (!TextUtils.isEmpty("1.2.7")) {
                        Matcher matcher = Pattern.compile("(\\d+)\\.+(\\d)+\\.+(\\d+)").matcher("1.2.7");

                        if (matcher.find()) {
                            version.setMajorVersion(Integer.parseInt(matcher.group(1)));
                            version.setMinorVersion(Integer.parseInt(matcher.group(2)));
                            version.setRevision(Integer.parseInt(matcher.group(3)));
                        }
                    }
                }

                Logger.debug("RecommendGifServeImpl", "makeDictVersion:" + version);

                // Make dict file.
                if (version.getMajorVersion() <= 0) {
                    if (!sub.isUnsubscribed()) {
                        sub.onError(new Exception("majorVersion is invalid !"));
                    }
                    return;
                }

                engine.makeMemeDict(dictDirPath
                        , version.getMajorVersion()
                        , version.getMinorVersion()
                        , version.getRevision(), new DictMakeCallback(sub, 0));
                return;
        }

    }
}
