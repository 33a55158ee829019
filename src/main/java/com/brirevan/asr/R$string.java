/*
 * Integer identifiers for the string resources holding the failure tip, no-audio-permission and
 * no-network messages.
 */
package com.brirevan.asr;

public final class R$string {
    public static final int asr_fail_tip = 2131623972;
    public static final int no_audio_permission = 2131624028;
    public static final int no_network = 2131624032;
}
