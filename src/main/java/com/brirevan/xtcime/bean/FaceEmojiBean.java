/*
 * Adds a single describe text field to the image fields inherited from ImageEffectTime, with an
 * accessor pair and a toString.
 */
package com.brirevan.xtcime.bean;

public class FaceEmojiBean extends ImageEffectTime {
    private String describe;

    /**
     * Prints describe followed by the inherited fields, read directly because they are public; id
     * is not printed.
     */
    @Override
    public String toString() {
        return "FaceEmojiBean{" +
                ", describe='" + describe + '\'' +
                ", name='" + name + '\'' +
                ", urlKey='" + urlKey + '\'' +
                ", url='" + url + '\'' +
                ", picKey='" + picKey + '\'' +
                ", appUrl='" + appUrl + '\'' +
                ", sort=" + sort +
                ", effectTime=" + effectTime +
                ", expireTime=" + expireTime +
                '}';
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
