package com.brirevan.httplib.bean;

/**
 * Stand-in for the maker's platform http library (com.brirevan.httplib) envelope that wraps every reply
 * of the backend: JSON {@code {"code":"200","desc":"...","data":<T>}}. A code of {@value #SUCCESS_CODE}
 * means success; any other code is a server-side error and {@code desc} tells why.
 */
public class NetBaseResult<T> {
    public static final String SUCCESS_CODE = "200";

    private String code;
    private String desc;
    private T data;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }

    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }
}
