/*
 * Keeps the application context and declares the callback that the emoji list subscribers report
 * to.
 */
package app.ime.serve;

import android.content.Context;

import com.brirevan.xtcime.bean.EmojiBean;

import java.util.List;

import app.net.ApiClient;

public final class EmojiServeImpl {

    public final Context context;

    /**
     * onSuccess receives the list; onFailure carries no reason.
     */
    public interface EmojiListCallback {

        void onSuccess(List<EmojiBean> emojiBeanList);

        void onFailure();
    }

    public EmojiServeImpl(Context context) {
        this.context = context.getApplicationContext();
        new ApiClient(context, 1);
    }
}
