/*
 * Hands feedback requests to a FeedbackRemoteDataSource and returns its ApiResult unchanged, so
 * callers receive that source's Success or Error as is.
 */
package app.feedback.data.repository

import app.feedback.data.repository.remote.FeedbackRemoteDataSource
import com.shared.api.model.FeedbackRequest
import com.shared.api.model.result.ApiResult

class FeedbackRepository(remoteDataSource: FeedbackRemoteDataSource) {


    private val dataSource = remoteDataSource

    suspend fun feedback(request: FeedbackRequest): ApiResult<String>{
        val result = dataSource.feedback(request)
        if (result is ApiResult.Success) {
        }
        return result
    }

}
