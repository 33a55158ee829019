/*
 * Retrofit interface that posts a NetModelAppVerParam to the face list endpoint and returns an
 * Observable of a NetBaseResult-wrapped FaceEmojiBean list.
 */
package com.brirevan.xtcime.net.http;

import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.xtcime.bean.FaceEmojiBean;
import com.brirevan.xtcime.net.param.NetModelAppVerParam;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IFaceEmojiHttp {
    @POST("/watch-func/inputmethod/face/list")
    Observable<NetBaseResult<List<FaceEmojiBean>>> getFaceEmojiList(@Body NetModelAppVerParam param);
}
