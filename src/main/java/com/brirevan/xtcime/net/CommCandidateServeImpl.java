/*
 * Fetches the common quick-reply candidate list from a server at most once a day, filters, decodes
 * and orders it, stores it in the "xtcime_sp" preferences as one comma-joined string, and pushes
 * it into the input engine. getCommCandidateFromNet checks the "comm_candidate_update_time"
 * timestamp before it sends anything. It then runs an Rx pipeline that does its work on an IO
 * thread and delivers the result on the main thread. The static helpers isEffective,
 * decodeHtmlValue, compareBySort and extractValues are the stages of that pipeline, in that order.
 * getDefaultCommCandidate reads the stored string back and falls back to a built-in list when
 * nothing is stored.
 */
package com.brirevan.xtcime.net;

import app.util.Logger;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.TextUtils;

import com.brirevan.httplib.net.HttpRxJavaCallback;
import com.brirevan.system.account.WatchDevice;
import com.brirevan.xtcime.XtcIme;
import com.brirevan.xtcime.bean.CommCandidate;
import com.brirevan.xtcime.nativeimpl.XtcImeEngineService;
import com.brirevan.xtcime.net.http.ICommCandidateHttp;
import com.brirevan.xtcime.net.param.NetModelAppVerParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import app.net.ApiClient;

public class CommCandidateServeImpl {

    private static final String TAG = "CommCandidateServeImpl";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day: the shortest gap allowed between two network
     * fetches.
     */
    private static final long INTERVAL_UPDATE_RESOURCE = 24 * 60 * 60 * 1000;
    /**
     * Supplies both the service cast to ICommCandidateHttp and the context handed to WatchDevice.
     */
    private final ApiClient commCandidateHttpProxy;
    /**
     * Holds the application context rather than the caller's context, so this helper does not keep
     * a shorter-lived context reachable.
     */
    private Context mContext;

    /**
     * Declares no methods; onNext casts it to XtcIme.CommCandidateCallback to reach the IME and
     * its engine, so callers must pass that type or null.
     */
    public interface CommCandidateCallback {

    }

    public CommCandidateServeImpl(Context context) {
        mContext = context.getApplicationContext();
        commCandidateHttpProxy = new ApiClient(context, 6);
    }

    /**
     * Returns nothing; it either returns at once because of the daily limit or starts an
     * asynchronous request whose result is stored and applied in onNext.
     */
    public void getCommCandidateFromNet(final CommCandidateCallback callback) {
        final SharedPreferences xtcimeSp = mContext.getApplicationContext()
                .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
        long updateTime = xtcimeSp.getLong("comm_candidate_update_time", 0);
        long currentTime = System.currentTimeMillis();
        Logger.log(TAG, "currentTime:" + currentTime + ", lastUpdateTime:" + updateTime);
        // Example: a stored 0 (first run, or after an error) gives a huge difference, so the fetch
        // goes ahead; a stored 1,000 with now 50,000 gives 49,000 < 86,400,000, so it returns.
        if (currentTime - updateTime < INTERVAL_UPDATE_RESOURCE) {
            return;
        }
        Logger.log(TAG, "getCommCandidate from net.");
        // The timestamp is written before the request so that calls made while a request is in
        // flight return early; commit() writes it synchronously.
        xtcimeSp.edit()
                .putLong("comm_candidate_update_time", System.currentTimeMillis())
                .commit();
        String model = Logger.getDeviceModel();
        // The pipeline unwraps NetBaseResult with HttpRxJavaCallback, drops a null list, flattens
        // it to single candidates, drops nulls and ineffective ones, decodes HTML values, collects
        // and sorts them by sort, and maps them to their value strings, emitting one list on the
        // main thread.
        String watchVersion = new WatchDevice(commCandidateHttpProxy.context).getWatchVersion();
        ((ICommCandidateHttp) commCandidateHttpProxy.service)
                .getCommCandidateList(new NetModelAppVerParam(model, watchVersion, "1.2.7"))
                .map(new HttpRxJavaCallback<>())
                .subscribeOn(Schedulers.io())
                .filter(Objects::nonNull)
                .flatMapIterable(candidates -> candidates)
                .filter(Objects::nonNull)
                // 只保留内容非空且在有效期内的候选词
                .filter(CommCandidateServeImpl::isEffective)
                // 将 HTML 实体编码的内容转换为文本
                .map(CommCandidateServeImpl::decodeHtmlValue)
                .toSortedList(CommCandidateServeImpl::compareBySort)
                .map(CommCandidateServeImpl::extractValues)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                        Logger.log(TAG, "getCommCandidate onCompleted");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Resetting the timestamp to 0 lets the next call fetch again at once
                        // instead of waiting a day.
                        mContext.getApplicationContext()
                                .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                                .edit()
                                .putLong("comm_candidate_update_time", 0)
                                .commit();
                        // On error the callback is only tested for null and a message is logged;
                        // nothing is passed on to it.
                        if (callback != null) {
                            Logger.log(TAG,
                                    new StringBuilder().append(
                                            "getCommCandidate onError callback:").
                                            append(e.getMessage()).toString());
                        }
                    }

