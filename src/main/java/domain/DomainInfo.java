/*
 * Holds a host and its IP address, stamped with the creation time. Its text form also prints url,
 * data, stopTime and code, which are always null.
 */
package domain;

/**
 * IP 记录
 */
public final class DomainInfo {

    public String host;
    public String ip;
    public String startTime;


    public DomainInfo(String host, String ip) {
        this.host = host;
        this.ip = ip;
        // Epoch milliseconds at construction, kept as a decimal string.
        startTime = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public String toString() {
        return "DomainInfo{" +
                "url='" + (String) null + '\'' +
                ", host='" + host + '\'' +
                ", ip='" + ip + '\'' +
                ", data='" + (String) null + '\'' +
                ", startTime='" + startTime + '\'' +
                ", stopTime='" + (String) null + '\'' +
                ", code='" + (String) null + '\'' +
                '}';
    }

}
