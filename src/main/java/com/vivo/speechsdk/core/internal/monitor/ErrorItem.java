/*
 * Serializable holder for one error report. ErrorMonitor copies its device, app and error fields
 * into the upload form, and its retry logic increments the upload count. String fields start
 * empty, and the setters store whatever they are given.
 */
package com.vivo.speechsdk.core.internal.monitor;

import java.io.Serializable;

public class ErrorItem implements Serializable {
    /**
     * Attempts already made. ErrorMonitor drops the item once this reaches 2.
     */
    private int mUploadCount = 0;
    private String mImei = "";
    private String mSysVer = "";
    private String mProduct = "";
    private String mModel = "";
    private String mAppVer = "";
    /**
     * The value DefErrorFilter matches against its code set.
     */
    private int mErrorCode = 0;
    /**
     * Defaults to 2 and is sent as the engine form field unless changed.
     */
    private int mEngine = 2;
    private String mAppId = "";
    /**
     * Optional: ErrorMonitor leaves the location field out of the upload when this is empty.
     */
    private String mLocation = "";

    public int getUploadCount() {
        return mUploadCount;
    }

    public void setUploadCount(int mUploadCount) {
        this.mUploadCount = mUploadCount;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        this.mImei = imei;
    }

    public String getSysVer() {
        return mSysVer;
    }

    public void setSysVer(String sysVer) {
        this.mSysVer = sysVer;
    }

    public String getProduct() {
        return mProduct;
    }

    public void setProduct(String product) {
        this.mProduct = product;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        this.mModel = model;
    }

    public String getAppVer() {
        return mAppVer;
    }

    public void setAppVer(String appVer) {
        this.mAppVer = appVer;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public int getEngine() {
        return mEngine;
    }

    public void setEngine(int engine) {
        this.mEngine = engine;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        this.mAppId = appId;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    /**
     * Leaves out the imei and the upload count, and quotes the numeric engine value but not the
     * error code. ErrorMonitor logs it on retry and on success.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("ErrorItem{");
        builder.append("mSysVer='").append(mSysVer).append('\'');
        builder.append(", mProduct='").append(mProduct).append('\'');
        builder.append(", mModel='").append(mModel).append('\'');
        builder.append(", mAppVer='").append(mAppVer).append('\'');
        builder.append(", mErrorCode=").append(mErrorCode);
        builder.append(", mEngine='").append(mEngine).append('\'');
        builder.append(", mAppId='").append(mAppId).append('\'');
        builder.append(", mLocation='").append(mLocation).append('\'');
        builder.append('}');
        return builder.toString();
    }
}
