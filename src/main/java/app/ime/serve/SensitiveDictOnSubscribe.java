package app.ime.serve;

import com.brirevan.xtcime.bean.SensitiveWord;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;

import rx.Observable;
import rx.Subscriber;

/**
 * Builds the sensitive dictionary in the engine on subscribe. The result reaches the subscriber
 * through DictMakeCallback.
 */
public final class SensitiveDictOnSubscribe implements Observable.OnSubscribe<Boolean> {
    public final XtcImeEngineService engine;
    public final String dictPath;
    public final int langCode;
    public final int typeCode;
    public final int flags;
    public final SensitiveWord sensitiveWord;

    public SensitiveDictOnSubscribe(XtcImeEngineService engine,
                                    String dictPath, int typeCode, int langCode, int flags, SensitiveWord sensitiveWord) {
        this.engine = engine;
        this.dictPath = dictPath;
        this.typeCode = typeCode;
        this.langCode = langCode;
        this.flags = flags;
        this.sensitiveWord = sensitiveWord;
    }

    @Override
    public void call(Subscriber<? super Boolean> subscriber) {
        // The version must be numeric text. Integer.parseInt throws NumberFormatException on null
        // or other text.
        engine.makeSensitiveDict(dictPath, typeCode, langCode, flags,
                Integer.parseInt(sensitiveWord.getVersion()),
                new DictMakeCallback(subscriber, 1));
    }
}
