/*
 * Names each layout resource by an int identifier so code can inflate screens and panels: settings
 * and permission activities, list item rows, and the keyboard panels. The class holds only static
 * constants. Inflating a layout builds a fresh view tree each time.
 */
package com.brirevan.xtcime;

public final class R$layout {
    public static final int activity_ai_translate_setting = 2131492892;
    public static final int activity_ai_translate_target = 2131492893;
    public static final int activity_face_suggest_setting = 2131492894;
    public static final int activity_privacy = 2131492895;
    public static final int activity_request_permission = 2131492897;
    public static final int activity_settings = 2131492898;
    public static final int item_emoji = 2131492908;
    public static final int item_face_emoji_iv = 2131492909;
    public static final int item_line = 2131492913;
    public static final int item_line_number_symbol = 2131492914;
    public static final int item_more_candidate = 2131492915;
    public static final int item_number_symbol = 2131492916;
    public static final int item_recommend_gif = 2131492918;
    public static final int item_right_text_icon = 2131492925;
    /**
     * The common bottom bar has two variants, single and more. Whichever one is inflated decides
     * which bottom view ids from R$id are present.
     */
    public static final int layout_common_bottom_more = 2131492926;
    public static final int layout_common_bottom_single = 2131492927;
    public static final int layout_extract_view = 2131492937;
    public static final int layout_function_switch = 2131492939;
    public static final int layout_input_view = 2131492941;
    /**
     * Eight layout_keyboard_ entries follow, one for each panel: face emoji, handwrite, main, more
     * candidate, number symbol, recommend expression, switch and voice.
     */
    public static final int layout_keyboard_face_emoji = 2131492942;
    public static final int layout_keyboard_handwrite = 2131492943;
    public static final int layout_keyboard_main = 2131492944;
    public static final int layout_keyboard_more_candidate = 2131492945;
    public static final int layout_keyboard_number_symbol = 2131492946;
    public static final int layout_keyboard_recommend_expression = 2131492947;
    public static final int layout_keyboard_switch = 2131492948;
    public static final int layout_keyboard_voice = 2131492949;
    public static final int layout_line_candidate = 2131492950;
    public static final int layout_line_zoneb_recycler = 2131492951;
    public static final int layout_preview = 2131492960;
    public static final int layout_round_btn = 2131492963;
    public static final int layout_toast = 2131492968;

    public R$layout() {
    }
}
