/*
 * Declares a Retrofit endpoint that posts a route request body and returns the wrapped route info
 * as an RxJava Single.
 */
package com.brirevan.domain.config.http;

import com.brirevan.httplib.annotation.NoNeedToken;
import com.brirevan.httplib.bean.NetBaseResult;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Single;

import route.RouteInfoRequest;
import route.RouteInfo;

public interface HttpConfigApi {

    /**
     * The Single emits one result or one error per subscription.
     */
    @NoNeedToken
    @POST("/route-service/route/getRouteInfo")
    Single<NetBaseResult<RouteInfo>> getRouteInfo(@Body RouteInfoRequest request);
}
