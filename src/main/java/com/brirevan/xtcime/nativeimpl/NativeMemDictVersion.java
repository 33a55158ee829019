/*
 * Read-only holder for the three version numbers of the loaded meme dictionary, filled in by
 * native code and offered as separate getters or as one dotted string.
 */
package com.brirevan.xtcime.nativeimpl;

/**
 * Returned by NativeService.getMemeDictVersion: the version numbers stored in the loaded meme
 * dictionary, the same ones makeMemeDict was given.
 */
public class NativeMemDictVersion {
    private int majorVersion;
    private int minorVersion;
    private int revisionVersion;

    /**
     * Built by native code only.
     */
    private NativeMemDictVersion(int majorVersion, int minorVersion, int revisionVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.revisionVersion = revisionVersion;
    }

    public String formatVersion() {
        // Joins the three parts with dots and no padding; for example, major 1, minor 2 and
        // revision 30 give "1.2.30".
        return this.majorVersion + "." + this.minorVersion + "." + this.revisionVersion;
    }

    public int getMajorVersion() {
        return this.majorVersion;
    }

    public int getMinorVersion() {
        return this.minorVersion;
    }

    public int getRevisionVersion() {
        return this.revisionVersion;
    }

    public String toString() {
        // The output is labelled MemDictVersionBean rather than with the class name, which matters
        // when searching logs for it.
        return "MemDictVersionBean{" + "majorVersion=" + this.majorVersion + ", minorVersion=" + this.minorVersion + ", revisionVersion=" + this.revisionVersion + '}';
    }
}
