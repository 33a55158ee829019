/*
 * Describes a downloadable resource package: the zip location, its file name and MD5 string, a
 * version string with a timestamp, an update time and a flag for whether an update exists. All
 * fields are plain values set through setters; nothing here downloads, hashes or compares them.
 */
package com.brirevan.xtcime.bean;

public class ResourceBean {
    private String zipUrl;
    private String fileName;
    /**
     * Kept as given text; this class never computes it or checks it against a file.
     */
    private String fileMD5;
    private String resVer;
    /**
     * resTimeStamp and updateTime are separate long values; nothing here relates them to each
     * other or to resVer.
     */
    private long resTimeStamp;
    private long updateTime;
    /**
     * Defaults to false, so a bean whose setter was never called reports no update.
     */
    private boolean existsUpdate;

    @Override
    public String toString() {
        return "ResourceBean{" +
                "zipUrl='" + zipUrl + '\'' +
                ", fileName='" + fileName + '\'' +
                ", fileMD5='" + fileMD5 + '\'' +
                ", resVer='" + resVer + '\'' +
                ", resTimeStamp=" + resTimeStamp +
                ", updateTime=" + updateTime +
                ", existsUpdate=" + existsUpdate +
                '}';
    }

    public String getFileMD5() {
        return fileMD5;
    }

    public String getFileName() {
        return fileName;
    }

    public long getResTimeStamp() {
        return resTimeStamp;
    }

    public String getResVer() {
        return resVer;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public boolean isExistsUpdate() {
        return existsUpdate;
    }

    public void setExistsUpdate(boolean existsUpdate) {
        this.existsUpdate = existsUpdate;
    }

    public void setFileMD5(String fileMD5) {
        this.fileMD5 = fileMD5;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setResTimeStamp(long resTimeStamp) {
        this.resTimeStamp = resTimeStamp;
    }

    public void setResVer(String resVer) {
        this.resVer = resVer;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }
}
