/*
 * Holds the version string, download URL and MD5 string for a sensitive word resource, with
 * accessors and a toString.
 */
package com.brirevan.xtcime.bean;

/**
 * 敏感词实体
 */
public class SensitiveWord {
    /**
     * All three are plain strings stored as given; nothing here downloads from the URL, compares
     * versions or checks the MD5.
     */
    private String version;
    private String downloadUrl;
    private String md5;

    @Override
    public String toString() {
        return "SensitiveWord{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", version='" + version + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public String getVersion() {
        return version;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
