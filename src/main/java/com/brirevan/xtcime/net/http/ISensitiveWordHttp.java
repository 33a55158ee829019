/*
 * Retrofit interface that sends a POST with no body to the sensitive word endpoint and receives
 * one wrapped SensitiveWord.
 */
package com.brirevan.xtcime.net.http;

import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.xtcime.bean.SensitiveWord;

import retrofit2.http.POST;

import rx.Observable;

public interface ISensitiveWordHttp {

    @POST("/base-service/sensitiveWord")
    Observable<NetBaseResult<SensitiveWord>> getSensitiveWord();
}
