/*
 * Builds one HTTP service per instance. The constructor asks the HttpManager from getInstance to
 * create the interface chosen by kind and keeps it in service. Callers pass a kind and cast the
 * result to the matching interface.
 */
package app.net;

import android.content.Context;

import com.brirevan.httplib.HttpManager;
import com.brirevan.xtcime.net.http.IAiTranslateHttp;
import com.brirevan.xtcime.net.http.ICommCandidateHttp;
import com.brirevan.xtcime.net.http.IEmojiHttp;
import com.brirevan.xtcime.net.http.IFaceEmojiHttp;
import com.brirevan.xtcime.net.http.IRecommendGifHttp;
import com.brirevan.xtcime.net.http.IResourceHttp;
import com.brirevan.xtcime.net.http.ISensitiveWordHttp;

/**
 * The app's Retrofit facade: picks the HTTP interface by kind and has the platform HttpManager
 * create it. Kinds: 0 IAiTranslateHttp, 1 IEmojiHttp, 2 IFaceEmojiHttp, 3 IRecommendGifHttp,
 * 4 IResourceHttp, 5 ISensitiveWordHttp, 6 ICommCandidateHttp. Callers cast {@link #service}.
 */
public final class ApiClient {

    public final Context context;
    /**
     * Assigned exactly once in the switch. Its static type is Object, so a wrong cast shows up
     * only at the caller, as a ClassCastException.
     */
    public final Object service;

    public ApiClient(Context context, int kind) {
        this.context = context;
        HttpManager httpManager = HttpManager.getInstance(context);
        // Any kind outside 0 to 5, including 6 and negatives, falls to the default. For example,
        // kind 2 yields an IFaceEmojiHttp, and kind 9 an ICommCandidateHttp.
        switch (kind) {
            case 0:
                service = httpManager.create(IAiTranslateHttp.class);
                break;
            case 1:
                service = httpManager.create(IEmojiHttp.class);
                break;
            case 2:
                service = httpManager.create(IFaceEmojiHttp.class);
                break;
            case 3:
                service = httpManager.create(IRecommendGifHttp.class);
                break;
            case 4:
                service = httpManager.create(IResourceHttp.class);
                break;
            case 5:
                service = httpManager.create(ISensitiveWordHttp.class);
                break;
            default:
                service = httpManager.create(ICommCandidateHttp.class);
                break;
        }
    }
}
