/*
 * Retrofit interface that posts a NetResourceParam to the resource info endpoint and returns an
 * Observable of one NetBaseResult-wrapped ResourceBean.
 */
package com.brirevan.xtcime.net.http;

import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.xtcime.bean.ResourceBean;
import com.brirevan.xtcime.net.param.NetResourceParam;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IResourceHttp {
    @POST("/watch-func/inputmethod/resource/info")
    Observable<NetBaseResult<ResourceBean>> getResources(@Body NetResourceParam param);
}
