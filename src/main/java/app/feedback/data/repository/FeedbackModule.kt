/*
 * Declares a class built from a FeedbackRemoteDataSource constructor parameter.
 */
package app.feedback.data.repository

import app.feedback.data.repository.remote.FeedbackRemoteDataSource

class FeedbackModule(mainDatasource: FeedbackRemoteDataSource)
