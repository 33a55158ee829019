/*
 * Retrofit interface that CommCandidateServeImpl uses to post the device model and versions and
 * get back a wrapped CommCandidate list, which it unwraps with HttpRxJavaCallback.
 */
package com.brirevan.xtcime.net.http;

import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.xtcime.bean.CommCandidate;
import com.brirevan.xtcime.net.param.NetModelAppVerParam;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface ICommCandidateHttp {
    @POST("/watch-func/inputmethod/commCandidate/list")
    Observable<NetBaseResult<List<CommCandidate>>> getCommCandidateList(@Body NetModelAppVerParam param);
}
