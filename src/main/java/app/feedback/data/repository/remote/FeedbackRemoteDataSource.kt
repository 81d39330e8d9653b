/*
 * Sends a feedback request through an ApiService and turns the response into an ApiResult, with
 * the public method running the private request inside safeApiCall.
 */
package app.feedback.data.repository.remote

import app.core.data.repository.ApiClient
import app.core.data.repository.ApiService
import app.network.data.repository.safeApiCall
import com.base.network.response.ApiResponse
import com.shared.api.model.FeedbackRequest
import com.shared.api.model.result.ApiResult
import java.io.IOException

class FeedbackRemoteDataSource {

    suspend fun feedback(request: FeedbackRequest): ApiResult<String> = safeApiCall {
        this@FeedbackRemoteDataSource.requestFeedback(request)
    }

    private suspend fun requestFeedback(request: FeedbackRequest): ApiResult<String> {
        // A fresh ApiService is created from ApiClient(1) on every request.
        val apiService: ApiService = ApiClient(1).create()
        val response: ApiResponse = apiService.requestFeedback(request)
        // Only code 200 gives Success with response.data; any other code gives an Error whose text
        // has response.message appended with no separator.
        if (response.code == 200) {
            return ApiResult.Success(response.data)
        } else {
            return ApiResult.Error(IOException("Failed to get feedback" + response.message))
        }
    }

}
