/*
 * An emoji record that adds text fields such as language, keyword, unicode and HTML code, plus a
 * status integer, to the image fields inherited from ImageEffectTime.
 */
package com.brirevan.xtcime.bean;

public class EmojiBean extends ImageEffectTime {
    //表情包的字段
    private String language;//表情语言
    private String model;
    /**
     * version is a String, so nothing here splits or compares it numerically.
     */
    private String version;//版本号
    private String keyword;//表情关键词
    /**
     * Plain int with no defined values here; it defaults to 0 and nothing in this class interprets
     * it.
     */
    private int status;//状态
    /**
     * unicode and htmlCode are stored as given text; this class does no encoding or conversion
     * between them.
     */
    private String unicode;//unicode
    private String htmlCode;//emoji的HTML编码

    /**
     * Reads name, urlKey, url, sort, effectTime and expireTime straight from the public parent
     * fields; id, picKey and appUrl are not printed.
     */
    @Override
    public String toString() {
        return "EmojiBean{" +
                "model='" + model + '\'' +
                ", version='" + version + '\'' +
                ", keyword='" + keyword + '\'' +
                ", name='" + name + '\'' +
                ", urlKey='" + urlKey + '\'' +
                ", url='" + url + '\'' +
                ", sort=" + sort +
                ", status=" + status +
                ", language='" + language + '\'' +
                ", unicode='" + unicode + '\'' +
                ", htmlCode='" + htmlCode + '\'' +
                ", effectTime=" + effectTime +
                ", expireTime=" + expireTime +
                '}';
    }

    public String getHtmlCode() {
        return htmlCode;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLanguage() {
        return language;
    }

    public String getModel() {
        return model;
    }

    public int getStatus() {
        return status;
    }

    public String getUnicode() {
        return unicode;
    }

    public String getVersion() {
        return version;
    }

    public void setHtmlCode(String htmlCode) {
        this.htmlCode = htmlCode;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
