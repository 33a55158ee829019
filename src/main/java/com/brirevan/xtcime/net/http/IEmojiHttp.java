/*
 * Retrofit interface that posts a NetModelAppVerParam to the emoji list endpoint and returns an
 * Observable of a NetBaseResult-wrapped EmojiBean list.
 */
package com.brirevan.xtcime.net.http;

import com.brirevan.httplib.bean.NetBaseResult;
import com.brirevan.xtcime.bean.EmojiBean;
import com.brirevan.xtcime.net.param.NetModelAppVerParam;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;

public interface IEmojiHttp {
    @POST("/watch-func/inputmethod/emoji/list")
    Observable<NetBaseResult<List<EmojiBean>>> getEmojiList(@Body NetModelAppVerParam param);
}
