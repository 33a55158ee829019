/*
 * Carries a server TTS message: the common WsResult fields, with the VAD code left at 0 by the
 * six-argument constructor, plus a TtsData payload. Unlike AsrData, TtsData is mutable: it has an
 * implicit no-argument constructor and setters, so it is filled in field by field after creation.
 * It holds byte content and length, slice index and total, text begin and end offsets, a content
 * string and a last flag.
 */
package com.vivo.speechsdk.core.vivospeech.net.bean;

import java.io.Serializable;

/**
 * 返回的TTS合成信息
 */
public class WsTtsResult extends WsResult {

    private final TtsData data;

    public WsTtsResult(String action, int code, String type, String desc, String sid, boolean finish, TtsData data) {
        super(action, code, type, desc, sid, finish);
        this.data = data;
    }

    public TtsData getData() {
        return data;
    }


    /**
     * No serialVersionUID is declared, so the JVM computes one from the class shape, and adding or
     * removing a field changes it.
     */
    public static class TtsData implements Serializable {
        private int resultId;

        private byte[] byteContent;

        private int byteLength;

        private int subSlice;

        private int totalSlice;

        private int textEnd;

        private int textBegin;

        private String content;

        private boolean isLast;

        public byte[] getByteContent() {
            return byteContent;
        }

        public int getByteLength() {
            return byteLength;
        }

        public String getContent() {
            return content;
        }

        public int getResultId() {
            return resultId;
        }

        public int getSubSlice() {
            return subSlice;
        }

        public int getTextBegin() {
            return textBegin;
        }

        public int getTextEnd() {
            return textEnd;
        }

        public int getTotalSlice() {
            return totalSlice;
        }

        public boolean isLast() {
            return isLast;
        }

        /**
         * Stores the caller's array reference as given, so later changes to that array show
         * through getByteContent.
         */
        public void setByteContent(byte[] byteContent) {
            this.byteContent = byteContent;
        }

        /**
         * Kept separately from byteContent rather than derived from it, so the two agree only if
         * the caller sets both.
         */
        public void setByteLength(int byteLength) {
            this.byteLength = byteLength;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setLast(boolean last) {
            isLast = last;
        }

        public void setResultId(int resultId) {
            this.resultId = resultId;
        }

        public void setSubSlice(int subSlice) {
            this.subSlice = subSlice;
        }

        public void setTextBegin(int textBegin) {
            this.textBegin = textBegin;
        }

        public void setTextEnd(int textEnd) {
            this.textEnd = textEnd;
        }

        public void setTotalSlice(int totalSlice) {
            this.totalSlice = totalSlice;
        }
    }

}
