/*
 * A recommended GIF entry that adds model, version and keyword strings to the inherited
 * ImageEffectTime fields. It keeps these behind private accessors, while the parent's fields stay
 * public.
 */
package com.brirevan.xtcime.bean;

/**
 * 推荐Gif实体类
 *
 */
public class RecommendGifBean extends ImageEffectTime {

    private String model;
    private String version;//版本号
    /**
     * Holds a single string per GIF; nothing here splits it or matches it against other keywords.
     */
    private String keyword;//表情关键词

    /**
     * Reads the inherited fields directly from the parent and prints all of them except id.
     */
    @Override
    public String toString() {
        return "RecommendGifBean{" +
                "model='" + model + '\'' +
                ", version='" + version + '\'' +
                ", keyword='" + keyword + '\'' +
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

    public String getKeyword() {
        return keyword;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
