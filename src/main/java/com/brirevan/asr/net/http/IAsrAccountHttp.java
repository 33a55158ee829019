/*
 * Declares two Retrofit endpoints that return RxJava Observables, each result wrapped in
 * NetBaseResult: a GET for the account settings bean and a bodiless POST for the JWT token bean.
 */
package com.brirevan.asr.net.http;

import com.brirevan.asr.net.bean.VivoAsrAccountBean;
import com.brirevan.asr.net.bean.XtcAsrJwtTokenBean;
import com.brirevan.httplib.bean.NetBaseResult;

import retrofit2.http.GET;
import retrofit2.http.POST;

import rx.Observable;

/**
 * des:获取语音识别账号接口
 */
public interface IAsrAccountHttp {

    @GET("/watch-func/vivo")
    Observable<NetBaseResult<VivoAsrAccountBean>> getVivoAsrAccount();

    @POST("/watchaccount-service/authentication/getJwtToken")
    Observable<NetBaseResult<XtcAsrJwtTokenBean>> getXtcAsrJwtToken();
}
