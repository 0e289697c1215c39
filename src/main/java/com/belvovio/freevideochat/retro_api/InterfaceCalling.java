/*
 * Declares two form-encoded POSTs for Retrofit; both send the device id and parse the reply into
 * VideoCallUserModel. Each returned Call runs once, through execute or enqueue.
 */
package com.belvovio.freevideochat.retro_api;

import com.belvovio.freevideochat.VideoCallUserModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/*
 * Backend API calls, relative to ApiClient's base url
 */
public interface InterfaceCalling {

    @FormUrlEncoded
    @POST("login")
    Call<VideoCallUserModel> getLoginInformation(@Field("device_id") String deviceId, @Field("app_name") String appName, @Field("last_call_duration") String lastCallDuration, @Field("last_call_user_id") String lastCallUserId);

    @FormUrlEncoded
    @POST("blocked_user")
    Call<VideoCallUserModel> blockedUser(@Field("user_id") String userId, @Field("device_id") String deviceId);
}
