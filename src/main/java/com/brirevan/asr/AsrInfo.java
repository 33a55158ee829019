/*
 * Serializable value object for one piece of recognition output: the recognized text, a flag
 * telling whether it is final, and optionally the session id and app key it belongs to.
 */
package com.brirevan.asr;

public class AsrInfo implements java.io.Serializable {

    public String appKey;
    public String sessionId;
    public String text;
    public boolean isFinish;

    public AsrInfo(String sessionId, String appKey, String text, boolean isFinish) {
        this.sessionId = sessionId;
        this.appKey = appKey;
        this.text = text;
        this.isFinish = isFinish;
    }

    /**
     * The shorter constructors leave omitted fields null: this one sets no app key, and the next
     * sets neither app key nor session id.
     */
    public AsrInfo(String sessionId, String text, boolean isFinish) {
        this.sessionId = sessionId;
        this.text = text;
        this.isFinish = isFinish;
    }

    public AsrInfo(String text, boolean isFinish) {
        this.text = text;
        this.isFinish = isFinish;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    /**
     * String fields are quoted, so a null value prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "AsrInfo{" +
                "appKey='" + appKey + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", text='" + text + '\'' +
                ", isFinish=" + isFinish +
                '}';
    }
}
