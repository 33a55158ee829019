/*
 * Forwards an emoji list from an Rx stream to an EmojiListCallback, treating an empty result as a
 * failure. Nothing is delivered when the callback is null.
 */
package app.ime.serve;

import app.util.Logger;

import com.brirevan.xtcime.bean.EmojiBean;

import java.util.List;

import rx.Subscriber;

import app.ime.serve.EmojiServeImpl.EmojiListCallback;

public final class EmojiListSubscriber extends Subscriber<List<EmojiBean>> {

    public final EmojiListCallback callback;

    public EmojiListSubscriber(EmojiListCallback emojiNetCallback) {
        this.callback = emojiNetCallback;
    }

    @Override
    public void onCompleted() {
        Logger.d("EmojiServeImpl", "getEmojiList onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        // The log line is written only when a callback exists.
        if (callback != null) {
            Logger.d("EmojiServeImpl", "getEmojiList onError callback");
            callback.onFailure();
        }
    }

    @Override
    public void onNext(List<EmojiBean> emojiBeanList) {
        EmojiListCallback callback = this.callback;
        if (callback != null) {
            // A null or empty list calls onFailure, so onSuccess only ever gets at least one
            // emoji.
            if (emojiBeanList == null || emojiBeanList.isEmpty()) {
                callback.onFailure();
            } else {
                callback.onSuccess(emojiBeanList);
            }
        }
    }
}
