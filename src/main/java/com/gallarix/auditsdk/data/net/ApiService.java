/*
 * Declares the Retrofit endpoints the SDK calls, each returning a Call whose result is wrapped in
 * a Data envelope. The paths are relative, so they resolve against whatever base URL DataSource
 * hands to Retrofit.Builder. DataSource is the only caller shown: it builds the JSON bodies and
 * supplies orgCode where a method takes it. Retrofit leaves a query or form parameter out of the
 * request when its value is null.
 */
package com.gallarix.auditsdk.data.net;

import com.gallarix.auditsdk.data.model.Data;
import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.data.model.auditconfig.AuditConfig;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    @GET("f2f/sdk/audit/query/question")
    Call<Data<QuestionItem>> getQuestion(@Query("auditNo") String auditNo, @Query("sn") Integer sn, @Query("stage") String stage, @Query("token") String token, @Query("orgCode") String orgCode);

    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded; charset=utf-8")
    @POST("f2f/audit/feedback")
    Call<Data<String>>   feedback(@Field("auditNo") String auditNo, @Field("feedBackScore") Short feedBackScore, @Field("token") String token, @Query("orgCode") String orgCode);

    @GET("f2f/api/getAppToken")
    Call<Data<String>> getToken(@Query("appKey") String appKey);

    @GET("f2f/api/sdk/file/storage/info")
    Call<Data<AuditConfig>> fetchAuditConfig(@Query("token") String token);

    @GET("f2f/sdk/audit/call/video")
    Call<Data<Object>> notifyEnterAudit(@Query("auditNo") String auditNo, @Query("token") String token, @Query("reserveChannel") String reserveChannel, @Query("orgCode") String orgCode);

    @GET("f2f/sdk/audit/cancel")
    Call<Data<Object>> notifyLeaveAudit(@Query("auditNo") String auditNo, @Query("token") String token, @Query("orgCode") String orgCode);

    /**
     * This and the next two JSON POSTs take a RequestBody that DataSource has already built, so
     * their field names are set there and not in this interface.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("f2f/sdk/audit/push/location")
    Call<Data<String>> uploadLocationInfo(@Body RequestBody body);


    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("f2f/sdk/audit/event/record")
    Call<Data<Object>> eventRecord(@Body RequestBody body);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("f2f/file/saveFileUploadStatus")
    Call<Data<String>> saveFileUploadStatus(@Body RequestBody body);

    @GET("f2f/api/sdk/file/storage/token")
    Call<Data<String>> fetchUploadToken(@Query("token") String token);

    /**
     * This path has no f2f prefix, so it resolves directly under the base URL.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("file/upload")
    Call<Data<Object>> uploadIobsImage(@Body RequestBody body);
}
