/*
 * Carries a JWT string and its expiry time in milliseconds. It converts itself to and from JSON
 * through JSONUtil and reports expiry 30 seconds early.
 */
package com.brirevan.asr.net.bean;

import com.brirevan.utils.encode.JSONUtil;

/**
 * des:XTC 语音识别 jwtToken
 */
public class XtcAsrJwtTokenBean {
    private String jwtToken;   // 服务器返回使用JWT令牌
    private long   expireTime; // token过期时间 时间戳 单位ms

    @Override
    public String toString() {
        return "XtcAsrJwtTokenBean{" +
                "jwtToken='" + jwtToken + '\'' +
                ", expireTime=" + expireTime +
                '}';
    }

    public static XtcAsrJwtTokenBean fromJson(String json) {
        return JSONUtil.fromJson(json,XtcAsrJwtTokenBean.class);
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public boolean isExpired(){
        long time = System.currentTimeMillis();
        // With expireTime 100000 ms the threshold is 70000, so the token counts as expired from
        // 70001 ms on. An expireTime of 0 is always expired.
        return time > (expireTime-30*1000);
    }


    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setJwtToken(String jwtToken) {
        this.jwtToken = jwtToken;
    }

    public String toJson() {
        return JSONUtil.toJson(this);
    }
}
