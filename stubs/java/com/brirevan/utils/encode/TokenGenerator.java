package com.brirevan.utils.encode;

import java.util.UUID;

/**
 * Stand-in for the maker's platform utils library (com.brirevan.utils.encode.TokenGenerator):
 * a new unique id (a random UUID without dashes) on each call.
 */
public class TokenGenerator {
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
