/*
 * Holds the int identifiers for the two target language string arrays.
 */
package com.brirevan.xtcime;

public final class R$array {
    public static final int target_language_array = 2130903041;
    public static final int target_language_server_array = 2130903042;

    public R$array() {
    }
}
