/*
 * Runs a client for a speech-recognition service over an OkHttp WebSocket, with a small state
 * machine that carries each connection through a handshake. The states go in a fixed order:
 * connect, request the server's RSA public key, send a fresh AES key wrapped with that RSA key,
 * send a JWT encrypted with the AES key, then success. Each server reply in
 * SocketListener.onMessage sets the next state and calls processState, which runs that state's
 * execute on the calling thread. Every failure path moves to InitFailureState, which stops the
 * keep-alive timer, and reports through AsrCallback. All of this works on the shared WsSession,
 * which holds the url, socket, keys, token and session id.
 */
package asr.socket;

import app.asr.ConnectResultNotifier;
import asr.support.AsrUtils;
import asr.error.ErrorResult;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.brirevan.asr.R;
import com.brirevan.proto.XtcAsr$AesAuthRequestData;
import com.brirevan.proto.XtcAsr$AuthWayResponseData;
import com.brirevan.proto.XtcAsr$CommResponseData;
import com.brirevan.proto.XtcAsr$EncryptNetDataWrapper;
import com.brirevan.proto.XtcAsr$JwtAuthRequestData;
import com.brirevan.proto.XtcAsr$NetDataWrapper;
import com.brirevan.system.account.AppInfoImpl;
import com.brirevan.system.account.WatchAccountBase;
import com.brirevan.utils.encode.EncryptUtil;
import com.brirevan.utils.encode.TokenGenerator;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

/**
 * Process-wide singleton; all connection state lives in its fields and is shared by the listener
 * callbacks and the state classes.
 */
public final class AsrWebSocket {
    public static volatile AsrWebSocket instance;
    /**
     * A server code equal to this is reported as a recoverable warning, the same as codes in the
     * range below.
     */
    private static int ASR_ERROR_ACCOUNT_TIME_OUT = 706;
    /**
     * Server codes from this value up to, but not including, ASR_ERROR_END are reported through
     * onWarning rather than onServerError.
     */
    private static int ASR_ERROR_START = 4000;
    private static int ASR_ERROR_END = 6000;
    /**
     * 上下文
     */
    public Context context;
    /**
     * Reloaded from the account in RsaKeyState before each key request, and sent as the account id
     * of every outgoing request.
     */
    public String accountId;
    /**
     * Shared by all states and listener callbacks: url, socket, appKey, rsaPubKey, aesKey,
     * jwtToken and sessionId are all read and written here.
     */
    public WsSession session;
    /**
     * Reset to zero by close.
     */
    public AtomicInteger index = new AtomicInteger(0);
    /**
     * Receives recognition results, readiness and all errors and warnings; every use checks it for
     * null, so it may stay unset.
     */
    public AsrCallback listener;
    public OkHttpClient httpClient;
    /**
     * Told only whether the socket opened (onOpen) or failed (onFailure), not whether the
     * handshake that follows succeeded.
     */
    public ConnectResultNotifier connectListener;
    public SocketListener socketListener;
    public StateMachine stateMachine;
    public final Object indexLock = new Object();
    /**
     * Source of message ids for outgoing requests, read through nextSequence.
     */
    public AtomicLong sequence = new AtomicLong(0);
    public final Object sequenceLock = new Object();
    public final Object sessionLock = new Object();
    /**
     * Elapsed-realtime time of the last server error that was passed to the listener; read and
     * written only while holding errorLock.
     */
    public volatile long lastErrorTime = 0;
    public final Object errorLock = new Object();

