/*
 * Pairs one keyword string with an integer group id; unlike AllRecommendKeyword, it holds a single
 * keyword rather than a list.
 */
package com.brirevan.xtcime.bean;

public class RecommendKeyword {
    private int groupId;
    private String keyword;

    /**
     * The only constructor, so every instance is built with both values; setters can replace them
     * afterwards.
     */
    public RecommendKeyword(int groupId, String keyword) {
        this.groupId = groupId;
        this.keyword = keyword;
    }

    @Override
    public String toString() {
        return "RecommendKeyword{" +
                "groupId=" + groupId +
                ", keyword='" + keyword + '\'' +
                '}';
    }

    public int getGroupId() {
        return groupId;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
