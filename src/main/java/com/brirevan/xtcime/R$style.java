/*
 * Holds int identifiers for four style resources, including an app theme, an input method theme
 * and a default dialog style.
 */
package com.brirevan.xtcime;

public final class R$style {
    public static final int AppTheme = 2131689478;
    public static final int ImeTheme = 2131689639;
    public static final int XTCIme = 2131689841;
    public static final int dialog_default = 2131689845;

    public R$style() {
    }
}
