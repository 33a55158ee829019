/*
 * Describes a dictionary version as three integer parts plus a timestamp. These can be set all at
 * once through the four-argument constructor or one by one through setters, and formatVersion
 * turns the three parts into a dotted string.
 */
package com.brirevan.xtcime.bean;

/**
 * <p>
 * 词库版本号实体
 * </p>
 *
 *
 */
public class DictVersionBean {

    private int majorVersion;
    private int minorVersion;
    private int revision;
    /**
     * Not part of the formatVersion output; only toString and getTimeStamp expose it.
     */
    private long timeStamp;

    @Override
    public String toString() {
        return "DictVersionBean{" +
                "majorVersion=" + majorVersion +
                ", minorVersion=" + minorVersion +
                ", revision=" + revision +
                ", timeStamp=" + timeStamp +
                '}';
    }

    /**
     * Leaves every field at zero, so formatVersion gives "0.0.0" until setters run.
     */
    public DictVersionBean() {
    }

    public DictVersionBean(int majorVersion, int minorVersion, int revision, long timeStamp){
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.revision = revision;
        this.timeStamp = timeStamp;
    }

    /**
     * Joins major, minor and revision with dots and leaves timeStamp out; for example 2, 1 and 7
     * give "2.1.7".
     */
    public String formatVersion(){
        StringBuilder sb = new StringBuilder();
        sb.append(majorVersion).append(".").append(minorVersion).append(".").append(revision);
        return sb.toString();
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getRevision() {
        return revision;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