                    @Override
                    public void onNext(Object list) {
                        // This is the single list built by toSortedList and extractValues, so it
                        // is ordered by sort and holds no null entries.
                        List<String> commCandidateList = (List<String>) list;
                        Logger.log(TAG, "getCommCandidate commCandidateList:" + commCandidateList);
                        SharedPreferences xtcimeSp = mContext.getApplicationContext()
                                .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE);
                        // Moves the timestamp to the time of success, which is later than the
                        // value written before the request.
                        xtcimeSp.edit()
                                .putLong("comm_candidate_update_time",
                                        System.currentTimeMillis())
                                .commit();
                        Context appContext = mContext.getApplicationContext();
                        // 保存数据
                        if (commCandidateList != null && !commCandidateList.isEmpty()) {
                            // Example: ["a","b"] builds "a,b,", strLen is 4, and setLength(3)
                            // leaves "a,b". An empty list skips this block, so the earlier stored
                            // string is kept.
                            StringBuilder commCandidateListStr = new StringBuilder();
                            for (String word : commCandidateList) {
                                commCandidateListStr.append(word).append(",");
                            }
                            int strLen = commCandidateListStr.length();
                            if (strLen > 0) {
                                commCandidateListStr.setLength(strLen - 1);
                            }
                            appContext
                                    .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("comm_candidate_list",
                                            commCandidateListStr.toString())
                                    .commit();
                        }
                        // An empty list also reaches this point, so the engine's recommend words
                        // are replaced with an empty list and a reinit is requested.
                        if (callback != null && commCandidateList != null) {
                            XtcIme.CommCandidateCallback commCandidateCallback =
                                    (XtcIme.CommCandidateCallback) callback;
                            // When the IME has no engine, the step is skipped and only the stored
                            // string and the reinit flag change.
                            XtcImeEngineService engine = commCandidateCallback.xtcIme.engine;
                            if (engine != null) {
                                engine.setDefaultRecommendWords(commCandidateList);
                            }
                            // Set whether or not an engine was present.
                            commCandidateCallback.xtcIme.setNeedReInit(true);
                        }
                    }
                });
    }

    /**
     * Returns the list last stored by getCommCandidateFromNet, or the built-in defaults. Both come
     * from Arrays.asList, so they are fixed-size: calling add or remove throws
     * UnsupportedOperationException.
     */
    public List<String> getDefaultCommCandidate() {
        final String[] RECOMMEND_WORDS_RES = {
                "好的",
                "收到",
                "\uD83D\uDE00",
                "谢谢",
                "嗯",
                "稍等",
                "\uD83D\uDC4C",
                "\uD83D\uDE02",
                "我现在不方便回消息。",
                "稍等，我一会到。",
                "好的，没问题。",
                "一会给你回电话。",
                "现在忙，过会再聊。"
        };
        // 获取 sp 设置
        String commCandidateListStr = mContext.getApplicationContext()
                .getSharedPreferences("xtcime_sp", Context.MODE_PRIVATE).
                        getString("comm_candidate_list", "");
        List<String> commCandidateList = new ArrayList<>();
        // split(",") drops trailing empty strings, so "a,b," gives [a, b]; an empty stored string
        // leaves the list empty, which selects the defaults.
        if (!TextUtils.isEmpty(commCandidateListStr)) {
            commCandidateList = Arrays.asList(commCandidateListStr.split(","));
        }
        // 直接返回default
        if (commCandidateList == null || commCandidateList.isEmpty()) {
            Logger.log(TAG, "getDefaultCommCandidate set to default.");
            return Arrays.asList(RECOMMEND_WORDS_RES);
        }
        return commCandidateList;
    }

    /** Keeps only candidates with a non-empty value inside their effective window. */
    public static Boolean isEffective(CommCandidate candidate) {
        // A null or empty value rejects the candidate before any time check.
        if (TextUtils.isEmpty(candidate.getValue())) {
            return Boolean.FALSE;
        }
        long now = System.currentTimeMillis();
        long effectTime = candidate.getEffectTime();
        long expireTime = candidate.getExpireTime();
        // An expireTime of 0 means the candidate never expires, and effectTime is then ignored.
        // Example with effect 1,000 and expire 2,000: now 1,500 passes, while now 500 or 2,500
        // fails; both bounds are inclusive.
        if (expireTime == 0L) {
            return Boolean.TRUE;
        }
        return effectTime <= now && now <= expireTime;
    }

    /**
     * Converts only a value that starts with "&#" and ends with ";" as a whole; any other value
     * passes unchanged. It changes the candidate in place and returns the same object, relying on
     * isEffective having already rejected null values.
     */
    public static CommCandidate decodeHtmlValue(CommCandidate candidate) {
        String value = candidate.getValue();
        if (value.startsWith("&#") && value.endsWith(";")) {
            candidate.setValue(Html.fromHtml(value, 0).toString());
        }
        return candidate;
    }

    /**
     * Sorts ascending by sort, and Integer.compare avoids the overflow that subtraction could
     * cause; for example, sorts 3 and 1 give 1, so the candidate with sort 1 comes first.
     */
    public static Integer compareBySort(CommCandidate candidate, CommCandidate candidate1) {
        return Integer.compare(candidate.getSort(), candidate1.getSort());
    }

    /**
     * Keeps the order produced by toSortedList and drops null values.
     */
    public static List<String> extractValues(List<CommCandidate> candidates) {
        return candidates.stream()
                .map(CommCandidate::getValue)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }
}
