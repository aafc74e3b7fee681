/*
 * Retrofit contract that form-posts a uid and log text to log.php and reads a String reply.
 */
package com.lx.restoria.util;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface APIInterface {

    @FormUrlEncoded
    @POST("log.php")
    Call<String> postLog(@Field("uid") String uid, @Field("log") String log);
}
