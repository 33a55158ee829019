/*
 * Holds the context and HTTP client for face emoji work, and adapts an Rx list stream to a
 * two-method callback: a non-empty list goes to onSuccess, while an error or a null or empty list
 * goes to onFailure.
 */
package app.ime.serve;

import app.net.ApiClient;
import app.util.Logger;

import android.content.Context;

import com.brirevan.xtcime.database.DbFaceEmoji;

import java.util.List;

import rx.Subscriber;

public final class FaceEmojiServeImpl {

    public Context context;
    public final ApiClient httpClient;

    public FaceEmojiServeImpl(Context context) {
        this.context = context;
        httpClient = new ApiClient(context, 2);
    }

    public static final class FaceEmojiSubscriber extends Subscriber {

        /**
         * May be null, in which case events are only logged or ignored.
         */
        public FaceEmojiListCallback mcallback;

        public FaceEmojiSubscriber(FaceEmojiListCallback faceEmojiListCallback) {
            mcallback = faceEmojiListCallback;
        }

        /**
         * Completion never calls the callback, so a stream that completes without items reports
         * neither success nor failure.
         */
        @Override
        public final void onCompleted() {
            Logger.log("FaceEmojiServeImpl", "getFaceEmojiList onCompleted");
        }

        @Override
        public final void onError(Throwable throwable) {
            if (mcallback != null) {
                Logger.log("FaceEmojiServeImpl", "getFaceEmojiList onError callback");
                mcallback.onFailure();
            }
        }

        @Override
        public final void onNext(Object obj) {
            List list = (List) obj;
            if (mcallback != null)
                if (list == null || list.isEmpty()) {
                    mcallback.onFailure();
                } else {
                    mcallback.onSuccess(list);
                }
        }
    }

    public interface FaceEmojiListCallback {

        void onFailure();

        void onSuccess(List<DbFaceEmoji> list);
    }

}
