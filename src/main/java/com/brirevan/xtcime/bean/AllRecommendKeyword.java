/*
 * Groups a list of keyword strings under one integer group id, as a plain holder with getters,
 * setters and a toString.
 */
package com.brirevan.xtcime.bean;

import java.util.List;

public class AllRecommendKeyword {
    private int groupId;
    private List<String> keywords;

    @Override
    public String toString() {
        return "AllRecommendKeyword{" +
                "groupId=" + groupId +
                ", keywords=" + keywords +
                '}';
    }

    public int getGroupId() {
        return groupId;
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show through
     * getKeywords.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }
}
