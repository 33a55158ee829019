/*
 * Holds the columns shared by the image entities that extend it, DbFaceEmoji and DbRecommendGif.
 * The class has no @DatabaseTable, so ORMLite maps these fields into each subclass's own table.
 * The two times are boxed Longs that may be null, and their getters turn null into 0 so callers
 * always get a primitive long.
 */
package com.brirevan.xtcime.database;

import com.j256.ormlite.field.DatabaseField;

public class DbImageEffectTime {

    @DatabaseField
    public String appUrl;

    /**
     * Boxed so the column can stay null when no time was set.
     */
    @DatabaseField
    public Long effectTime;

    @DatabaseField
    public Long expireTime;

    @DatabaseField
    public String name;

    @DatabaseField
    public String picKey;

    /**
     * Unique within each subclass table, so inserting a second row with the same serverId fails on
     * the database constraint.
     */
    @DatabaseField(unique = true)
    public String serverId;

    /**
     * A primitive int, so a row without a value reads back as 0 rather than null.
     */
    @DatabaseField
    public int sort;

    @DatabaseField
    public String url;

    @DatabaseField
    public String urlKey;

    /**
     * Each subclass overrides this with its own format.
     */
    public String toString() {
        return "DbImageEffectTime{serverId='" + this.serverId + '\'' + ", name='" + this.name + '\'' + ", urlKey='" +
                this.urlKey + '\'' + ", url='" + this.url + '\'' +
                ", picKey='" + this.picKey + '\'' + ", appUrl='" + this.appUrl + '\'' +
                ", sort=" + this.sort + ", effectTime=" + this.effectTime +
                ", expireTime=" + this.expireTime + '}';
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public void setEffectTime(Long effectTime) {
        this.effectTime = effectTime;
    }

    public void setExpireTime(Long expireTime) {
        this.expireTime = expireTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicKey(String picKey) {
        this.picKey = picKey;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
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

    public String getAppUrl() {
        return this.appUrl;
    }

    /**
     * For example, a row whose effectTime is null returns 0 here, exactly like a stored 0, so
     * callers cannot tell the two apart.
     */
    public long getEffectTime() {
        Long effectTime = this.effectTime;
        return effectTime == null ? 0 : effectTime.longValue();
    }

    public long getExpireTime() {
        Long expireTime = this.expireTime;
        return expireTime == null ? 0 : expireTime.longValue();
    }

    public String getName() {
        return this.name;
    }

    public String getPicKey() {
        return this.picKey;
    }

    public String getServerId() {
        return this.serverId;
    }

    public int getSort() {
        return this.sort;
    }

    public String getUrl() {
        return this.url;
    }

    public String getUrlKey() {
        return this.urlKey;
    }
}
