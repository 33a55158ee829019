/*
 * Assigns int identifiers to the views in the input method's layouts, such as the keyboard area,
 * candidate lists, function panel, voice and handwriting views, bottom bars and settings rows.
 * Code looks views up by these values after inflating a layout, so an id resolves only when the
 * inflated tree contains a view carrying it. The class has only static constants and no behavior.
 */
package com.brirevan.xtcime;

public final class R$id {
    public static final int all_root_layout = 2131296335;
    public static final int btn_confirm = 2131296362;
    public static final int btn_voice = 2131296366;
    public static final int comm_bottom_view = 2131296384;
    public static final int comm_return_back = 2131296385;
    public static final int ext_frame_area = 2131296431;
    public static final int fun_constraint_layout = 2131296440;
    public static final int hand_write_view = 2131296452;
    /**
     * Prefixes such as ib_, iv_, ll_, rv_ and tv_ group the names, but the layout sets each view's
     * real type, so a cast after lookup must match the layout rather than the prefix.
     */
    public static final int ib_back = 2131296457;
    public static final int ib_bottom_back = 2131296458;
    public static final int ib_bottom_return = 2131296459;
    public static final int ib_bottom_switch = 2131296460;
    public static final int ib_input_delete = 2131296461;
    public static final int ib_more_candidate = 2131296462;
    public static final int ib_switch_emoji = 2131296463;
    public static final int ib_switch_handwrite = 2131296464;
    public static final int ib_switch_k26 = 2131296465;
    public static final int ib_switch_k9 = 2131296466;
    public static final int ib_switch_number = 2131296467;
    public static final int ib_switch_voice = 2131296468;
    public static final int ib_to_translate = 2131296469;
    public static final int icon_recommend_expression = 2131296472;
    /**
     * ime_keyboard_view and keyboard_area are distinct ids, so code must use the one the inflated
     * layout gives to the view it wants.
     */
    public static final int ime_keyboard_view = 2131296478;
    public static final int ime_main_frame_ll = 2131296479;
    public static final int item_image = 2131296486;
    public static final int item_txt = 2131296488;
    public static final int iv_content_right = 2131296497;
    public static final int iv_face_emoji = 2131296498;
    public static final int iv_face_emoji_tip = 2131296499;
    public static final int iv_fun_down = 2131296501;
    public static final int iv_hand_write_guide = 2131296502;
    public static final int iv_recommend_expression_tip = 2131296510;
    public static final int keyboard_area = 2131296524;
    public static final int line_candidate_view = 2131296536;
    public static final int ll_face_emoji_tip = 2131296545;
    public static final int ll_fun_ai_trans = 2131296546;
    public static final int ll_fun_face_suggest = 2131296547;
    public static final int ll_fun_settings = 2131296548;
    public static final int ll_recommend_expression_tip = 2131296556;
    public static final int loading_round_btn = 2131296565;
    public static final int margin_round_btn = 2131296569;
    public static final int mask_view = 2131296570;
    public static final int npv_target_language = 2131296590;
    public static final int rii_agreement = 2131296628;
    public static final int rii_privacy = 2131296629;
    public static final int rl_content_right = 2131296637;
    public static final int rsi_first_item_switch = 2131296648;
    public static final int rsi_title = 2131296649;
    public static final int rti_second_item_next = 2131296650;
    public static final int rv_face_emoji_detail = 2131296651;
    /**
     * A lookup by any of these ids searches only the view tree it is called on, so the same
     * constant can find different views in different inflated layouts.
     */
    public static final int rv_line_candidate = 2131296652;
    public static final int rv_line_zoneB = 2131296653;
    public static final int rv_more_candidate = 2131296654;
    public static final int rv_number_symbol_detail = 2131296655;
    public static final int rv_recommend_expression = 2131296656;
    public static final int top_line_area = 2131296734;
    public static final int tv_bottom_send = 2131296744;
    public static final int tv_bottom_space = 2131296745;
    public static final int tv_content_left = 2131296753;
    public static final int tv_content_right = 2131296755;
    public static final int tv_face_emoji_tip = 2131296763;
    public static final int tv_fun_tip = 2131296764;
    public static final int tv_fun_title = 2131296765;
    public static final int tv_keyboard_switch = 2131296767;
    public static final int tv_recommend_expression_tip = 2131296776;
    public static final int tv_round_btn = 2131296781;
    public static final int tv_send = 2131296782;
    public static final int tv_target_language = 2131296784;
    public static final int tv_to_translate = 2131296791;
    public static final int tv_toast = 2131296792;
    public static final int tv_voice_tip = 2131296796;
    public static final int voice_view = 2131296810;

    /**
     * No instance state, because every member is static.
     */
    public R$id() {
    }
}
