/*
 * Holds the small Rx operators used by the candidate, emoji, face-emoji and keyword pipelines in
 * one class. The one-argument call serves filter and map steps, and the two-argument call serves
 * sort comparators. Several kinds repeat the same operation, such as null checks on lists or
 * flattening a list into an Observable, so each pipeline uses its own kind number. A kind only has
 * meaning for the overload that lists it; calling the other overload falls to that overload's
 * default branch and casts the argument there.
 */
package app.ime.serve;

import android.text.Html;
import android.text.TextUtils;

import com.brirevan.xtcime.bean.AllRecommendKeyword;
import com.brirevan.xtcime.bean.CommCandidate;
import com.brirevan.xtcime.bean.EmojiBean;
import com.brirevan.xtcime.bean.FaceEmojiBean;
import com.brirevan.xtcime.database.DbFaceEmoji;
import com.brirevan.xtcime.net.CommCandidateServeImpl;

import app.asr.SwitchedCallback;

import java.util.List;
import java.util.Objects;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

/** Rx filter, map and sort functions, selected by {@code kind}. */
public final class MultiFunc implements Func1, Func2 {
    /**
     * Fixed at construction; it picks the branch on every call.
     */
    public final int kind;

    public MultiFunc(int kind) {
        this.kind = kind;
    }

    @Override
    public Object call(Object o) {
        switch (kind) {
            case 0:
                // Filter predicate: passes any non-null list, including an empty one.
                return Objects.nonNull((List) o);

            case 1:
                // Flattens the list so later operators see one element at a time.
                return Observable.from((List) o);

            case 2:
                return Objects.nonNull((CommCandidate) o);

            case 3:
                return CommCandidateServeImpl.isEffective((CommCandidate) o);

            case 4:
                return CommCandidateServeImpl.decodeHtmlValue((CommCandidate) o);

            case 6:
                return CommCandidateServeImpl.extractValues((List) o);

            case 7: {
                List list = (List) o;
                // Unlike the plain null checks, this rejects an empty list too.
                return list == null || list.isEmpty() ? false : true;
            }

            case 8:
                return Objects.nonNull((List) o);

            case 9:
                return Observable.from((List) o);

            case 10:
                return Objects.nonNull((EmojiBean) o);

            case 11: {
                EmojiBean emojiBean = (EmojiBean) o;
                // An expire time of 0 means no time window, so the emoji always passes.
                if (emojiBean.getExpireTime() == 0L) {
                    return Boolean.TRUE;
                }
                long currentTimeMillis = System.currentTimeMillis();
                long effectTime = emojiBean.getEffectTime();
                long expireTime = emojiBean.getExpireTime();
                // Both bounds are inclusive. With effect 1000 and expire 2000, a current time of
                // 1000 or 2000 passes, while 2500 fails.
                return effectTime <= currentTimeMillis && currentTimeMillis <= expireTime;
            }

            case 12: {
                EmojiBean emojiBean = (EmojiBean) o;
                // Decodes the HTML-encoded code into plain text in place, so the same mutated bean
                // flows on.
                emojiBean.setHtmlCode(Html.fromHtml(emojiBean.getHtmlCode(), 0).toString());
                return emojiBean;
            }

            case 14:
                return Objects.nonNull((List) o);

            case 15:
                return Observable.from((List) o);

            case 16: {
                FaceEmojiBean faceEmojiBean = (FaceEmojiBean) o;
                if (faceEmojiBean == null) {
                    // A null input maps to null rather than throwing.
                    return null;
                }
                DbFaceEmoji dbFaceEmoji = new DbFaceEmoji();
                dbFaceEmoji.setServerId(faceEmojiBean.getId());
                dbFaceEmoji.setDescribe(faceEmojiBean.getDescribe());
                dbFaceEmoji.setName(faceEmojiBean.getName());
                dbFaceEmoji.setUrlKey(faceEmojiBean.getUrlKey());
                dbFaceEmoji.setUrl(faceEmojiBean.getUrl());
                dbFaceEmoji.setPicKey(faceEmojiBean.getPicKey());
                dbFaceEmoji.setAppUrl(faceEmojiBean.getAppUrl());
                dbFaceEmoji.setSort(faceEmojiBean.getSort());
                // Zero times are left unset on the database row, so it keeps whatever value
                // DbFaceEmoji starts with.
                if (faceEmojiBean.getEffectTime() != 0L) {
                    dbFaceEmoji.setEffectTime(faceEmojiBean.getEffectTime());
                }
                if (faceEmojiBean.getExpireTime() != 0L) {
                    dbFaceEmoji.setExpireTime(faceEmojiBean.getExpireTime());
                }
                return dbFaceEmoji;
            }

            case 18: {
                DbFaceEmoji dbFaceEmoji = (DbFaceEmoji) o;
                // Rows without a URL are dropped before the time window is checked.
                if (dbFaceEmoji == null || dbFaceEmoji.getUrl() == null) {
                    return Boolean.FALSE;
                }
                if (dbFaceEmoji.getExpireTime() == 0L) {
                    return Boolean.TRUE;
                }
                long currentTimeMillis = System.currentTimeMillis();
                long effectTime = dbFaceEmoji.getEffectTime();
                long expireTime = dbFaceEmoji.getExpireTime();
                return effectTime <= currentTimeMillis && currentTimeMillis <= expireTime;
            }

            case 19:
                return Objects.nonNull((List) o);

            case 20:
                return Observable.from((List) o);

            case 21:
                return Objects.nonNull((DbFaceEmoji) o);

            case 23:
                return Objects.nonNull((List) o);

            case 24:
                // Passes the list through unchanged; only the cast is checked.
                return (List) o;

            case 25: {
                AllRecommendKeyword keyword = (AllRecommendKeyword) o;
                return keyword.getKeywords() == null || keyword.getKeywords().isEmpty() ? false : true;
            }

            case 26: {
                AllRecommendKeyword keyword = (AllRecommendKeyword) o;
                // Returns an Observable of the keyword's non-empty strings, each mapped by a
                // SwitchedCallback that also holds the keyword object itself.
                return Observable.from(keyword.getKeywords())
                        .filter(new MultiFunc(27))
                        .map(new SwitchedCallback(4, keyword));
            }

            case 27:
                return !TextUtils.isEmpty((String) o);

            case 28: {
                List list = (List) o;
                return list == null || list.isEmpty() ? Boolean.FALSE : Boolean.TRUE;
            }

            default:
                // Any kind not listed above also flattens a list.
                return Observable.from((List) o);
        }
    }

    @Override
    public Object call(Object o, Object o1) {
        switch (kind) {
            // Comparators for sort steps. Kind 5 delegates to
            // CommCandidateServeImpl.compareBySort, and kinds 13 and 17 order by ascending sort
            // value.
            case 5:
                return CommCandidateServeImpl.compareBySort((CommCandidate) o, (CommCandidate) o1);

            case 13:
                return Integer.compare(((EmojiBean) o).getSort(), ((EmojiBean) o1).getSort());

            case 17:
                return Integer.compare(((DbFaceEmoji) o).getSort(), ((DbFaceEmoji) o1).getSort());

            default:
                // Any other kind compares its arguments as face-emoji rows, the same as kind 17.
                return Integer.compare(((DbFaceEmoji) o).getSort(), ((DbFaceEmoji) o1).getSort());
        }
    }
}
