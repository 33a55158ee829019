/*
 * Holds the result of one translation: the translated text and a separate boolean flag, both set
 * only through setters that do no checks.
 */
package com.brirevan.xtcime.bean;

public class AiTranslateBean {
    private String transResult;
    /**
     * Defaults to false until setCensorResult is called; toString prints it before transResult.
     */
    private boolean censorResult;

    @Override
    public String toString() {
        return "AiTranslateBean{" +
                "censorResult=" + censorResult +
                ", transResult='" + transResult + '\'' +
                '}';
    }

    public String getTransResult() {
        return transResult;
    }

    public boolean isCensorResult() {
        return censorResult;
    }

    public void setCensorResult(boolean censorResult) {
        this.censorResult = censorResult;
    }

    public void setTransResult(String transResult) {
        this.transResult = transResult;
    }
}
