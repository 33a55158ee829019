/*
 * Names the two encode types that AudioProcessor compares against to choose Opus or raw PCM.
 */
package com.brirevan.audiowrapper.nativeimpl;

public class AudioConstants {

    /**
     * opus编码类型
     */
    public static final  String AUDIO_DATA_ENCODE_TYPE_OPUS = "opus";
    /**
     * pcm编码类型【无压缩】
     */
    public static final  String AUDIO_DATA_ENCODE_TYPE_PCM = "pcm";
}
