/*
 * Public-field holder for one input candidate. It is built either empty or through the full
 * constructor. NativeService.getCandidates returns arrays of it, cast from the Object[] that
 * native code produces. equals and hashCode cover the eleven constructor fields but not colCount
 * or printSingle, so two candidates that differ only in those are equal and hash alike. toString
 * prints every field unless printSingle is true, in which case it returns only text.
 */
package com.brirevan.xtcime.nativeimpl;

import java.util.Objects;

public class NativeCandidate {
    /**
     * Stored as a plain int. The Type enum below holds the matching numbers 0 through 5.
     */
    public int type;
    public int start;
    public int end;
    public double quality;
    public boolean sensitive_word;
    public boolean full_match;
    public int affect_number_count;
    public int affect_pinyin_count;
    public String text;
    public String preedit;
    public String correction;
    public int colCount;
    /**
     * Private, with no setter in this class, so it stays false and toString always takes the full
     * form.
     */
    private boolean printSingle = false;

    @Override
    public String toString() {
        if (printSingle) {
            return toSingleString();
        }
        return "NativeCandidate{" + "type=" + type +
                ", start=" + start +
                ", end=" + end +
                ", quality=" + quality +
                ", sensitive_word=" + sensitive_word +
                ", full_match=" + full_match +
                ", affect_number_count=" + affect_number_count +
                ", affect_pinyin_count=" + affect_pinyin_count +
                ", text='" + text + '\'' +
                ", preedit='" + preedit + '\'' +
                ", correction='" + correction + '\'' +
                ", textLen=" + (text != null ? text.length() : "0") +
                ", colCount=" + colCount +
                '}';
    }

    /**
     * The numbers run 0 to 5 in declaration order, so value equals ordinal() for every constant.
     */
    public enum Type {
        kPhrase(0),
        kCompletion(1),
        kSentence(2),
        kRecommend(3),
        kHandwrite(4),
        kMeme(5);
        public final int value;

        Type(int value) {
            this.value = value;
        }
    }

    public NativeCandidate() {
    }

    public NativeCandidate(int type, int start, int end, double quality, boolean sensitive_word, boolean full_match, int affect_number_count, int affect_pinyin_count, String text, String preedit, String correction) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.quality = quality;
        this.sensitive_word = sensitive_word;
        this.full_match = full_match;
        this.affect_number_count = affect_number_count;
        this.affect_pinyin_count = affect_pinyin_count;
        this.text = text;
        this.preedit = preedit;
        this.correction = correction;
        // colCount is not a constructor argument and starts at 0.
        this.colCount = 0;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }
        NativeCandidate nativeCandidate = (NativeCandidate) object;
        // quality is compared with Double.compare, so two NaN values count as equal and 0.0
        // differs from -0.0. This agrees with how hashCode boxes the double.
        return this.type == nativeCandidate.type && this.start == nativeCandidate.start && this.end == nativeCandidate.end && Double.compare(nativeCandidate.quality, this.quality) == 0 && this.sensitive_word == nativeCandidate.sensitive_word && this.full_match == nativeCandidate.full_match && this.affect_number_count == nativeCandidate.affect_number_count && this.affect_pinyin_count == nativeCandidate.affect_pinyin_count && Objects.equals(this.text, nativeCandidate.text) && Objects.equals(this.preedit, nativeCandidate.preedit) && Objects.equals(this.correction, nativeCandidate.correction);
    }

    public int hashCode() {
        // Hashes the same eleven fields that equals compares, which keeps equal candidates in the
        // same hash bucket.
        return Objects.hash(this.type, this.start, this.end, this.quality, this.sensitive_word, this.full_match, this.affect_number_count, this.affect_pinyin_count, this.text, this.preedit, this.correction);
    }

    public String toSingleString() {
        return this.text;
    }
}
