/*
 * Receives the boolean outcome of a recommended-keyword refresh and stores it as
 * "rec_gif_keyword_update_time". On success it stores the current time; on an error, or on a false
 * result while the service's retry flag is set, it stores zero. Success also marks the input
 * engine for re-initialisation through the engine reference held by the callback.
 */
package app.ime.serve;

import app.util.Logger;

import com.brirevan.xtcime.XtcIme;

import app.asr.UiStateHelper;
import rx.Subscriber;

public final class RecommendKeywordsSubscriber extends Subscriber {

    public final RecommendGifService service;
    public final RecommendGifService.OnFinishListener callback;

    public RecommendKeywordsSubscriber(RecommendGifService service, XtcIme.RecommendGifCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Logger.error("RecommendGifServeImpl", UiStateHelper.newBuilder("getRecommendKeywords err:").append(e.getMessage()).toString());
        this.service.context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("rec_gif_keyword_update_time", 0L).commit();
    }

    @Override
    public void onNext(Object o) {
        // Unboxing requires a non-null Boolean; a null emission throws NullPointerException here.
        boolean result = (Boolean)o;
        Logger.debug("RecommendGifServeImpl", "getRecommendKeywords result:" + result);
        // Only a true result records the current time and marks the engine for re-init.
        if (result) {
            this.service.context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("rec_gif_keyword_update_time", System.currentTimeMillis()).commit();
            if (this.callback != null) {
                // getRecommendKeywords 成功后会回调此处
                XtcIme ime = ((XtcIme.RecommendGifCallback) this.callback).ime;
                ime.setNeedReInit(true);
            }
        } else if (this.service.needsRetry) {
            this.service.context.getApplicationContext().getSharedPreferences("xtcime_sp", 0).edit().putLong("rec_gif_keyword_update_time", 0L).commit();
        }
    }
}
