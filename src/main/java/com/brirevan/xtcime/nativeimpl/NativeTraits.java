/*
 * Collects the resource file paths handed to NativeService.initEngine. resourcePath fills every
 * field from one directory, while the two static helpers build only the handwriting paths. Every
 * path is plain string concatenation, so the directory string must end with a separator for the
 * file names to land inside it.
 */
package com.brirevan.xtcime.nativeimpl;

import app.util.Logger;

import android.content.Context;

public class NativeTraits {
    public String dict_name;
    public String pinyin_table_file_path;
    public String pinyin_prism_file_path;
    public String sensitive_word_dict_file_path;
    public String handwrite_model_file_path;
    public String handwrite_tokenizer_dict_file_path;
    public String meme_dict_file_path;
    public String recommend_word_model_file_path;
    public String recommend_word_tokenizer_file_path;

    public static String hwModelPath(Context context) {
        String dir = Logger.getResourceDirectory(context);
        // Returns null instead of a path when no resource directory is available.
        if (dir == null) {
            return null;
        }
        return dir + "handwrite.mnn";
    }

    public static String hwTokenizerPath(Context context) {
        String dir = Logger.getResourceDirectory(context);
        if (dir == null) {
            return null;
        }
        return dir + "handwrite_tokenizer.bin";
    }

    public static NativeTraits resourcePath(Context context) {
        NativeTraits nativeTraits = new NativeTraits();
        String dir = Logger.getResourceDirectory(context);
        nativeTraits.dict_name = "pinyin";
        nativeTraits.pinyin_table_file_path = dir + "pinyin_table.bin";
        nativeTraits.pinyin_prism_file_path = dir + "pinyin_map.bin";
        nativeTraits.sensitive_word_dict_file_path = dir + "sensitive_word.bin";
        // These are the same two files that hwModelPath and hwTokenizerPath build.
        nativeTraits.handwrite_model_file_path = dir + "handwrite.mnn";
        nativeTraits.handwrite_tokenizer_dict_file_path = dir + "handwrite_tokenizer.bin";
        nativeTraits.meme_dict_file_path = dir + "meme_dict.bin";
        // The recommend-word model and tokenizer are given empty paths rather than files in the
        // directory.
        nativeTraits.recommend_word_model_file_path = "";
        nativeTraits.recommend_word_tokenizer_file_path = "";
        return nativeTraits;
    }

}
