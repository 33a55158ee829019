/*
 * Forwards the builder and three tokens to UiStateHelper.appendThree, then returns the same
 * builder so calls can chain.
 */
package com.vivo.speechsdk.application;

import app.asr.UiStateHelper;

public final class StringBuilderHelper {

    public static StringBuilder append(StringBuilder sb, String token1, char token2, String token3) {
        UiStateHelper.appendThree(sb, token1, token2, token3);
        return sb;
    }

}
