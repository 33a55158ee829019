/*
 * Base engine that keeps a Bundle of configuration values filled through setParameter and
 * setConfigParams; subclasses such as VivoRecognizeEngine override the lifecycle methods and merge
 * more values into the same bundle.
 */
package com.vivo.speechsdk.core.portinglayer.service;

import android.os.Bundle;
import android.text.TextUtils;

public class ServiceEngineImpl implements ServiceEngine {

    public Bundle mParams = new Bundle();

    /**
     * Both key and value must be non-empty; an empty value is ignored and does not clear an
     * earlier entry under that key.
     */
    public void setParameter(String key, String value) {
        if (!TextUtils.isEmpty(key)  && !TextUtils.isEmpty(value))  {
            mParams.putString(key, value);
        }
    }

    public void setParameter(String key, boolean value) {
        mParams.putBoolean(key, value);
    }

    public void setConfigParams(Bundle params) {
        if (params != null) {
            mParams.putAll(params);
        }
    }

    /**
     * Returns the live bundle, so callers see later updates and can change it.
     */
    public Bundle getConfigParams() {
        return mParams;
    }

    @Override
    public synchronized ServiceEngine init(Bundle params, IInitializeListener listener) {
        return null;
    }

    @Override
    public synchronized void destroyEngine() {

    }

    @Override
    public boolean isInit() {
        return false;
    }

    @Override
    public boolean isDestroy() {
        return false;
    }
}
