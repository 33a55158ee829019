/*
 * Carries two boolean settings for sensitive word handling, named asterisk and dismiss, each with
 * a getter and a setter.
 */
package com.brirevan.xtcime.bean;

public class SensitiveSwitchBean {
    /**
     * Both switches default to false until set; the class has no toString.
     */
    private boolean mSensitiveAsteriskSwitch;
    private boolean mSensitiveDismissSwitch;

    public boolean getSensitiveAsteriskSwitch() {
        return mSensitiveAsteriskSwitch;
    }

    public boolean getSensitiveDismissSwitch() {
        return mSensitiveDismissSwitch;
    }

    public void setSensitiveAsteriskSwitch(boolean mSensitiveAsteriskSwitch) {
        this.mSensitiveAsteriskSwitch = mSensitiveAsteriskSwitch;
    }

    public void setSensitiveDismissSwitch(boolean mSensitiveDismissSwitch) {
        this.mSensitiveDismissSwitch = mSensitiveDismissSwitch;
    }
}
