/*
 * Maps each named color resource to an int identifier, so code can pass R$color constants to
 * resource lookups instead of literal color values. The class holds only static constants and has
 * no behavior, and the public constructor produces an object with no state.
 */
package com.brirevan.xtcime;

public final class R$color {
    public static final int black = 2131099681;
    public static final int candidate_divider_color = 2131099691;
    public static final int candidate_select = 2131099692;
    public static final int color_ff0394E5 = 2131099968;
    public static final int color_ff228dff = 2131099971;
    public static final int correction_under_line = 2131100024;
    public static final int fun_text = 2131100036;
    public static final int gray_text_tip = 2131100039;
    public static final int hand_write_dot_color = 2131100043;
    public static final int highlight_input = 2131100044;
    public static final int hint_text = 2131100047;
    public static final int key_item_bg = 2131100050;
    public static final int key_item_click_bg = 2131100051;
    public static final int key_text = 2131100052;
    public static final int keyboard_background = 2131100053;
    public static final int title_text_color = 2131100114;
    public static final int toast_bg = 2131100115;
    public static final int transparent = 2131100119;
    public static final int white = 2131100123;

    public R$color() {
    }
}
