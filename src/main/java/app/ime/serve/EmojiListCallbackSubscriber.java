/*
 * Forwards an emoji list result from an Rx stream to an EmojiListCallback, and does nothing when
 * the callback is null.
 */
package app.ime.serve;

import app.util.Logger;

import com.brirevan.xtcime.bean.EmojiBean;

import java.util.List;

import rx.Subscriber;

import app.ime.serve.EmojiServeImpl.EmojiListCallback;

public final class EmojiListCallbackSubscriber extends Subscriber<List<EmojiBean>> {

    public final EmojiListCallback callback;

    public EmojiListCallbackSubscriber(EmojiListCallback emojiXmlCallback) {
        this.callback = emojiXmlCallback;
    }

    @Override
    public void onCompleted() {
        Logger.d("EmojiServeImpl", "getEmojiList onCompleted");
    }

    @Override
    public void onError(Throwable e) {
        EmojiListCallback callback = this.callback;
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void onNext(List<EmojiBean> emojiBeanList) {
        EmojiListCallback callback = this.callback;
        if (callback != null) {
            callback.onSuccess(emojiBeanList);
        }
    }
}
