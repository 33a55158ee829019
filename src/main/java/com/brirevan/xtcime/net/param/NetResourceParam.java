/*
 * Mutable holder for a resource request with app version, model, resource version and a resource
 * timestamp; it has only the implicit no-argument constructor, so every field starts unset and is
 * filled through setters.
 */
package com.brirevan.xtcime.net.param;

public class NetResourceParam {

    private String appVer;
    private String model;
    /**
     * Stays 0 until setResTimeStamp is called.
     */
    private long resTimeStamp;
    private String resVer;

    public String getAppVer() {
        return appVer;
    }

    public String getModel() {
        return model;
    }

    public long getResTimeStamp() {
        return resTimeStamp;
    }

    public String getResVer() {
        return resVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setResTimeStamp(long resTimeStamp) {
        this.resTimeStamp = resTimeStamp;
    }

    public void setResVer(String resVer) {
        this.resVer = resVer;
    }


}
