/*
 * Declares the back end's HTTP calls, builds a Retrofit client for them and unwraps the common
 * Resp envelope. Each call other than login sends the stored token as a header. body() turns a
 * non-zero code into an ApiException, so callers see data only on success.
 */
package com.pelralia.lunarnewpad.buz

import android.os.Handler
import android.os.Looper
import com.pelralia.lunarnewpad.app.LOGIN_INFO
import com.pelralia.lunarnewpad.app.serverUrl
import com.pelralia.lunarnewpad.bean.DtuResultPo
import com.pelralia.lunarnewpad.bean.DtuResultUpParam
import com.pelralia.lunarnewpad.bean.LoginInfo
import com.pelralia.lunarnewpad.bean.MajorMinorPo
import com.pelralia.lunarnewpad.bean.Resp
import com.pelralia.lunarnewpad.bean.TaskGetVo
import com.cj.base.http.ApiException
import com.orhanobut.hawk.Hawk
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/** The back end's calls. */
interface BackEndApi {
    @POST("login")
    suspend fun login(@Body body: Map<String, String>): Resp<LoginInfo>

    /**
     * Unlike the other calls this is not suspend; it returns a Call, which MainVM enqueues from
     * Java.
     */
    @GET("task/list")
    fun getTasks(@Header("token") token: String?): Call<Resp<List<TaskGetVo>>>

    @POST("user/password")
    suspend fun changePwd(@Header("token") token: String?, @Body body: Map<String, String>): Resp<Any>

    @POST("dtu/result")
    suspend fun reportDtuResult(@Header("token") token: String?, @Body param: DtuResultUpParam): Resp<DtuResultPo>

    @GET("dtu/majorminor")
    suspend fun getMajorMinor(@Header("token") token: String?, @Query("taskId") taskId: String?): Resp<MajorMinorPo>

    @POST("dtu/majorminor")
    suspend fun submitMajorMinor(@Header("token") token: String?, @Body body: Map<String, String?>): Resp<Any>
}

/**
 * A new client is built on every call, so a changed server address applies to the next request.
 */
fun api(): BackEndApi {
    val main = Handler(Looper.getMainLooper())
    return Retrofit.Builder()
        .baseUrl(serverUrl().trimEnd('/') + "/")
        .callbackExecutor { main.post(it) }
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(BackEndApi::class.java)
}

/** The kept login's token, or null before a login. */
fun token(): String? {
    // Null when no login is stored.
    return Hawk.get<LoginInfo>(LOGIN_INFO)?.token
}

/** The answer's data, or the back end's refusal as an ApiException. */
fun <T> Resp<T>.body(): T? {
    // Code 0 means success. The data can still be null then, and the result type allows for it.
    if (code != 0) throw ApiException(msg)
    return data
}
