/*
 * Retrofit interface that POSTs a NetAiTranslateParam as the request body and returns an
 * Observable of NetBaseResult wrapping one AiTranslateBean.
 */
package com.brirevan.xtcime.net.http;

import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.xtcime.bean.AiTranslateBean;
import com.brirevan.xtcime.net.param.NetAiTranslateParam;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IAiTranslateHttp {
    @POST("/watch-func/inputmethod/trans")
    Observable<NetBaseResult<AiTranslateBean>> toTranslate(@Body NetAiTranslateParam netRequest);
}
