/*
 * Nothing runs at construction; each subscription starts a new build with the stored path and
 * versions.
 */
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
    /**
     * The fields are declared minor, major, revision, but the constructor takes major, minor,
     * revision, which is also the order passed on to the engine.
     */
    public final int minorVersion;
    public final int majorVersion;
    public final int revisionVersion;
    public final SensitiveWord sensitiveWord;

    public SensitiveDictOnSubscribe(XtcImeEngineService engine,
                                    String dictPath, int majorVersion, int minorVersion, int revisionVersion, SensitiveWord sensitiveWord) {
        this.engine = engine;
        this.dictPath = dictPath;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.revisionVersion = revisionVersion;
        this.sensitiveWord = sensitiveWord;
    }

    @Override
    public void call(Subscriber<? super Boolean> subscriber) {
        // The sensitive word version string is parsed here, so a null or non-numeric version
        // throws NumberFormatException before the engine is called.
        engine.makeSensitiveDict(dictPath, majorVersion, minorVersion, revisionVersion,
                Integer.parseInt(sensitiveWord.getVersion()),
                new DictMakeCallback(subscriber, 1));
    }
}
