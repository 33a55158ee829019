/*
 * Gives each drawable resource of the input method an int identifier: key backgrounds and icons,
 * keyboard switch buttons, candidate and emoji visuals, the input cursor, the selection handle and
 * the launcher art. The constants are plain static fields with no behavior, and code hands them to
 * resource or view APIs to obtain the image.
 */
package com.brirevan.xtcime;

public final class R$drawable {
    public static final int btn_delete_circle = 2131230868;
    /**
     * There is one btn_switch_ drawable for each ib_switch_ view id in R$id (emoji, handwrite,
     * k26, k9, number and voice), plus a shared background.
     */
    public static final int btn_switch_bg = 2131230873;
    public static final int btn_switch_emoji = 2131230874;
    public static final int btn_switch_handwrite = 2131230875;
    public static final int btn_switch_k26 = 2131230876;
    public static final int btn_switch_k9 = 2131230877;
    public static final int btn_switch_number = 2131230878;
    public static final int btn_switch_voice = 2131230879;
    public static final int btn_translate = 2131230880;
    public static final int extract_edit_select_handle = 2131230891;
    public static final int fun_btn_ai_trans = 2131230892;
    public static final int fun_btn_emoji = 2131230893;
    public static final int fun_btn_settings = 2131230894;
    public static final int hand_write_guide = 2131230895;
    public static final int handwrite_more_candidate = 2131230896;
    public static final int ic_launcher_background = 2131230906;
    public static final int ic_launcher_foreground = 2131230907;
    public static final int input_cursor = 2131230912;
    public static final int key_arrow_back = 2131230913;
    public static final int key_arrow_down = 2131230914;
    public static final int key_arrow_right = 2131230915;
    public static final int key_arrow_up = 2131230916;
    public static final int key_bg_corners = 2131230917;
    public static final int key_bg_corners_2 = 2131230918;
    public static final int key_bg_return_back = 2131230919;
    public static final int key_bg_top_corners = 2131230920;
    public static final int key_delete = 2131230921;
    /**
     * key_delete_normal and key_delete_press sit alongside key_delete as separate resources with
     * their own identifiers.
     */
    public static final int key_delete_normal = 2131230922;
    public static final int key_delete_press = 2131230923;
    public static final int key_empty = 2131230924;
    public static final int key_num12_label = 2131230925;
    public static final int key_return = 2131230926;
    public static final int key_switch = 2131230927;
    /**
     * The layer_ names come in normal and press pairs for the switch buttons, corners, corners_2
     * and top corners, while layer_key_empty stands alone.
     */
    public static final int layer_btn_switch_normal = 2131230928;
    public static final int layer_btn_switch_press = 2131230929;
    public static final int layer_key_corners_normal = 2131230930;
    public static final int layer_key_corners_normal_2 = 2131230931;
    public static final int layer_key_corners_press = 2131230932;
    public static final int layer_key_corners_press_2 = 2131230933;
    public static final int layer_key_empty = 2131230934;
    public static final int layer_key_top_corners_normal = 2131230935;
    public static final int layer_key_top_corners_press = 2131230936;
    public static final int more_candidate = 2131230937;
    public static final int more_candidate_item_bg = 2131230938;
    public static final int number_symbol_bottom_mask = 2131230954;
    public static final int recommend_expression_icon = 2131230962;
    public static final int single_candidate_bg = 2131230984;
    public static final int tip_no_expression = 2131230989;
    public static final int toast_bg_corners = 2131230991;
    public static final int voice_btn_bg_corners = 2131230999;
    public static final int voice_mic = 2131231001;

    /**
     * Only static constants live here, so an instance holds nothing.
     */
    public R$drawable() {
    }
}
