/*
 * Gives an int identifier to each XML resource: emoji, k26, k9, and the full and half
 * number_symbol_letter sets, plus method, network_security_config and provider_file_paths.
 */
package com.brirevan.xtcime;

public final class R$xml {
    public static final int emoji = 2131820544;
    public static final int k26 = 2131820545;
    public static final int k9 = 2131820546;
    public static final int method = 2131820547;
    public static final int network_security_config = 2131820548;
    public static final int number_symbol_letter_full = 2131820549;
    public static final int number_symbol_letter_half = 2131820550;
    public static final int provider_file_paths = 2131820551;

    public R$xml() {
    }
}
