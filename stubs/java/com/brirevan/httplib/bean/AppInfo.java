package com.brirevan.httplib.bean;

/**
 * Stand-in for the maker's platform http library (com.brirevan.httplib): the app info the library asks
 * its {@code OnGetAppInfoListener} for (body encryption switch, grey-release tag, RSA key, app version).
 * The stand-in HttpManager sends {@code grey} as a "Grey" header and {@code version} as "App-Version";
 * it sends bodies unencrypted, so nothing reads the encryption switch or the RSA key.
 */
public class AppInfo {
    private int encSwitch;
    private String grey;
    private String rsaPublicKey;
    private String version;

    public void setEncSwitch(int encSwitch) {
        this.encSwitch = encSwitch;
    }

    public String getGrey() {
        return grey;
    }

    public void setGrey(String grey) {
        this.grey = grey;
    }

    public void setRsaPublicKey(String rsaPublicKey) {
        this.rsaPublicKey = rsaPublicKey;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
