/*
 * Starts and stops a speech SDK made of optional ASR, TTS and NLU modules. init checks its
 * arguments on the caller's thread, then queues a task on a shared thread pool. That task
 * validates SdkParams, sets up tracking, preferences and networking, and initializes each module
 * whose class is present. It then configures logging and the WebSocket client, and finally sets
 * the static mHasInit flag and calls the listener. Any failure stops the sequence and reports a
 * code through onInitFailed. SdkParams, built through its Builder, carries the values the modules
 * receive, and destroy clears the flag and tears down shared services.
 */
package com.vivo.speechsdk.application;

import app.asr.UiStateHelper;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.speechsdk.SdkConfig;
import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.NetworkUtil;
import com.vivo.speechsdk.base.utils.SharedPrefsUtil;
import com.vivo.speechsdk.base.utils.log.LogUtil;
import com.vivo.speechsdk.base.utils.log.Logger;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.internal.monitor.ErrorMonitor;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;
import com.vivo.speechsdk.core.vivospeech.nlu.VivoNluSpeechCore;
import com.vivo.speechsdk.core.vivospeech.synthesise.VivoTtsSpeechCore;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * SDK  入口，集成ASR，TTS， NLU三个模块。
 */
public final class SpeechSdk {
    /**
     * Written only by destroy (false) and by the end of a successful init task (true); volatile so
     * a value written on the pool thread is seen by callers of hasInit and init on other threads.
     */
    private static volatile boolean mHasInit = false;

    /**
     * Fully qualified class names probed with Class.forName, so a module whose classes are not
     * packaged is skipped instead of initialized.
     */
    private static final String MODULE_VIVO_ASR = "com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore";
    private static final String MODULE_VIVO_TTS = "com.vivo.speechsdk.core.vivospeech.synthesise.VivoTtsSpeechCore";
    private static final String MODULE_VIVO_NLU = "com.vivo.speechsdk.core.vivospeech.nlu.VivoNluSpeechCore";

    /**
     * 线程池
     */
    private static volatile ThreadPoolExecutor executor = DefaultThreadCachePool.getInstance();
    public static final String TAG = "SpeechSdk";

    /**
     * 判断各模块是否已经集成到工程中了，未集成时返回true
     */
    private static boolean checkCoreModule(String moduleName) {
        Class<?> module = null;
        // Class.forName also runs the class's static initializer when it loads; only
        // ClassNotFoundException is caught, and it is just logged.
        try {
            module = Class.forName(moduleName);
        } catch (ClassNotFoundException e) {
            LogUtil.d(TAG, "不集成模块 module=" + moduleName);
        }
        // True means absent: a missing class leaves module null, so callers test
        // !checkCoreModule(name) to run a module's init only when it is packaged.
        return module == null;
    }

    /**
     * Clears mHasInit before stopping the error monitor, network helper and logger, so hasInit
     * reports false from then on and a later init call runs the whole background sequence again.
     */
    public static void destroy() {
        LogUtil.i(TAG, "destroy");
        mHasInit = false;
        ErrorMonitor.getInstance().stop();
        NetworkUtil.getInstance().destroy();
        LogUtil.destroy();
    }

    /**
     * 初始化 {@linkplain #init(Application, SdkParams, IInitializeListener)} 是否已经成功完成
     */
    public static boolean hasInit() {
        // Reads the volatile flag; it turns true only after every present module initialized, and
        // just before onInitSuccess is called.
        return mHasInit;
    }

