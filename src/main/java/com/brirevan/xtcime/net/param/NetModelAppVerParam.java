/*
 * Mutable holder for the model, model version and app version strings, filled together by the
 * constructor and changeable one at a time through setters; nothing is validated, so nulls pass
 * through.
 */
package com.brirevan.xtcime.net.param;

/**
 * Description 请求参数
 */
public class NetModelAppVerParam {

    private String model;
    private String modelVersion;
    private String appVersion;

    /**
     * Argument order is model, modelVersion, appVersion; all three are Strings, so swapped
     * arguments still compile.
     */
    public NetModelAppVerParam(String model, String modelVersion, String appVersion) {
        this.model = model;
        this.modelVersion = modelVersion;
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getModel() {
        return model;
    }

    public String getModelVersion() {
        return modelVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }
}
