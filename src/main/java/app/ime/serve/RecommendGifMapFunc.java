/*
 * Small Rx helpers for recommended GIF records, chosen by type, plus a Func2 that orders records.
 * They cover null filtering, flattening a list into items, mapping a server bean to a DB record,
 * and a time-window validity check.
 */
package app.ime.serve;

import com.brirevan.xtcime.bean.RecommendGifBean;
import com.brirevan.xtcime.database.DbRecommendGif;

import java.util.List;
import java.util.Objects;

import rx.Observable;
import rx.functions.Func1;
import rx.functions.Func2;

public final class RecommendGifMapFunc
        implements Func1, Func2 {

    public final int type;

    public RecommendGifMapFunc(int type) {

        this.type = type;
    }

    /**
     * This Func2 form ignores type and orders two records by ascending getSort, returned as a
     * boxed Integer.
     */
    @Override
    public final Object call(Object obj, Object other) {
        return Integer.valueOf(Integer.compare(((DbRecommendGif) (obj)).getSort(), ((DbRecommendGif) (other)).getSort()));
    }

    @Override
    public final Object call(Object obj) {
        switch (type) {
            // Type 1, and any value not listed here, falls through to the validity check below.
            default:
                break;

            case 0:
                return Boolean.valueOf(Objects.nonNull((DbRecommendGif) obj));
            case 2:
                return Boolean.valueOf(Objects.nonNull((List) obj));

            case 3:
                return Observable.from((List) obj);

            case 4:
                RecommendGifBean recommendGifBean = (RecommendGifBean) obj;
                if (recommendGifBean == null)
                    return null;
                DbRecommendGif dbRecommendGif = new DbRecommendGif();
                dbRecommendGif.setServerId(recommendGifBean.getId());
                dbRecommendGif.setKeyword(recommendGifBean.getKeyword());
                dbRecommendGif.setName(recommendGifBean.getName());
                dbRecommendGif.setUrlKey(recommendGifBean.getUrlKey());
                dbRecommendGif.setUrl(recommendGifBean.getUrl());
                dbRecommendGif.setPicKey(recommendGifBean.getPicKey());
                dbRecommendGif.setAppUrl(recommendGifBean.getAppUrl());
                dbRecommendGif.setSort(recommendGifBean.getSort());
                // Zero effect or expire times are not copied, leaving whatever a new
                // DbRecommendGif holds.
                if (recommendGifBean.getEffectTime() != 0L)
                    dbRecommendGif.setEffectTime(recommendGifBean.getEffectTime());
                if (recommendGifBean.getExpireTime() != 0L)
                    dbRecommendGif.setExpireTime(recommendGifBean.getExpireTime());
                return dbRecommendGif;
        }
        if (obj == null || ((DbRecommendGif) (obj)).getUrl() == null) {
            return Boolean.valueOf(false);
        }
        // An expireTime of 0 counts as valid whatever the effectTime.
        if (((DbRecommendGif) (obj)).getExpireTime() == 0L) {
            return Boolean.valueOf(true);
        }
        long now = System.currentTimeMillis();
        // A record with an expiry set is valid only inside its window: effect 1000 and expire 3000
        // give true at now 2000 and false at now 4000.
        return Boolean.valueOf(((DbRecommendGif) (obj)).getEffectTime() <= now && now <= ((DbRecommendGif) (obj)).getExpireTime());
    }
}
