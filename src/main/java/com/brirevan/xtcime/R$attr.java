/*
 * Declares one int identifier for each custom attribute used by keyboards, keys, keyboard views,
 * round buttons and rounded images. The class holds no logic. R$styleable builds its attribute
 * arrays from these constants, so each value here ends up inside those arrays, and changing one
 * changes what a styled attribute lookup receives.
 */
package com.brirevan.xtcime;

public final class R$attr {
    public static final int codes = 2130968734;
    public static final int horizontalGap = 2130968878;
    public static final int iconPreview = 2130968880;
    public static final int isModifier = 2130968896;
    public static final int isRepeatable = 2130968899;
    public static final int isSticky = 2130968900;
    public static final int keyBackground = 2130968903;
    public static final int keyEdgeFlags = 2130968904;
    public static final int keyHeight = 2130968905;
    public static final int keyIcon = 2130968906;
    public static final int keyLabel = 2130968907;
    public static final int keyOutputText = 2130968908;
    public static final int keyTextColor = 2130968910;
    public static final int keyTextSize = 2130968911;
    public static final int keyWidth = 2130968912;
    public static final int keyboardMode = 2130968913;
    public static final int keyboardViewStyle = 2130968914;
    public static final int labelTextSize = 2130968915;
    public static final int popupCharacters = 2130969115;
    public static final int popupKeyboard = 2130969116;
    public static final int rb_endColor = 2130969153;
    public static final int rb_radius = 2130969154;
    public static final int rb_startColor = 2130969155;
    public static final int rb_text = 2130969156;
    public static final int riv_radius = 2130969195;
    public static final int rowEdgeFlags = 2130969200;
    public static final int verticalCorrection = 2130969351;
    public static final int verticalGap = 2130969352;

    /**
     * Instances carry no state. Every member is static, so callers read the constants through the
     * class.
     */
    public R$attr() {
    }
}
