/*
 * ORMLite entity for the recommend_gif table. It reuses the shared image columns from
 * DbImageEffectTime and adds a generated id and a keyword column.
 */
package com.brirevan.xtcime.database;

import com.j256.ormlite.field.DatabaseField;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "recommend_gif")
public class DbRecommendGif extends DbImageEffectTime {

    /**
     * ORMLite assigns this on insert. It is independent of the inherited unique serverId.
     */
    @DatabaseField(generatedId = true)
    private Integer id;

    @DatabaseField
    private String keyword;

    @Override
    public String toString() {
        // Leaves out the inherited serverId.
        return "DbRecommendGif{id=" + id + '\'' +
                ", name='" + name + '\'' + ", urlKey='" + urlKey + '\'' + ", url='" +
                url + '\'' + ", picKey='" + picKey + '\'' +
                ", appUrl='" + appUrl + '\'' + ", sort=" + sort + ", effectTime=" +
                effectTime +
                ", expireTime=" + expireTime + ", keyword='" + keyword + '\'' + '}';
    }

    public String getKeyword() {
        return this.keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
