/*
 * Lists int identifiers for dimension resources: text sizes, spacing, heights and margins for the
 * candidate bar, emoji panels, extract editor and keys. Code passes these to resource lookups to
 * get sizes for the current screen instead of hardcoding pixel values.
 */
package com.brirevan.xtcime;

public final class R$dimen {
    public static final int candidate_text_size = 2131165265;
    public static final int common_bottom_height = 2131165272;
    /**
     * The dimen_ names state a size in dp, but the size actually used comes from the resource
     * itself, not from this constant.
     */
    public static final int dimen_10dp = 2131165285;
    public static final int dimen_12dp = 2131165286;
    public static final int dimen_16dp = 2131165287;
    public static final int dimen_18dp = 2131165288;
    public static final int dimen_4dp = 2131165289;
    public static final int dimen_6dp = 2131165290;
    public static final int dimen_8dp = 2131165291;
    public static final int emoji_img_size = 2131165555;
    public static final int emoji_text_size = 2131165556;
    public static final int extract_edit_text_height_large = 2131165557;
    public static final int extract_edit_text_height_normal = 2131165558;
    public static final int face_emoji_category = 2131165559;
    public static final int fun_layout_margin_top = 2131165568;
    public static final int ime_fun_title_text_size = 2131165581;
    public static final int key_label_text_size_12 = 2131165603;
    public static final int key_label_text_size_14 = 2131165604;
    public static final int key_label_text_size_15 = 2131165605;
    public static final int key_label_text_size_17 = 2131165606;
    public static final int line_candidate_space = 2131165607;
    public static final int line_number_symbol_space = 2131165608;
    public static final int number_symbol_item_space = 2131165667;

    /**
     * All members are static, so the constructor creates an empty object.
     */
    public R$dimen() {
    }
}
