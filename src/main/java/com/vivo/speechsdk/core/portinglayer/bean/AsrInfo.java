/*
 * Serializable holder for one recognition result: its text, its pinyin and a flag marking the last
 * result, all settable after construction; toString prints all three, with null fields shown as
 * null.
 */
package com.vivo.speechsdk.core.portinglayer.bean;

import java.io.Serializable;

public class AsrInfo implements Serializable {
    /**
     * Fixed so that serialized objects still match this class after its fields change.
     */
    private static final long serialVersionUID = 3583393058861349213L;
    private String text;
    private boolean isLast;
    private String pinyin;

    public AsrInfo(String text, boolean isLast, String pinyin) {
        this.text = text;
        this.isLast = isLast;
        this.pinyin = pinyin;
    }

    public String getPinyin () {
        return pinyin;
    }

    public String getText () {
        return text;
    }

    public boolean isLast () {
        return isLast;
    }

    public void setLast (boolean last) {
        isLast = last;
    }

    public void setPinyin (String pinyin) {
        this.pinyin = pinyin;
    }

    public void setText (String text) {
        this.text = text;
    }

    @Override
    public String toString () {
        return "AsrInfo{" +
                "text='" + text + '\'' +
                ", pinyin='" + pinyin + '\'' +
                ", isLast=" + isLast +
                '}';
    }
}
