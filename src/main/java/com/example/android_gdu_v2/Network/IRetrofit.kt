package com.example.android_gdu_v2.Network

import com.example.android_gdu_v2.Constants
import com.example.android_gdu_v2.Model.ACSFileListResponse
import com.example.android_gdu_v2.Model.AddFileResponse
import com.example.android_gdu_v2.Model.AmarylloLoginResponse
import com.example.android_gdu_v2.Model.AppConfigResponse
import com.example.android_gdu_v2.Model.ChangeFileShareResponse
import com.example.android_gdu_v2.Model.ConfirmFileResponse
import com.example.android_gdu_v2.Model.CreateFolderResponse
import com.example.android_gdu_v2.Model.DeleteFileResponse
import com.example.android_gdu_v2.Model.GoogleFileResponse
import com.example.android_gdu_v2.Model.PaymentInfoResponse
import com.example.android_gdu_v2.Model.RenameFileResponse
import com.example.android_gdu_v2.Model.StorageResponse
import com.example.android_gdu_v2.Model.SubscriptionTokenResponse
import com.example.android_gdu_v2.Model.UploadInfoResponse
import com.example.android_gdu_v2.Model.UploadResponse
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import kotlinx.coroutines.Deferred
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The ACS API (acsCloud), Google Drive (googleDriveCloud) and Google's token endpoint
 * (googleTokenCloud), each at the server that Constants names when it is called.
 */
interface IRetrofit {
    // ---------------- ACS ----------------
    @GET("app/config")
    fun GetAppConfig(): Deferred<AppConfigResponse>

    @POST("oauth/token")
    fun loginAmaryllo(@Body body: RequestBody): Deferred<AmarylloLoginResponse>

    @POST("oauth/token")
    fun requestAmarylloAccessToken(@Body body: RequestBody): Deferred<AmarylloLoginResponse>

    @GET("upload/info")
    fun GetUploadInfo(@Header("Authorization") token: String): Deferred<UploadInfoResponse>

    @GET("storage")
    fun getACSCloudSpace(@Header("Authorization") token: String): Deferred<StorageResponse>

    @GET("payment/info")
    fun GetPaymentInfo(@Header("Authorization") token: String): Deferred<PaymentInfoResponse>

    @POST("subscription/token")
    fun GetSubscriptionToken(@Header("Authorization") token: String, @Body body: RequestBody): Deferred<SubscriptionTokenResponse>

    @POST("file/list")
    fun requestACSFileList(@Header("Authorization") token: String, @Body body: RequestBody): Deferred<ACSFileListResponse>

    @POST("folder/create")
    fun CreateFolder(@Header("Authorization") token: String, @Body body: RequestBody): Deferred<CreateFolderResponse>

    @POST("file/rename")
    fun RenameFile(@Header("Authorization") token: String, @Body body: RequestBody): Deferred<RenameFileResponse>

    @POST("file/delete")
    fun DeleteFile(@Header("Authorization") token: String, @Body body: RequestBody): Deferred<DeleteFileResponse>

    @POST("file/share")
    fun ChangeFileShare(@Header("Authorization") token: String, @Body body: RequestBody): Deferred<ChangeFileShareResponse>

    @POST("file/add")
    fun AddFile(@Header("Authorization") token: String, @Body body: RequestBody): Deferred<AddFileResponse>

    @POST("file/confirm")
    fun ConfirmFile(@Header("Authorization") token: String, @Body body: RequestBody): Deferred<ConfirmFileResponse>

    // ---------------- Google Drive ----------------
    @GET("drive/v3/files")
    fun requestCloudFiles(
        @Header("Authorization") token: String,
        @Query("spaces") spaces: String,
        @Query("q") q: String,
        @Query("fields") fields: String,
        @Query("orderBy") orderBy: String,
        @Query("pageToken") pageToken: String?,
        @Query("pageSize") pageSize: Int?
    ): Deferred<GoogleFileResponse>

    @Multipart
    @PATCH("upload/drive/v3/files/{fileId}?uploadType=multipart")
    fun updateToGoogleDrive(
        @Header("Authorization") token: String,
        @Path("fileId") fileId: String,
        @Part("metadata") metadata: RequestBody,
        @Part file: MultipartBody.Part
    ): Deferred<UploadResponse>

    // ---------------- Google token ----------------
    @FormUrlEncoded
    @POST("token")
    fun requestAccessToken(
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String,
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String
    ): Deferred<AmarylloLoginResponse>

    companion object {
        // The platform's certificate and host checks apply to every server.
        private val httpClient by lazy { OkHttpClient() }

        private fun build(baseUrl: String): IRetrofit =
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(CoroutineCallAdapterFactory())
                .build()
                .create(IRetrofit::class.java)

        /** ACS at the current server, read at each call. */
        fun acsCloud(): IRetrofit = build(Constants.ACS_CURRENT_SERVER)

        fun googleDriveCloud(): IRetrofit = build(Constants.GOOGLE_DRIVE_SERVER)

        fun googleTokenCloud(): IRetrofit = build(Constants.GOOGLE_TOKEN_SERVER)
    }
}
