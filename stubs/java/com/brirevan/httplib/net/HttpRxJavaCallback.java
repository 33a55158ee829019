package com.brirevan.httplib.net;

import com.brirevan.httplib.bean.NetBaseResult;

import rx.functions.Func1;

/**
 * Stand-in for the maker's platform http library (com.brirevan.httplib): the map step that unwraps a
 * {@link NetBaseResult} into its data, and fails the stream with a {@link ServerException} when the
 * reply is missing or carries a non-success code.
 */
public class HttpRxJavaCallback<T> implements Func1<NetBaseResult<T>, T> {

    @Override
    public T call(NetBaseResult<T> result) {
        if (result == null) {
            throw new ServerException(null, "empty response");
        }
        if (!result.isSuccess()) {
            throw new ServerException(result.getCode(), result.getDesc());
        }
        return result.getData();
    }

    /** A reply whose envelope code is not a success. */
    public static class ServerException extends RuntimeException {
        public ServerException(String code, String desc) {
            super("server error code:" + code + ", desc:" + desc);
        }
    }
}
