/*
 * ORMLite entity for the face_emoji table. It inherits the shared image columns, including the
 * unique serverId, from DbImageEffectTime and adds a describe text and its own generated integer
 * id. isExpand is a plain field without @DatabaseField, so ORMLite neither stores nor loads it.
 */
package com.brirevan.xtcime.database;

import com.j256.ormlite.field.DatabaseField;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "face_emoji")
public class DbFaceEmoji extends DbImageEffectTime {

    @DatabaseField
    private String describe;

    /**
     * ORMLite fills this in when the row is created. It is a separate column from the inherited
     * serverId.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    /**
     * Whether the face keyboard shows this item expanded. UI state only, not a column.
     */
    public boolean isExpand;

    @Override
    public String toString() {
        // Reads the inherited fields directly because the parent declares them public. serverId is
        // not printed.
        return "DbFaceEmoji{" +
                "id=" + id +
                '\'' + ", describe='" + describe + '\'' + ", name='" + name + '\'' +
                ", urlKey='" + urlKey + '\'' + ", url='" + url + '\'' + ", picKey='" +
                picKey + '\'' + ", appUrl='" + appUrl + '\'' + ", sort=" + sort +
                ", effectTime=" + effectTime +
                ", expireTime=" + expireTime + '}';
    }

    @Override
    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    @Override
    public String getAppUrl() {
        return this.appUrl;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getDescribe() {
        return this.describe;
    }
}
