/*
 * Base holder for image-like resources, extended by EmojiBean, FaceEmojiBean and RecommendGifBean,
 * whose toString methods read its fields directly. Each field has a getter and a setter that only
 * read or assign it.
 */
package com.brirevan.xtcime.bean;

public class ImageEffectTime {
    /**
     * Fields are public, so any code can assign them without going through the setters; the
     * setters add no checks, so both routes have the same effect.
     */
    public String id;//标识
    public String name;//名称
    public String urlKey;
    public String url;
    public String picKey;
    public String appUrl;
    /**
     * Defaults to 0; this class stores the value but does no ordering itself.
     */
    public int sort;//排序
    /**
     * effectTime and expireTime are raw long values with no unit or range checks; nothing here
     * tests whether a time falls between them.
     */
    public long effectTime;//生效时间
    public long expireTime;//过期时间

    @Override
    public String toString() {
        return "ImageEffectTime{" +
                "id='" + id + '\'' +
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

    public String getAppUrl() {
        return appUrl;
    }

    public long getEffectTime() {
        return effectTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicKey() {
        return picKey;
    }

    public int getSort() {
        return sort;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setEffectTime(long effectTime) {
        this.effectTime = effectTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicKey(String picKey) {
        this.picKey = picKey;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }
}
