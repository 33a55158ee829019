/*
 * OkHttp interceptor that adds a Grey header carrying the configured value to each outgoing
 * request. It logs that value with the package name of the connection's context, then passes the
 * rebuilt request down the chain.
 */
package asr.socket;

import asr.support.AsrUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 灰度框类 <br>
 *     增加请求HEADER中的灰度标志 <br>
 */
public final class GreyHeaderInterceptor implements Interceptor {
    
    public final AsrWebSocket connection;
    public final String greyValue;

    public GreyHeaderInterceptor(AsrWebSocket connection, String greyValue) {
        this.connection = connection;
        this.greyValue = greyValue;
    }

    @Override
    public final Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // addHeader appends, so any Grey header already on the request stays beside this one.
        builder.addHeader("Grey", greyValue);
        AsrUtils.logDebug("WebSocketUtil", "mGreyValue:" + greyValue + ", caller:" + connection.context.getPackageName());
        return chain.proceed(builder.build());
    }
}
