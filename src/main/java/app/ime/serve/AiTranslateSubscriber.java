/*
 * Applies one AI translation result from an Rx stream to the keyboard's composing text. An error
 * or a null result only logs and calls onFailure. Any other result reaches the IME and candidate
 * view through the TranslateCallbackImpl's click listener. A result that passed the censor check
 * with non-empty text replaces the engine content; otherwise a failure toast is shown. In both
 * cases the highlight is set and the language label refreshed.
 */
package app.ime.serve;

import app.util.Logger;

import android.text.TextUtils;

import com.brirevan.xtcime.R;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.XtcIme.TranslateClickListener;
import com.brirevan.xtcime.XtcIme.TranslateClickListener.TranslateCallbackImpl;
import com.brirevan.xtcime.bean.AiTranslateBean;
import com.brirevan.xtcime.view.LineCandidateView;

import app.asr.UiStateHelper;

import rx.Subscriber;

import app.keyboard.ui.XtcImeToast;

public final class AiTranslateSubscriber extends Subscriber<AiTranslateBean> {
    /**
     * Declared as TranslateCallback, but the constructor only accepts a TranslateCallbackImpl,
     * which is what lets the cast in onNext hold.
     */
    public final TranslateCallback callback;

    public AiTranslateSubscriber(TranslateCallbackImpl callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable ex) {
        Logger.w("AiTranslateServeImpl", UiStateHelper.newBuilder("toTranslate onError ex:")
                .append(ex.getMessage()).toString());
        if (callback != null) {
            callback.onFailure();
        }
    }

    @Override
    public void onNext(AiTranslateBean aiTranslateBean) {
        if (aiTranslateBean == null) {
            Logger.w("AiTranslateServeImpl", "toTranslate onNext aiTranslateBean is null.");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        if (callback != null) {
            TranslateCallbackImpl impl = (TranslateCallbackImpl) callback;
            Logger.d("XtcImeService", "translate aiTranslateBean:" + aiTranslateBean);
            TranslateClickListener listener = impl.clickListener;
            XtcIme ime = listener.ime;
            LineCandidateView candidateView = listener.lineCandidateView;
            // The highlight is set before the result is checked, so it applies on the success path
            // and the toast path alike.
            ime.setTranslateHighlight(candidateView, true);
            // Only a result that passed the censor check replaces the composing text
            if (aiTranslateBean.isCensorResult() && !TextUtils.isEmpty(aiTranslateBean.getTransResult())) {
                // The engine text is cleared first, so the result replaces the composing text
                // instead of joining it.
                ime.engine.onClear();
                ime.engine.setInitContent(aiTranslateBean.getTransResult());
                // The cursor goes to the position Logger.getTextLength returns for the result
                // text. It is set after the content, so it indexes the new text and not the
                // cleared one.
                ime.engine.setCursorPos(Logger.getTextLength(aiTranslateBean.getTransResult()));
                ime.updateShowInputText(-1);
            } else {
                XtcImeToast.getInstance(ime).showToast(ime.getResources().getString(R.string.translate_fail));
            }
            ime.setTranslateLanguageText(listener.lineCandidateView);
        }
    }
}
