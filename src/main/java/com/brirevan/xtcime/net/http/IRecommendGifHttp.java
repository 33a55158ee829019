/*
 * Retrofit interface with two GIF endpoints: one fetches the GIFs that match the keyword in a
 * NetRecommendGifParam, and the other fetches every recommend keyword for a device model and
 * version. Both return NetBaseResult-wrapped lists.
 */
package com.brirevan.xtcime.net.http;

import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.xtcime.bean.AllRecommendKeyword;
import com.brirevan.xtcime.bean.RecommendGifBean;
import com.brirevan.xtcime.net.param.NetModelAppVerParam;
import com.brirevan.xtcime.net.param.NetRecommendGifParam;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IRecommendGifHttp {
    /**
     * Takes the keyword query in the body and returns matching RecommendGifBean entries.
     */
    @POST("/watch-func/inputmethod/gifKeyword/listByKeyword")
    Observable<NetBaseResult<List<RecommendGifBean>>> getGifListByKeyword(@Body NetRecommendGifParam param);

    /**
     * Takes the same model and version body as the other list endpoints.
     */
    @POST("/watch-func/inputmethod/gifKeyword/info")
    Observable<NetBaseResult<List<AllRecommendKeyword>>> getRecommendKeywords(@Body NetModelAppVerParam param);
}
