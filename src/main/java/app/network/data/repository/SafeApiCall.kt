package app.network.data.repository

import com.shared.api.model.result.ApiResult

/**
 * Runs a back-end call; an exception it throws (no connection, a bad answer) becomes ApiResult.Error.
 */
suspend fun <T> safeApiCall(call: suspend () -> ApiResult<T>): ApiResult<T> {
    return try {
        call()
    } catch (e: Exception) {
        ApiResult.Error(e)
    }
}
