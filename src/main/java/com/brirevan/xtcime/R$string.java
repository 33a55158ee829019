/*
 * Gives an int identifier to each string resource: button labels, keyboard mode names, function
 * titles and tips, permission prompts, voice and translation messages, and agreement and privacy
 * entries. Code resolves them through resources, so the text can vary by locale while these ids
 * stay fixed.
 */
package com.brirevan.xtcime;

public final class R$string {
    /**
     * ABC and abc are two separate resources, and because Java names are case sensitive, both
     * constants can coexist.
     */
    public static final int ABC = 2131623936;
    public static final int abc = 2131623937;
    public static final int allow_permission = 2131623970;
    public static final int app_name = 2131623971;
    public static final int asr_fail_tip = 2131623972;
    public static final int change_default_ime = 2131623974;
    public static final int change_search_keyword = 2131623975;
    public static final int confirm = 2131623979;
    public static final int content_permission = 2131623980;
    public static final int do_translate_in = 2131623998;
    public static final int done = 2131623999;
    public static final int emoji = 2131624000;
    public static final int face_emoji = 2131624002;
    public static final int fun_ai_trans = 2131624003;
    public static final int fun_ai_trans_target = 2131624004;
    public static final int fun_ai_trans_target_language = 2131624005;
    public static final int fun_ai_trans_tip = 2131624006;
    public static final int fun_emoji_suggest = 2131624007;
    public static final int fun_emoji_suggest_tip = 2131624008;
    public static final int fun_settings = 2131624009;
    /**
     * http_agreement and http_privacy are string ids, and whatever they contain is read from
     * resources at run time.
     */
    public static final int http_agreement = 2131624014;
    public static final int http_privacy = 2131624015;
    public static final int icp_msg = 2131624016;
    public static final int keyboard_switch = 2131624018;
    public static final int no_expression = 2131624029;
    public static final int no_network = 2131624032;
    public static final int no_translate_content = 2131624033;
    public static final int not_support = 2131624034;
    public static final int number = 2131624035;
    public static final int read_permission = 2131624058;
    public static final int read_uri_permission = 2131624059;
    public static final int refuse_permission = 2131624063;
    public static final int search_expression = 2131624066;
    public static final int send = 2131624073;
    public static final int space = 2131624079;
    public static final int symbol = 2131624086;
    public static final int title_permission = 2131624087;
    public static final int translate_fail = 2131624088;
    public static final int voice_click_end = 2131624090;
    public static final int voice_click_say = 2131624091;
    public static final int write_permission = 2131624092;
    public static final int xtc_ime_permission = 2131624093;

    /**
     * All members are static, so the instance is empty.
     */
    public R$string() {
    }
}
