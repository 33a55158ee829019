/*
 * Holds the four version numbers of the sensitive word dictionary. The only constructor is
 * private, so no other Java class can create one. NativeService.getSensitiveVersion returns the
 * instance that native code builds.
 */
package com.brirevan.xtcime.nativeimpl;

public class NativeSensitiveVersion {
    private int majorVersion;
    private int minorVersion;
    private int revisionVersion;
    /**
     * Kept outside the dotted version string. makeSensitiveDict passes it to native code as a
     * separate argument.
     */
    private int serverVersion;

    public String toString() {
        // The label says SensitiveVersionBean, not the class name.
        return "SensitiveVersionBean{" + "majorVersion=" + this.majorVersion + ", minorVersion=" + this.minorVersion + ", revisionVersion=" + this.revisionVersion + ", serverVersion=" + this.serverVersion + '}';
    }


    private NativeSensitiveVersion(int majorVersion, int minorVersion, int revisionVersion, int serverVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.revisionVersion = revisionVersion;
        this.serverVersion = serverVersion;
    }

    /**
     * Joins only the first three numbers. For example, major 1, minor 2 and revision 3 give
     * "1.2.3", with serverVersion left out.
     */
    public String formatVersion() {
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

    public int getServerVersion() {
        return this.serverVersion;
    }

    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public void setRevisionVersion(int revisionVersion) {
        this.revisionVersion = revisionVersion;
    }

    public void setServerVersion(int serverVersion) {
        this.serverVersion = serverVersion;
    }
}
