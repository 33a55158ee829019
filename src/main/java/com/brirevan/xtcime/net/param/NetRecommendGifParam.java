/*
 * Mutable holder for a gif query: the same model, model version and app version strings as the
 * plain version parameter plus a keyword, all set by the constructor and each replaceable through
 * its setter.
 */
package com.brirevan.xtcime.net.param;

/**
 * Description gif查询的参数
 */
public class NetRecommendGifParam {

    private String model;
    private String modelVersion;
    private String appVersion;
    private String keyword;

    /**
     * Four String parameters in the order model, modelVersion, appVersion, keyword; nothing is
     * checked, so an empty or null keyword is kept as given.
     */
    public NetRecommendGifParam(String model, String modelVersion, String appVersion, String keyword) {
        this.model = model;
        this.modelVersion = modelVersion;
        this.appVersion = appVersion;
        this.keyword = keyword;
    }


    public String getAppVersion() {
        return appVersion;
    }

    public String getKeyword() {
        return keyword;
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

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setModelVersion(String modelVersion) {
        this.modelVersion = modelVersion;
    }
}
