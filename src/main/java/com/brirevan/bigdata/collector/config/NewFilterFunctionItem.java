/*
 * Mutable pair of two strings, c and f, whose toString renders them as a small JSON-style object.
 */
package com.brirevan.bigdata.collector.config;

public class NewFilterFunctionItem {
    private String c;
    private String f;

    @Override
    public String toString() {
        // With c="a" and f=null this yields {"NewFilterFunctionItem":{"c":"a","f":"null"}}.
        return "{" +
                "\"NewFilterFunctionItem\":{\"c\":\"" + c + "\"" +
                ",\"f\":\"" + f + "\"" +
                "}" +
                "}";
    }

    public NewFilterFunctionItem(String c, String f) {
        this.c = c;
        this.f = f;
    }

    public String getC() {
        return c;
    }

    public String getF() {
        return f;
    }

    public void setC(String c) {
        this.c = c;
    }

    public void setF(String f) {
        this.f = f;
    }
}
