/*
 * Holds one extra setting for a function item: an app package, an item id, a type and a single
 * extra string. It is a plain mutable bean with no logic beyond getters, setters and toString. All
 * fields start as null and stay so until set.
 */
package com.brirevan.system.account.bean;

/**
 * 功能及扩展配置实体
 */
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class FunExtra {
    /**
     * app包名
     */
    private String appPackage;

    /**
     * 功能ID
     */
    private Integer itemId;

    /**
     * 配置类型
     */
    private Integer type;

    /**
     * 扩展配置
     */
    private String extra;

    @Override
    public String toString() {
        // Builds one line of text from all four fields for logs. String concatenation prints any
        // unset field as "null" instead of throwing.
        return "DbFunExtra{" +
                ", appPackage='" + appPackage + '\'' +
                ", itemId=" + itemId +
                ", type=" + type +
                ", extra='" + extra + '\'' +
                '}';
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getExtra() {
        return extra;
    }

    public Integer getItemId() {
        return itemId;
    }

    public Integer getType() {
        return type;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
