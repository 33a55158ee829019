/*
 * Two Rx steps around the JWT token. The two-argument call combines the token result with the
 * connect result and passes the token on only when both succeeded. The one-argument call caches a
 * valid token in shared preferences or removes the cached one.
 */
package app.asr;

import android.content.Context;
import android.text.TextUtils;

import asr.support.AsrUtils;
import com.brirevan.asr.net.bean.XtcAsrJwtTokenBean;

import rx.functions.Func1;
import rx.functions.Func2;

public final class JwtTokenFilter implements Func2,
        Func1 {

    public final AsrServiceImpl connection;

    public JwtTokenFilter(AsrServiceImpl connection) {
        this.connection = connection;
    }

    @Override
    public Object call(Object jwtTokenResult, Object connected) {
        XtcAsrJwtTokenBean bean = (XtcAsrJwtTokenBean) jwtTokenResult;
        Boolean isConnected = (Boolean) connected;
        // Only whether a token exists is logged; its content is masked.
        AsrUtils.logDebug("XtcAsrSerImpl", "connect:" + isConnected + ", jwtToken:" + (bean == null ? "null" : "***"));
        // Returns null when the token is missing or the socket did not connect, so the next step
        // sees a single null for either failure.
        return bean == null || !isConnected ? null : bean;
    }

    @Override
    public Object call(Object token) {
        XtcAsrJwtTokenBean bean = (XtcAsrJwtTokenBean) token;
        if (bean != null && !bean.isExpired()) {
            Context appContext = connection.context.getApplicationContext();
            // A token is stored only when both its text and its JSON are non-empty, but a
            // non-expired bean is returned either way.
            if (!TextUtils.isEmpty(bean.getJwtToken()) && !TextUtils.isEmpty(bean.toJson())) {
                appContext.getSharedPreferences("xtcime_sp", 0).edit().putString("asr_jwt_token", bean.toJson()).commit();
            }
            return bean;
        }

        // Missing or expired token: drop the cached one.
        connection.context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().remove("asr_jwt_token").commit();
        return null;
    }
}
