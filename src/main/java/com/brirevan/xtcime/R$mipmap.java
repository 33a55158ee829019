/*
 * Holds int identifiers for mipmap images, including the launcher icon, a settings key image, an
 * up arrow and a text selection handle.
 */
package com.brirevan.xtcime;

public final class R$mipmap {
    public static final int bg_ai_translate = 2131558400;
    public static final int ic_launcher = 2131558401;
    public static final int key_arrow_up = 2131558402;
    public static final int key_setting = 2131558403;
    public static final int text_select_handle = 2131558404;

    public R$mipmap() {
    }
}