    /**
     * SpeechSdk 入口。
     *
     * 初始化在线程池中执行。
     *
     * 成功后回调{@link IInitializeListener#onInitSuccess()}，失败时回调 onInitFailed 并返回状态码和异常信息。
     *
     * @param application                  Android APK 应用对象。
     * @param params                       SDK 相关参数。详情请看 {@linkplain SdkParams#isVaild()}，
     *                                     除了 appId apiKey userId packageName, 其他可以为空
     */
    public static void init(final Application application, final SdkParams params, final IInitializeListener listener) {
        // A missing application or params fails at once on the caller's thread with code 20111 or
        // 20112. With a null listener, such a failure shows only as the early return.
        LogUtil.i(TAG, "SpeechSdk init Version =" + SdkConfig.versionName);
        if (application == null) {
            if (listener != null) {
                listener.onInitFailed(20111, "初始化参数，缺少application");
            }
            return;
        }

        if (params == null) {
            if (listener != null) {
                listener.onInitFailed(20112, "初始化参数，缺少params");
            }
            return;
        }

        // Returns with no callback at all once a previous init has finished. The flag is set only
        // at the end of the background task, so this check does not see a task that is still
        // running.
        if (mHasInit) {
            return;
        }

        // 丢到线程池中执行
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The message is assembled through UiStateHelper.newBuilder and includes the
                // result of SdkParams.toString.
                LogUtil.d(TAG, UiStateHelper.newBuilder("run start SpeechSdk init params =").append(params.toString()).toString());
                // Failure code 20101; checked before validation so no module is handed a null
                // context.
                if (application.getApplicationContext() == null) {
                    if (listener != null) {
                        listener.onInitFailed(20101, "初始化参数，缺少context");
                    }
                    return;
                }

                // isVaild returns the first problem found, or null; its code and message go
                // straight to onInitFailed, for example 20114 when appId is empty.
                SpeechException speechExc = params.isVaild();
                if (speechExc != null) {
                    if (listener != null) {
                        listener.onInitFailed(speechExc.getCode(), speechExc.getMsg());
                    }
                    return;
                }
                // These shared services start before any module init, whether or not modules are
                // packaged; DataTracker receives versionCode as the string "4018" plus
                // versionName.
                DataTracker.getInstance().init(application, String.valueOf(SdkConfig.versionCode), SdkConfig.versionName);
                SharedPrefsUtil.getInstance().init(application.getApplicationContext());
                NetworkUtil.getInstance().init(application.getApplicationContext());

                // 集成 ASR 模块
                if (!checkCoreModule(MODULE_VIVO_ASR)) {
                    int code = VivoAsrSpeechCore.init(application.getApplicationContext(),
                            params.getImei(), params.getModel(), params.getSysVer(), params.getAppVer(), params.getProduct(),
                            params.getAnVer(), params.getPkg(),
                            params.getAppId(), params.getApiKey(), params.getUserId(),
                            params.getLocation(), params.getConnPoolKeepTime(),
                            params.getAsrVadEnable(), params.getAsrOpusEnable(),
                            params.getDebugMode(), params.getVadMode());
                    if (code != 0) {
                        if (listener != null) {
                            listener.onInitFailed(code, "ASR 模块初始化失败");
                        }
                        return;
                    }
                }

                // 设置默认值，统一log日志级别
                if (params.getLogLevel() != 0) {
                    LogUtil.init(application, params.getLogLevel(), VivoAsrSpeechCore.getSdkLogDir(), params.getDebugMode());
                } else {
                    LogUtil.init(application, Logger.INFO, VivoAsrSpeechCore.getSdkLogDir(), params.getDebugMode());
                }

                // 集成 TTS 模块
                if (!checkCoreModule(MODULE_VIVO_TTS)) {
                    int code = VivoTtsSpeechCore.init(application.getApplicationContext(),
                            params.getImei(), params.getModel(), params.getSysVer(), params.getAppVer(), params.getProduct(),
                            params.getAnVer(), params.getPkg(),
                            params.getAppId(), params.getApiKey(), params.getUserId()
                    );

                    if (code != 0) {
                        if (listener != null) {
                            listener.onInitFailed(code, "TTS 模块初始化失败");
                        }
                        return;
                    }
                }

                // 集成 NLU 模块
                if (!checkCoreModule(MODULE_VIVO_NLU)) {
                    int code = VivoNluSpeechCore.init(application.getApplicationContext(),
                            params.getImei(), params.getModel(), params.getSysVer(), params.getAppVer(), params.getProduct(),
                            params.getAnVer(), params.getPkg(),
                            params.getAppId(), params.getApiKey(), params.getUserId()
                    );

                    if (code != 0) {
                        if (listener != null) {
                            listener.onInitFailed(code, "NLU 模块初始化失败");
                        }
                        return;
                    }
                }

                // The network receiver is registered only on full success, after all packaged
                // modules have started.
                NetworkUtil.getInstance().registerReceiver();
                // A connect timeout of 0 means unset and becomes 5 * 1000 = 5000 ms; any other
                // value, e.g. 3000, is used as is. The other two OkHttpWsUtils arguments are fixed
                // at 60 * 1000 = 60000.
                long connTimeOut = params.getConnTimeOut() == 0 ? 5 * 1000 : params.getConnTimeOut();
                OkHttpWsUtils.getInstance().init(connTimeOut, 60 * 1000, 60 * 1000);
                ErrorMonitor.getInstance().start();
                // The flag is set before onInitSuccess, so a listener that calls hasInit inside
                // the callback already sees true.
                mHasInit = true;
                LogUtil.i(TAG, "SpeechSdk init Success");
                if (listener != null) {
                    listener.onInitSuccess();
                }
            }
        });
    }

    /**
     * SDK 参数类。
     */
    public static final class SdkParams {
        // imei号
        private String imei;
        // 手机型号
        private String model;
        // 手机厂商
        private String product;
        // 手机系统版本
        private String sysVer;
        // app版本
        private String appVer;
        // Android版本
        private String anVer;
        // app包名, 必传
        private String pkg;
        // 引擎工作模式
        private int engineMode;
        /**
         * appId, apiKey, userId and pkg must be non-empty, or isVaild fails with 20114, 20115,
         * 20117 and 20109 respectively.
         */
        private String appId; // 应用appId
        private String vadMode; // vad打标模式
        private String apiKey; // 应用apiKey
        private String userId; // 用户ID
        private String location; // 位置
        /**
         * Validated by isVaild and passed only to the ASR module init.
         */
        private long connPoolKeepTime; // 连接池保持连接时长
        /**
         * Any nonzero value goes straight to LogUtil.init as the level.
         */
        private int logLevel; // 日志级别
        private boolean debugMode; // debug模式
        private boolean asrVadEnable; // VAD在线判停
        private boolean asrOpusEnable; // Opus格式
        private long connTimeOut; // 链接超时设置

        /**
         * Collects values through chained with* setters and hands them to SdkParams in build. Its
         * defaults differ from plain field defaults: pkg starts as an empty string, which isVaild
         * rejects unless withPkg sets it. asrVadEnable and asrOpusEnable start true.
         */
        public static final class Builder {
            // imei号
            private String imei;
            // 手机型号
            private String model;
            // 手机厂商
            private String product;
            // 手机系统版本
            private String sysVer;
            // app版本
            private String appVer;
            // Android版本
            private String anVer;
            // app包名, 必传
            private String pkg = "";
            // 引擎工作模式
            private int engineMode = 0;
            private String appId; // 应用appId
            private String vadMode; // vad打标模式
            private String apiKey; // 应用apiKey
            private String userId; // 用户ID
            private String location; // 位置
            private long connPoolKeepTime; // 连接池保持连接时长
            private int logLevel; // 日志级别
            private boolean debugMode; // debug模式
            /**
             * Builder default is true, so both flags stay on unless explicitly turned off.
             */
            private boolean asrVadEnable = true; // VAD在线判停
            private boolean asrOpusEnable = true; // Opus格式
            private long connTimeOut;

            public Builder() {
            }

            public Builder withImei(String imei) {
                this.imei = imei;
                return this;
            }

            public Builder withModel(String model) {
                this.model = model;
                return this;
            }

            public Builder withProduct(String product) {
                this.product = product;
                return this;
            }

            public Builder withSysVer(String sysVer) {
                this.sysVer = sysVer;
                return this;
            }

            public Builder withAppVer(String appVer) {
                this.appVer = appVer;
                return this;
            }

            public Builder withAnVer(String anVer) {
                this.anVer = anVer;
                return this;
            }

            public Builder withPkg(String pkg) {
                this.pkg = pkg;
                return this;
            }

            public Builder withEngineMode(int engineMode) {
                this.engineMode = engineMode;
                return this;
            }

            public Builder withAppId(String appId) {
                this.appId = appId;
                return this;
            }

            public Builder withVadMode(String vadMode) {
                this.vadMode = vadMode;
                return this;
            }

            public Builder withApiKey(String apiKey) {
                this.apiKey = apiKey;
                return this;
            }

            public Builder withUserId(String userId) {
                this.userId = userId;
                return this;
            }

            public Builder withLocation(String location) {
                this.location = location;
                return this;
            }

            public Builder withConnPoolKeepTime(long connPoolKeepTime) {
                this.connPoolKeepTime = connPoolKeepTime;
                return this;
            }

            /**
             * Named withLogValue, but it sets logLevel, which getLogLevel returns and init reads.
             */
            public Builder withLogValue(int logLevel) {
                this.logLevel = logLevel;
                return this;
            }

            public Builder withDebugMode(boolean debugMode) {
                this.debugMode = debugMode;
                return this;
            }

            public Builder withAsrVadEnable(boolean asrVadEnable) {
                this.asrVadEnable = asrVadEnable;
                return this;
            }

            public Builder withAsrOpusEnable(boolean asrOpusEnable) {
                this.asrOpusEnable = asrOpusEnable;
                return this;
            }

            public Builder withConnTimeOut(long connTimeOut) {
                this.connTimeOut = connTimeOut;
                return this;
            }

            /**
             * Does no validation; invalid values surface only when init runs isVaild on the pool
             * thread. Arguments follow the constructor's order, with sysVer and appVer before
             * product.
             */
            public SdkParams build() {
                return new SdkParams(imei, model, sysVer, appVer, product, anVer, pkg, engineMode, appId,
                        vadMode, apiKey, userId, location, connPoolKeepTime, logLevel,
                        debugMode, asrVadEnable, asrOpusEnable, connTimeOut);
            }
        }

        /**
         * Private, so instances come only from Builder.build; product comes after appVer in this
         * parameter list, not after model as in the field order.
         */
        private SdkParams(String imei, String model, String sysVer, String appVer, String product, String anVer, String pkg, int engineMode, String appId, String vadMode, String apiKey, String userId, String location, long connPoolKeepTime, int logLevel, boolean debugMode, boolean asrVadEnable, boolean asrOpusEnable, long connTimeOut) {
            this.imei = imei;
            this.model = model;
            this.sysVer = sysVer;
            this.appVer = appVer;
            this.product = product;
            this.anVer = anVer;
            this.pkg = pkg;
            this.engineMode = engineMode;
            this.appId = appId;
            this.vadMode = vadMode;
            this.apiKey = apiKey;
            this.userId = userId;
            this.location = location;
            this.connPoolKeepTime = connPoolKeepTime;
            this.connTimeOut = connTimeOut;
            this.logLevel = logLevel;
            this.debugMode = debugMode;
            this.asrVadEnable = asrVadEnable;
            this.asrOpusEnable = asrOpusEnable;
        }

        /**
         * Android版本号
         */
        public String getAnVer() {
            return anVer;
        }

        /**
         * 申请apiKey鉴权
         */
        public String getApiKey() {
            return apiKey;
        }

        /**
         * 申请appId
         */
        public String getAppId() {
            return appId;
        }

        /**
         * App应用版本号
         */
        public String getAppVer() {
            return appVer;
        }

        /**
         * 是否启用Opus格式
         */
        public boolean getAsrOpusEnable() {
            return asrOpusEnable;
        }

        /**
         * 音频送识别引擎，是否启用VAD在线判停
         */
        public boolean getAsrVadEnable() {
            return asrVadEnable;
        }

        /**
         * 持久化socket连接池中连接的最长存活时间。
         *
         * 取值范围为0到60000毫秒，超出范围时参数校验不通过。
         */
        public long getConnPoolKeepTime() {
            return connPoolKeepTime;
        }

        // 连接超时设置，为0时使用默认值5000毫秒
        public long getConnTimeOut() {
            return connTimeOut;
        }

        /**
         * 调试模式。
         */
        public boolean getDebugMode() {
            return debugMode;
        }

        /**
         * 引擎工作模式。
         */
        public int getEngineMode() {
            return engineMode;
        }

        /**
         * 手机设备唯一表识号码。
         */
        public String getImei() {
            return imei;
        }

        /**
         * 位置信息。
         */
        public String getLocation() {
            return location;
        }

        /**
         * 日志级别，传入0时默认为4。
         */
        public int getLogLevel() {
            return logLevel;
        }

        /**
         * 机型
         */
        public String getModel() {
            return model;
        }

        /**
         * App应用的包名。
         *
         * 必传
         */
        public String getPkg() {
            return pkg;
        }

        /**
         * 厂商代码。
         */
        public String getProduct() {
            return product;
        }

        /**
         * 系统版本号
         */
        public String getSysVer() {
            return sysVer;
        }

        /**
         * 用户id。
         */
        public String getUserId() {
            return userId;
        }

        /**
         * vad打标模式。
         */
        public String getVadMode() {
            return vadMode;
        }

        /**
         * 参数值是否合法
         *
         * @return 参数不合法时返回对应异常，合法时返回null
         */
        public SpeechException isVaild() {
            // Checks run in a fixed order and the first failure wins: with both appId and apiKey
            // empty, the result is 20114. TextUtils.isEmpty treats null and "" the same, so unset
            // and empty values fail alike.
            if (TextUtils.isEmpty(appId)) {
                return new SpeechException(20114, "初始化参数，appId不能为空");
            }

            if (TextUtils.isEmpty(apiKey)) {
                return new SpeechException(20115, "初始化参数，apiKey不能为空");
            }

            if (TextUtils.isEmpty(userId)) {
                return new SpeechException(20117, "初始化参数，userId不能为空");
            }

            if (TextUtils.isEmpty(pkg)) {
                return new SpeechException(20109, "初始化参数，应用包名不能为空");
            }

            // Inclusive range of 0 to 60000 ms: 60000 is accepted, while 60001 or -1 returns
            // 20116.
            if (connPoolKeepTime < 0 || connPoolKeepTime > 60000L) {
                return new SpeechException(20116, "初始化参数，连接池保持连接时间参数为负或者超过一分钟");
            }
            return null;
        }

        @Override
        public String toString() {
            // Omits appId, apiKey, vadMode and location, so this text, which init logs at debug
            // level, never carries those four values.
            return "SdkParams{" +
                    "imei='" + imei + '\'' +
                    ", model='" + model + '\'' +
                    ", sysVer='" + sysVer + '\'' +
                    ", appVer='" + appVer + '\'' +
                    ", product='" + product + '\'' +
                    ", anVer='" + anVer + '\'' +
                    ", pkg='" + pkg + '\'' +
                    ", engineMode=" + engineMode +
                    ", userId='" + userId + '\'' +
                    ", connPoolKeepTime=" + connPoolKeepTime +
                    ", connTimeOut=" + connTimeOut +
                    ", logLevel=" + logLevel +
                    ", debugMode=" + debugMode +
                    ", asrVadEnable=" + asrVadEnable +
                    ", asrOpusEnable=" + asrOpusEnable +
                    '}';
        }
    }
}
