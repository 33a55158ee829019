package com.vivo.speechsdk.core.portinglayer.service;

import android.os.Bundle;

/**
 * Lifecycle contract: init first, destroyEngine last. isInit and isDestroy are separate flags, not
 * opposites.
 */
public interface ServiceEngine {

    /**
     * 初始化引擎
     *
     * @param params 可以传入配置参数，可根据具体服务定制
     *
     * @return {@link com.vivo.speechsdk.core.portinglayer.service.ServiceEngine}
     */
    ServiceEngine init(Bundle params, IInitializeListener listener);

    /**
     * 销毁引擎
     */
    void destroyEngine();

    /**
     * In VivoRecognizeEngine both flags are false before the first init, and destroyEngine sets
     * isDestroy while clearing isInit.
     */
    boolean isInit();

    boolean isDestroy();

    /**
     * The factory for generate
     * {@link com.vivo.speechsdk.core.portinglayer.service.ServiceEngine}.
     */
    abstract class Factory {
        /**
         * Generate instance of
         * {@link com.vivo.speechsdk.core.portinglayer.service.ServiceEngine}
         * by the specific service class interface.
         *
         * @param service the specific service class interface
         *
         * @return the instance basing on the parameter service
         */
        public abstract ServiceEngine get(Class service);
    }
}
