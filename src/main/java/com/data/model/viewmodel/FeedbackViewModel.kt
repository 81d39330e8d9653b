package com.data.model.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.feedback.data.repository.FeedbackRepository
import app.feedback.data.repository.remote.FeedbackRemoteDataSource
import com.shared.api.model.FeedbackRequest
import com.shared.api.model.result.ApiResult
import kotlinx.coroutines.launch

/**
 * Sends a feedback entry; getFeedbackResult() then gives the back end's answer, or the error's
 * message when it failed.
 */
class FeedbackViewModel(private val repository: FeedbackRepository) : ViewModel() {
    private val feedbackResult = MutableLiveData<String?>()

    fun getFeedbackResult(): LiveData<String?> = feedbackResult

    fun submitFeedback(request: FeedbackRequest) {
        viewModelScope.launch {
            feedbackResult.value = when (val result = repository.feedback(request)) {
                is ApiResult.Success -> result.data
                is ApiResult.Error -> result.exception.message
            }
        }
    }

    /** Makes the feedback screen's ViewModel on its repository and remote data source. */
    object Factory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return FeedbackViewModel(FeedbackRepository(FeedbackRemoteDataSource())) as T
        }
    }
}
