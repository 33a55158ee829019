/*
 * Describes one function item of an app: its package, id, title, subtitle, type, sort value, the
 * `old` value and a list of extra setting strings. The class holds data only, with getters,
 * setters and a toString. Every field is a boxed type or a list, so each one reads as null until
 * set. Unboxing a null Integer getter into an int throws NullPointerException.
 */
package com.brirevan.system.account.bean;

import java.util.List;

public class NetFunItem {

    /**
     * 应用包名
     */
    @SuppressWarnings("unused")
    private String appPackage;

    /**
     * 功能项ID
     */
    @SuppressWarnings("unused")
    private Integer id;

    /**
     * 功能项标题
     */
    @SuppressWarnings("unused")
    private String title;

    /**
     * 功能项副标题
     */
    @SuppressWarnings("unused")
    private String subTitle;

    /**
     * 功能项类型
     */
    @SuppressWarnings("unused")
    private Integer type;

    /**
     * 功能项排序值
     */
    @SuppressWarnings("unused")
    private Integer order;

    /**
     * Unlike its neighbours this field carries no doc comment. Only getOld, setOld and toString
     * use it.
     */
    @SuppressWarnings("unused")
    private Integer old;

    /**
     * 功能项扩展配置
     */
    @SuppressWarnings("unused")
    private List<String> extra;

    @Override
    public String toString() {
        // Prints the extra list through its own toString, so the list elements appear inline. A
        // null list prints as "null".
        return "NetFunItem{" +
                "appPackage='" + appPackage + '\'' +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", type=" + type +
                ", order=" + order +
                ", old=" + old +
                ", extra=" + extra +
                '}';
    }

    public String getAppPackage() {
        return appPackage;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it also change this
     * item.
     */
    public List<String> getExtra() {
        return extra;
    }

    public Integer getId() {
        return id;
    }

    public Integer getOld() {
        return old;
    }

    public Integer getOrder() {
        return order;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public Integer getType() {
        return type;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through
     * getExtra and toString.
     */
    public void setExtra(List<String> extra) {
        this.extra = extra;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOld(Integer old) {
        this.old = old;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
