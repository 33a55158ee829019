/*
 * Holds the application context and an API client for recommended-GIF work, plus a retry flag read
 * by RecommendKeywordsSubscriber. It also provides a subscriber that adapts a stream of GIF lists
 * to a success/failure callback.
 */
package app.ime.serve;

import app.util.Logger;

import android.content.Context;

import com.brirevan.xtcime.database.DbRecommendGif;

import java.util.List;

import rx.Subscriber;
import app.net.ApiClient;

public final class RecommendGifService {

    public final ApiClient apiClient;

    public final Context context;

    /**
     * volatile makes a write from one thread visible to readers on another. When the flag is set,
     * RecommendKeywordsSubscriber zeroes the keyword update time on a false result.
     */
    public volatile boolean needsRetry = false;

    public RecommendGifService(Context context) {
        // Only the application context is kept, though the API client receives the context as
        // passed in.
        this.context = context.getApplicationContext();
        this.apiClient = new ApiClient(context, 3);
    }

    public interface OnFinishListener {
    }

    public interface RecommendGifCallback {
        void onSuccess(List<DbRecommendGif> gifs);

        void onFailure();
    }

    public static final class GetRecommendGifSubscriber extends Subscriber {
        public RecommendGifCallback callback;

        public GetRecommendGifSubscriber(RecommendGifCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onCompleted() {
            Logger.debug("RecommendGifServeImpl", "getRecommendGif onCompleted");
        }

        @Override
        public void onError(Throwable e) {
            // With a null callback, both errors and results are dropped; onCompleted only logs.
            if (this.callback != null) {
                this.callback.onFailure();
            }
        }

        @Override
        public void onNext(Object result) {
            List<DbRecommendGif> list = (List<DbRecommendGif>)result;
            if (this.callback != null) {
                this.callback.onSuccess(list);
            }
        }
    }

}
