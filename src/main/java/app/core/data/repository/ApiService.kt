/*
 * The Retrofit endpoints of the back end, all POST. The three suspend calls are awaited in
 * coroutines, while upload returns a Call that UploadApi enqueues with callbacks.
 */
package app.core.data.repository

import com.base.network.response.ApiResponse
import com.base.network.response.BaseResponse
import com.data.model.protocol.ProtocolInfo
import com.pkdkdw.cncjjd.rododjjd.ConfigInfo
import com.pkdkdw.cncjjd.rododjjd.ConfigRequest
import com.shared.api.model.FeedbackRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The back end's endpoints.
 */
interface ApiService {
    @POST("api/feedback")
    suspend fun requestFeedback(@Body request: FeedbackRequest): ApiResponse

    @POST("api/config")
    suspend fun checkUpdate(@Body request: ConfigRequest?): BaseResponse<ConfigInfo>

    @POST("api/protocol/list")
    suspend fun fetchList(): BaseResponse<List<ProtocolInfo>>

    @POST("api/upload")
    fun upload(@Body body: Map<String, @JvmSuppressWildcards Any>): Call<ApiResponse>
}
