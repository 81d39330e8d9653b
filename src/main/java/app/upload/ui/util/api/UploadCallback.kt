package app.upload.ui.util.api

/**
 * The answer of an upload: the result the back end returned, or error() when the upload failed.
 */
interface UploadCallback {
    fun onSuccess(resultUrl: String?)

    fun error()
}
