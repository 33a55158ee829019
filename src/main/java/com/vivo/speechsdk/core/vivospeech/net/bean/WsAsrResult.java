/*
 * Carries a server ASR message: the common WsResult fields, passed to its seven-argument
 * constructor including the VAD code, plus an AsrData payload. Every field is final and set only
 * by constructors, so instances are read-only once built.
 */
package com.vivo.speechsdk.core.vivospeech.net.bean;

import java.io.Serializable;

/**
 * 服务器返回的asr内容信息
 */
public class WsAsrResult extends WsResult {

    private final AsrData data;

    public WsAsrResult(String action, int code, String type, String desc, String sid, boolean finish, int vadCode, AsrData data) {
        super(action, code, type, desc, sid, finish, vadCode);
        this.data = data;
    }

    public AsrData getData() {
        return data;
    }

    /**
     * Immutable payload of recognized text, result id, reformation value, business info, a last
     * flag and pinyin. It is serializable on its own, with a fixed serialVersionUID that keeps
     * serialized forms compatible while its fields stay unchanged.
     */
    public static class AsrData implements Serializable {
        private static final long serialVersionUID = 3428165914637189793L;

        private final String text;

        private final int resultId;

        private final int reformation;

        private final String businessInfo;

        /**
         * A payload-level flag kept apart from WsResult's finish flag; the two are set
         * independently by whoever builds the result.
         */
        private final boolean isLast;

        private final String pinyin;

        public AsrData(String text, int resultId, int reformation, String businessInfo,
                       boolean isLast, String pinyin) {
            this.text = text;
            this.resultId = resultId;
            this.reformation = reformation;
            this.businessInfo = businessInfo;
            this.isLast = isLast;
            this.pinyin = pinyin;
        }

        public String getBusinessInfo() {
            return businessInfo;
        }

        public String getPinyin() {
            return pinyin;
        }

        public int getReformation() {
            return reformation;
        }

        public int getResultId() {
            return resultId;
        }

        public String getText() {
            return text;
        }

        public boolean isLast() {
            return isLast;
        }

        @Override
        public String toString() {
            // Strings are wrapped in single quotes and numbers are appended raw; a null string
            // field prints as 'null'.
            final StringBuilder sb = new StringBuilder("AsrData{");
            sb.append("text='").append(text).append('\'');
            sb.append(", resultId=").append(resultId);
            sb.append(", reformation=").append(reformation);
            sb.append(", businessInfo='").append(businessInfo).append('\'');
            sb.append(", isLast=").append(isLast);
            sb.append(", pinyin='").append(pinyin).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

}
