package app.upload.ui.util.api

import app.core.data.repository.ApiClient
import com.base.network.response.ApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends a photo (base64) to the back end's photo endpoint. type names the job (6: cut the person
 * out of the background); the other fields are sent as given.
 */
class UploadApi {
    fun upload(type: Int, image: String, name: String, color: String, size: Int, extra: String, callback: UploadCallback) {
        val body = mapOf<String, Any>(
            "type" to type, "image" to image, "name" to name, "color" to color, "size" to size, "extra" to extra
        )
        ApiClient(1).create().upload(body).enqueue(object : Callback<ApiResponse> {
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                val answer = response.body()
                if (answer != null && answer.code == 200) callback.onSuccess(answer.data) else callback.error()
            }

            override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
                callback.error()
            }
        })
    }
}
