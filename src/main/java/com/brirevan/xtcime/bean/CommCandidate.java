/*
 * A common phrase entry: a text value with a sort position and an effect and expire time, kept as
 * plain fields that are only read and written through accessors.
 */
package com.brirevan.xtcime.bean;

/**
 * 常用短语词 实体
 *
 */
public class CommCandidate {
    private int sort;

    private String value;

    /**
     * Both times are raw long values; nothing here compares them or checks that effectTime comes
     * before expireTime.
     */
    private long effectTime;

    private long expireTime;

    @Override
    public String toString() {
        return "CommCandidate{" +
                "sort=" + sort +
                ", value='" + value + '\'' +
                ", effectTime=" + effectTime +
                ", expireTime=" + expireTime +
                '}';
    }

    public long getEffectTime() {
        return effectTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getSort() {
        return sort;
    }

    public String getValue() {
        return value;
    }

    public void setEffectTime(long effectTime) {
        this.effectTime = effectTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
