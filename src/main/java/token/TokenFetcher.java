/*
 * Builds a one-shot request for a speech-recognition credential, with a fresh HTTP interface made
 * on every fetch.
 */
package token;

import android.content.Context;

import com.brirevan.asr.net.bean.VivoAsrAccountBean;
import com.brirevan.asr.net.bean.XtcAsrJwtTokenBean;
import com.brirevan.asr.net.http.IAsrAccountHttp;
import com.brirevan.httplib.HttpManager;
import com.brirevan.httplib.net.HttpRxJavaCallback;

import rx.Observable;

/**
 * Fetches an ASR account credential over {@link IAsrAccountHttp}; kind picks which one:
 * 0 the vivo SDK account (GET /watch-func/vivo, emits a {@link VivoAsrAccountBean}),
 * 1 the platform ASR JWT (POST .../getJwtToken, emits a {@link XtcAsrJwtTokenBean}).
 * The stream emits the unwrapped bean, or fails when the request or the reply's code fails.
 */
public final class TokenFetcher {
    public final Context context;
    public final int kind;

    public TokenFetcher(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /**
     * The return type is a raw Observable because the element type depends on kind, so callers
     * cast; any kind other than 0 takes the JWT path, not only 1.
     */
    public Observable fetch() {
        // The interface is created anew on each call; nothing is cached in this object.
        IAsrAccountHttp http = HttpManager.getInstance(context).create(IAsrAccountHttp.class);
        if (kind == 0) {
            return http.getVivoAsrAccount().map(new HttpRxJavaCallback<VivoAsrAccountBean>());
        }
        return http.getXtcAsrJwtToken().map(new HttpRxJavaCallback<XtcAsrJwtTokenBean>());
    }
}
