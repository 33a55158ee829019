/*
 * Holds the three strings transFrom, transTo and transText for a translation request, all set by
 * the constructor and each readable and replaceable through its own getter and setter.
 */
package com.brirevan.xtcime.net.param;

public class NetAiTranslateParam {

    private String transFrom;
    private String transTo;
    private String transText;

    /**
     * No argument is checked, so null values are stored exactly as given.
     */
    public NetAiTranslateParam(String transFrom, String transTo, String transText) {
        this.transFrom = transFrom;
        this.transTo = transTo;
        this.transText = transText;
    }

    public String getTransFrom() {
        return transFrom;
    }

    public String getTransText() {
        return transText;
    }

    public String getTransTo() {
        return transTo;
    }

    public void setTransFrom(String transFrom) {
        this.transFrom = transFrom;
    }

    public void setTransText(String transText) {
        this.transText = transText;
    }

    public void setTransTo(String transTo) {
        this.transTo = transTo;
    }
}