    /**
     * Builds the client with a 10 s connect timeout and 5 s read and write timeouts. The grey
     * interceptor is added only when the app info gives a non-empty grey value.
     */
    public AsrWebSocket(Context context) {
        this.context = context;
        if (null == httpClient) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .writeTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(5, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS);
            String grey = AppInfoImpl.getDefaultInstance(this.context.getApplicationContext()).getGrey();
            if (!TextUtils.isEmpty(grey)) {
                builder.addInterceptor(new GreyHeaderInterceptor(this, grey));
            }
            httpClient = builder.build();
        }
        session = new WsSession();
        socketListener = new SocketListener();
        stateMachine = new StateMachine();
        accountId = WatchAccountBase.getAccountWatchId(context);
        AsrUtils.logDebug("WebSocketUtil", "WebSocketUtil init mAccountId:" + accountId);
    }

    /**
     * Double-checked locking on the volatile field makes sure only one instance is built. The
     * application context is stored, so the singleton never keeps a shorter-lived context alive.
     */
    public static AsrWebSocket getInstance(Context context) {
        if (null == instance) {
            synchronized (AsrWebSocket.class) {
                if (null == instance) {
                    instance = new AsrWebSocket(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * True only in InitSuccessState (code 4), which means the JWT handshake has finished. A socket
     * that is open but not yet authenticated does not count.
     */
    public final boolean isConnected() {
        return stateMachine.currentState.getStateCode() == 4;
    }

    /**
     * 识别过程的回调
     */
    public interface AsrCallback {
        /**
         * 收到识别结果
         */
        void onReceived(XtcAsr$NetDataWrapper result);

        /**
         * 初始化完成
         */
        void onReady();

        /**
         * 连接或初始化失败
         */
        void onError(int code, String msg);

        /**
         * 可继续的异常提示
         */
        void onWarning(int code, String msg);

        /**
         * 服务端返回的错误
         */
        void onServerError(int code, String msg);
    }

    /**
     * Puts the machine into the failure state and runs it before telling the listener, so the
     * keep-alive timer is stopped by the time onError fires.
     */
    public final void notifyError(ErrorResult errorResult) {
        stateMachine.currentState = stateMachine.initFailureState;
        stateMachine.processState();
        if (null != listener) {
            // 主线程去通知错误
            listener.onError(errorResult.code, errorResult.message);
        }
    }

    /**
     * Receives all OkHttp socket events. Close and failure events reset the session and report
     * errors. Binary frames carry the handshake replies and recognition results, and drive the
     * state machine forward.
     */
    public final class SocketListener extends WebSocketListener {

        /**
         * Called after the close handshake finishes. The WebSocket close code is passed to onError
         * as the error code.
         */
        @Override
        public final void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            AsrUtils.logWarning("WebSocketUtil", "MyWebSocketListener onClosed code:" + code + ", reason:" + reason);
            session.reset();
            String errorTip = context.getString(R.string.asr_fail_tip);
            stateMachine.currentState = stateMachine.initFailureState;
            stateMachine.processState();
            if (null != listener) {
                listener.onError(code, errorTip);
            }
        }

        @Override
        public final void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            AsrUtils.logWarning("WebSocketUtil", "MyWebSocketListener onClosing code:" + code + ", reason:" + reason);
            // Moving to the failure state here stops the keep-alive timer as soon as the server
            // starts closing, before the close completes.
            session.reset();
            stateMachine.currentState = stateMachine.initFailureState;
            stateMachine.processState();
            // Answer the server's close; onClosed follows and reports the error once.
            webSocket.close(1000, null);
        }

        /**
         * Called when the connection cannot be opened or breaks. connectListener is told first, so
         * whoever is waiting on the connect attempt learns of it before the state machine and
         * AsrCallback do.
         */
        @Override
        public final void onFailure(WebSocket webSocket, Throwable t, Response response) {
            super.onFailure(webSocket, t, response);
            AsrUtils.logWarning("WebSocketUtil", "MyWebSocketListener onFailure response:" + response + ", t:" + t);
            session.reset();
            if (null != connectListener) {
                connectListener.notifyFailure();
            }
            // With no HTTP response, for example when the network fails before the upgrade, 5000
            // is reported instead of an HTTP status.
            int code = response == null ? 5000 : response.code();
            String errorTip = context.getString(R.string.asr_fail_tip);
            // 触发错误回调，统一错误通知处理入口
            stateMachine.currentState = stateMachine.initFailureState;
            stateMachine.processState();
            if (null != listener) {
                listener.onError(code, errorTip);
            }
        }

        @Override
        public final void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            if (null != listener) {
                String errorTip = context.getString(R.string.asr_fail_tip);
                listener.onWarning(3004, errorTip);
            }
        }

        @Override
        public final void onOpen(WebSocket webSocket, Response response) {
            super.onOpen(webSocket, response);
            AsrUtils.logDebug("WebSocketUtil", "MyWebSocketListener onOpen");
            // WebSocket 已连接
            session.socket = webSocket;
            if (null != connectListener) {
                connectListener.notifySuccess();
            }
        }

        @Override
        public final void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
            try {
                XtcAsr$EncryptNetDataWrapper encryptNetDataWrapper = XtcAsr$EncryptNetDataWrapper.parseFrom(bytes.asByteBuffer());
                AsrUtils.logTransDebug("WebSocketUtil", "MyWebSocketListener onMessage <<< " + WsLogFormatter.formatWrapper(encryptNetDataWrapper, EncryptUtil.base64Decoder(session.aesKey)));
                XtcAsr$NetDataWrapper dataWrapper;
                if (encryptNetDataWrapper.getEncrypt()) {
                    if (!TextUtils.isEmpty(session.aesKey)) {
                        byte[] decryptBytes = AsrUtils.decryptAes(encryptNetDataWrapper.getWrapperData().toByteArray(), EncryptUtil.base64Decoder(session.aesKey));
                        if (null != decryptBytes) {
                            dataWrapper = XtcAsr$NetDataWrapper.parseFrom(decryptBytes);
                        } else {
                            dataWrapper = null;
                            AsrUtils.logError("WebSocketUtil", "server data decrypt error! (netData decrypt error) ");
                        }
                    } else {
                        dataWrapper = null;
                        AsrUtils.logError("WebSocketUtil", "server data decrypt error! (Key is null) ");
                    }
                } else {
                    dataWrapper = XtcAsr$NetDataWrapper.parseFrom(encryptNetDataWrapper.getWrapperData());
                }
                if (null == dataWrapper) {
                    AsrUtils.logError("WebSocketUtil", "server data decrypt error! ");
                    String errorTip = context.getString(R.string.asr_fail_tip);
                    ErrorResult result = new ErrorResult(3005, errorTip);
                    notifyError(result);
                    return;
                }
                String type = dataWrapper.getType();
                // Reply to authWayReq. The heartbeat period is only overwritten when the server
                // sends a positive value, so 0 keeps the timer's current period. Both authWay and
                // the RSA key must be non-empty; authWay is only checked, never used further.
                if ("authWayResp".equals(type)) {
                    XtcAsr$AuthWayResponseData responseData = XtcAsr$AuthWayResponseData.parseFrom(dataWrapper.getData());
                    String authWay = responseData.getAuthWay();
                    String key = responseData.getRsaPubKey();
                    long alive = responseData.getHeartbeatSeconds();
                    KeepAliveTimer keepAliveTimer = KeepAliveTimer.getInstance(context);
                    if (alive > 0) {
                        keepAliveTimer.periodSeconds = alive;
                    }
                    AsrUtils.logDebug("KeepAliveUtil", "set keep alive:" + keepAliveTimer.periodSeconds + ", interval:" + alive);
                    if ((TextUtils.isEmpty(authWay)
                            || TextUtils.isEmpty(key))) {
                        ErrorResult result = new ErrorResult(2008, context.getString(R.string.asr_fail_tip));
                        notifyError(result);
                        return;
                    }
                    // Storing the public key before switching states matters, because
                    // EncryptAesState reads it from the session straight away.
                    session.rsaPubKey = responseData.getRsaPubKey();
                    stateMachine.currentState = stateMachine.encryptAesState;
                    stateMachine.processState();
                } else if ("initAesResp".equals(type)) {
                    XtcAsr$CommResponseData responseData = XtcAsr$CommResponseData.parseFrom(dataWrapper.getData());
                    String code = responseData.getCode();
                    if (!"200".equals(code)) {
                        session.aesKey = null;
                        ErrorResult result = new ErrorResult(3002, context.getString(R.string.asr_fail_tip));
                        notifyError(result);
                        return;
                    }
                    stateMachine.currentState = stateMachine.authJwtState;
                    stateMachine.processState();
                } else if ("jwtAuthResp".equals(type)) {
                    XtcAsr$CommResponseData responseData = XtcAsr$CommResponseData.parseFrom(dataWrapper.getData());
                    String code = responseData.getCode();
                    if (!"200".equals(code)) {
                        ErrorResult result = new ErrorResult(3003, context.getString(R.string.asr_fail_tip));
                        notifyError(result);
                        return;
                    }
                    generateNonce();
                    stateMachine.currentState = stateMachine.initSuccessState;
                    stateMachine.processState();
                    if (null != listener) {
                        listener.onReady();
                    }
                } else if ("heartbeat".equals(type)) {
                    // 心跳报文
                } else if ("asrResp".equals(type)) {
                    if (null != listener) {
                        listener.onReceived(dataWrapper);
                    }
                } else if ("commonResp".equals(type) || TextUtils.isEmpty(type)) {
                    XtcAsr$CommResponseData responseData = XtcAsr$CommResponseData.parseFrom(dataWrapper.getData());
                    String code = responseData.getCode();
                    if (null != listener && !"200".equals(code)) {
                        AsrUtils.logError("WebSocketUtil", "server error:" + code + ", " + responseData.getDesc());
                        // 一秒内只通知一次
                        boolean flag;
                        synchronized (errorLock) {
                            long current = SystemClock.elapsedRealtime();
                            flag = current - lastErrorTime > 1000;
                            if (flag) {
                                lastErrorTime = current;
                            }
                        }
                        if (flag) {
                            try {
                                int intCode = Integer.parseInt(code);
                                // For example "4500" or "706" lead to warning 3007, while "6000"
                                // or "404" lead to server error 3008.
                                if ((ASR_ERROR_START <= intCode && intCode < ASR_ERROR_END) || ASR_ERROR_ACCOUNT_TIME_OUT == intCode) {
                                    String errorTip = context.getString(R.string.asr_fail_tip);
                                    listener.onWarning(3007, errorTip);
                                } else {
                                    String errorTip = context.getString(R.string.asr_fail_tip);
                                    listener.onServerError(3008, errorTip);
                                }
                            } catch (NumberFormatException e) {
                                String errorTip = context.getString(R.string.asr_fail_tip);
                                listener.onServerError(3008, errorTip);
                                AsrUtils.logError("WebSocketUtil", "NumberFormatException server error:" + code);
                            }
                        }
                    }
                } else {
                    // Unknown types are only logged. State does not change and the listener is not
                    // called.
                    AsrUtils.logWarning("WebSocketUtil", "server data decrypt error! (type:" + type + " not support).");
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                String errorTip = context.getString(R.string.asr_fail_tip);
                ErrorResult result = new ErrorResult(3005, errorTip);
                notifyError(result);
            }
        }
    }

    /**
     * One step of the handshake. getStateCode gives its code for logs and isConnected, and execute
     * does its work when StateMachine.processState runs it.
     */
    public interface State {
        int getStateCode();
        void execute();
    }

    /**
     * Step 0. Needs a non-empty session url (error 2003 otherwise). It starts an asynchronous
     * connect, and the outcome arrives later in socketListener.
     */
    public final class ConnectState implements State {

        @Override
        public final int getStateCode() {
            return 0;
        }

        @Override
        public final void execute() {
            // Locks the same monitor as the synchronized methods sendData and close, so a connect
            // never overlaps a send or a close.
            synchronized (AsrWebSocket.this) {
                AsrUtils.logDebug("WebSocketUtil", "START CONNECT");
                ErrorResult result;
                if (TextUtils.isEmpty(session.url)) {
                    result = new ErrorResult(2003, context.getString(R.string.asr_fail_tip));
                    notifyError(result);
                    return;
                }
                Request request = new Request.Builder().url(session.url).build();
                AsrUtils.logDebug("WebSocketUtil", "DO CONNECT");
                httpClient.newWebSocket(request, socketListener);
            }
        }
    }

    /**
     * Step 1. Needs appKey (2004), an account id (2005) and an open socket (2007). It then asks
     * the server for its auth method and RSA key with an authWayReq.
     */
    public final class RsaKeyState implements State {

        @Override
        public final int getStateCode() {
            return 1;
        }

        @Override
        public final void execute() {
            AsrUtils.logDebug("WebSocketUtil", "START getRSAKey");
            ErrorResult result;
            if (TextUtils.isEmpty(session.appKey)) {
                result = new ErrorResult(2004, context.getString(R.string.asr_fail_tip));
                notifyError(result);
                return;
            }
            // Read again on every attempt, so an account that changed since construction is picked
            // up here.
            accountId = WatchAccountBase.getAccountWatchId(context);
            if (TextUtils.isEmpty(accountId)) {
                result = new ErrorResult(2005, context.getString(R.string.asr_fail_tip));
                notifyError(result);
                return;
            }
            if (null == session.socket) {
                result = new ErrorResult(2007, context.getString(R.string.asr_fail_tip));
                notifyError(result);
                return;
            }
            AsrUtils.logDebug("WebSocketUtil", "DO getRSAKey");
            XtcAsr$NetDataWrapper.NetDataWrapperBuilder dataBuilder = XtcAsr$NetDataWrapper.newBuilder();
            dataBuilder.setAppKey(session.appKey)
                    .setType("authWayReq")
                    .setAccountId(accountId)
                    .setMsgId(nextSequence());
            XtcAsr$NetDataWrapper dataWrapper = dataBuilder.build();
            // Sent unencrypted because no AES key has been agreed yet at this point.
            sendData(encryptNetData(dataWrapper, false));
        }
    }

    /**
     * Step 2. Generates a random 256-bit AES key and encrypts its raw bytes with the server's
     * base64 X.509 RSA public key (PKCS#1 padding). It then sends the result in an initAesReq.
     */
    public final class EncryptAesState implements State {

        @Override
        public final int getStateCode() {
            return 2;
        }

        @Override
        public final void execute() {
            AsrUtils.logDebug("WebSocketUtil", "START encryptAES");
            ErrorResult result;
            String rsaPubKey = session.rsaPubKey;
            if (TextUtils.isEmpty(rsaPubKey)) {
                result = new ErrorResult(2008, context.getString(R.string.asr_fail_tip));
                notifyError(result);
                return;
            }
            if (null == session.socket) {
                result = new ErrorResult(2007, context.getString(R.string.asr_fail_tip));
                notifyError(result);
                return;
            }
            // 生成随机密钥
            byte[] encryptedAesKey = null;
            String pwdBase64 = null;
            // 生成密钥并用公钥加密了
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                Key aesKey = generator.generateKey();
                // This branch repeats what notifyError does inline, reporting 2009 after entering
                // the failure state.
                if (null == aesKey) {
                    String errorTip = context.getString(R.string.asr_fail_tip);
                    stateMachine.currentState = stateMachine.initFailureState;
                    stateMachine.processState();
                    if (null != listener) {
                        listener.onError(2009, errorTip);
                    }
                    return;
                }
                // 密钥
                pwdBase64 = EncryptUtil.base64Encoder(aesKey.getEncoded());
                // 密钥转字节
                byte[] pwdBase = aesKey.getEncoded();
                // 公钥
                String pKey = session.rsaPubKey;
                // 加密
                if (pwdBase != null && !TextUtils.isEmpty(pKey)) {
                    // 密码算法
                    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    // 解码公钥
                    byte[] publicBytes = EncryptUtil.base64Decoder(pKey);
                    // 获取公钥
                    X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
                    PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
                    c.init(Cipher.ENCRYPT_MODE, publicKey);
                    // 解码 后 + 加密
                    encryptedAesKey = c.doFinal(pwdBase);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null == pwdBase64 || null == encryptedAesKey) {
                String errorTip = context.getString(R.string.asr_fail_tip);
                result = new ErrorResult(2009, errorTip);
                notifyError(result);
                return;
            }
            AsrUtils.logDebug("WebSocketUtil", "DO encryptAES");
            // The key goes into the session only after RSA wrapping worked, so a failed attempt
            // never leaves a half-set key behind.
            session.aesKey = pwdBase64;
            XtcAsr$AesAuthRequestData aesData = XtcAsr$AesAuthRequestData.newBuilder().build();
            aesData.setEncryptAesKey(com.google.protobuf.ByteString.copyFrom(encryptedAesKey, 0, encryptedAesKey.length));
            XtcAsr$NetDataWrapper.NetDataWrapperBuilder dataBuilder = XtcAsr$NetDataWrapper.newBuilder();
            dataBuilder.setAppKey(session.appKey)
                    .setType("initAesReq")
                    .setAccountId(accountId)
                    .setMsgId(nextSequence());
            XtcAsr$NetDataWrapper dataWrapper = dataBuilder.build();
            dataWrapper.setData(aesData.toByteString());
            // 不加密
            sendData(encryptNetData(dataWrapper, false));
        }
    }

    /**
     * Step 3. Needs a socket (2007), a JWT token (2010) and the AES key set by step 2 (2009). It
     * sends the token in the first AES-encrypted message.
     */
    public final class AuthJwtState implements State {
        @Override
        public final int getStateCode() {
            return 3;
        }

        @Override
        public final void execute() {
            AsrUtils.logDebug("WebSocketUtil", "START authJwtToken");
            ErrorResult result;
            if (null == session.socket) {
                result = new ErrorResult(2007, context.getString(R.string.asr_fail_tip));
                notifyError(result);
                return;
            }
            if (TextUtils.isEmpty(session.jwtToken)) {
                result = new ErrorResult(2010, context.getString(R.string.asr_fail_tip));
                notifyError(result);
                return;
            }
            if (TextUtils.isEmpty(session.aesKey)) {
                result = new ErrorResult(2009, context.getString(R.string.asr_fail_tip));
                notifyError(result);
                return;
            }
            AsrUtils.logDebug("WebSocketUtil", "DO authJwtToken");
            AsrUtils.logDebug("WebSocketUtil", "jwtToken:***, accountId:" + accountId);
            XtcAsr$JwtAuthRequestData jwtAuthData = XtcAsr$JwtAuthRequestData.newBuilder().build();
            jwtAuthData.setJwtToken(session.jwtToken);
            XtcAsr$NetDataWrapper.NetDataWrapperBuilder dataBuilder = XtcAsr$NetDataWrapper.newBuilder();
            dataBuilder.setAppKey(session.appKey)
                    .setType("jwtAuthReq")
                    .setAccountId(accountId)
                    .setMsgId(nextSequence());
            XtcAsr$NetDataWrapper dataWrapper = dataBuilder.build();
            dataWrapper.setData(jwtAuthData.toByteString());
            sendData(encryptNetData(dataWrapper, true));
        }
    }

    /**
     * Step 4, the only state for which isConnected is true. Entering it starts the heartbeat
     * timer.
     */
    public final class InitSuccessState implements State {

        @Override
        public final int getStateCode() {
            return 4;
        }

        @Override
        public final void execute() {
            AsrUtils.logDebug("WebSocketUtil", "InitSuccessState execute");
            KeepAliveTimer.getInstance(context).start();
        }
    }

    /**
     * Step 5. It is entered on every error path, and stopping the keep-alive timer here ends
     * heartbeats for a dead or unauthenticated connection.
     */
    public final class InitFailureState implements State {

        @Override
        public final int getStateCode() {
            return 5;
        }

        @Override
        public final void execute() {
            AsrUtils.logDebug("WebSocketUtil", "InitFailureState execute");
            KeepAliveTimer.getInstance(context).stop();
        }
    }

    /**
     * Holds one instance of each state, with currentState pointing to the one to run next. Callers
     * assign currentState and then call processState, so each transition happens on the thread
     * that calls it, usually an OkHttp callback thread.
     */
    public final class StateMachine {
        public State currentState;

        public final State connectState = new ConnectState();
        public final State rsaKeyState = new RsaKeyState();
        public final State encryptAesState = new EncryptAesState();
        public final State authJwtState = new AuthJwtState();
        public final State initSuccessState = new InitSuccessState();
        public final State initFailureState = new InitFailureState();

        StateMachine() {
            currentState = connectState;
        }

        public final void processState() {
            if (null != currentState) {
                AsrUtils.logDebug("WebSocketUtil", "WebSocketStateMachine currentState:" + currentState.getStateCode());
                currentState.execute();
            }
        }
    }

    /**
     * When isEncrypt is set, the serialized wrapper is encrypted with the session AES key
     * (AES/ECB/PKCS5Padding) and the envelope is flagged as encrypted. Otherwise the plain
     * serialized bytes go in with encrypt=false. A missing key or any cipher error returns null,
     * which sendData reports as 2022.
     */
    public final XtcAsr$EncryptNetDataWrapper encryptNetData(XtcAsr$NetDataWrapper dataWrapper, boolean isEncrypt) {
        if (isEncrypt) {
            if (TextUtils.isEmpty(session.aesKey)) {
                AsrUtils.logWarning("WebSocketUtil", "encryptNetData key is null.");
                return null;
            }
            byte[] content;
            try {
                byte[] plainBytes = dataWrapper.toByteArray();
                byte[] keyBytes = EncryptUtil.base64Decoder(session.aesKey);
                if (plainBytes != null && keyBytes != null) {
                    SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                    Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec);
                    content = cipher.doFinal(plainBytes);
                } else {
                    content = null;
                }
            } catch (Exception e) {
                AsrUtils.logError("WebSocketUtil", "encryptNetData encrypt error:" + e.getMessage());
                content = null;
            }
            if (null == content) {
                AsrUtils.logWarning("WebSocketUtil", "encryptNetData return.");
                return null;
            }
            XtcAsr$EncryptNetDataWrapper envelope = XtcAsr$EncryptNetDataWrapper.newBuilder().build();
            envelope.setEncrypt(true);
            envelope.setWrapperData(com.google.protobuf.ByteString.copyFrom(content, 0, content.length));
            return envelope;
        } else {
            XtcAsr$EncryptNetDataWrapper envelope = XtcAsr$EncryptNetDataWrapper.newBuilder().build();
            envelope.setEncrypt(false);
            envelope.setWrapperData(dataWrapper.toByteString());
            return envelope;
        }
    }

    /**
     * Replaces the session id under sessionLock. It is called once each time JWT authentication
     * succeeds.
     */
    public final void generateNonce() {
        synchronized (sessionLock) {
            session.sessionId = TokenGenerator.generate();
        }
    }

    /**
     * getAndIncrement wraps from Long.MAX_VALUE to Long.MIN_VALUE; when a negative value comes
     * back, the counter is set back to zero and 0 is returned, so ids never go negative.
     */
    public final long nextSequence() {
        synchronized (sequenceLock) {
            long current = sequence.getAndIncrement();
            if (current < 0) {
                sequence.set(0);
                return 0;
            }
            return current;
        }
    }

    /**
     * Synchronized, so frames go out one at a time and never during connect or close. A missing
     * url or socket is sent straight to onError (2023) without changing state. A null envelope
     * goes through notifyError (2022) and moves to the failure state.
     */
    public final synchronized void sendData(XtcAsr$EncryptNetDataWrapper envelope) {
        if (TextUtils.isEmpty(session.url)
                || null == session.socket) {
            AsrUtils.logWarning("WebSocketUtil", "send data param fail, url:" + session.url);
            if (null != listener) {
                String errorTip = context.getString(R.string.asr_fail_tip);
                listener.onError(2023, errorTip);
            }
            return;
        }
        if (null == envelope) {
            notifyError(new ErrorResult(2022, context.getString(R.string.asr_fail_tip)));
            return;
        }
        AsrUtils.logDebug("WebSocketUtil", "send currentState:" + stateMachine.currentState.getStateCode() + ", thread:" + Thread.currentThread());
        AsrUtils.logTransDebug("WebSocketUtil", ">>>" + WsLogFormatter.formatWrapper(envelope, EncryptUtil.base64Decoder(session.aesKey)));
        session.socket.send(ByteString.of(envelope.toByteArray(), 0, envelope.toByteArray().length));
        AsrUtils.logTransDebug("WebSocketUtil", ">>> send over.");
    }

    /**
     * 关闭 WebSocket 连接
     */
    public final synchronized void close() {
        // Closes with WebSocket code 1001 ("going away"). The session is then reset and the
        // machine goes back to connectState, so the next processState starts a new connection from
        // the beginning.
        WebSocket socket = session.socket;
        AsrUtils.logDebug("WebSocketUtil", "close ws:" + socket);
        if (null != socket) {
            socket.close(1001, context.getString(R.string.asr_fail_tip));
        }
        session.reset();
        stateMachine.currentState = stateMachine.connectState;
        KeepAliveTimer.getInstance(context).stop();
        index.set(0);
    }

}
