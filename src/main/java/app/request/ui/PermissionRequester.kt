/*
 * Requests runtime permissions and reports one result. Call request() first to store the
 * permissions, then subscribe(), which registers a one-off launcher, launches it, and passes the
 * outcome to the callback. The launcher unregisters itself when the answer arrives.
 */
package app.request.ui

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

/**
 * Asks the system for runtime permissions and hands the outcome to one subscriber.
 */
class PermissionRequester(private val activity: ComponentActivity) {
    /**
     * Read again when the result arrives to work out which permissions were refused.
     */
    private var permissions: Array<String> = emptyArray()

    fun request(vararg permissions: String): PermissionRequester {
        this.permissions = arrayOf(*permissions)
        return this
    }

    fun subscribe(onResult: (Result) -> Unit) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permission_request_" + nextKey++, ActivityResultContracts.RequestMultiplePermissions()
        ) { results ->
            launcher?.unregister()
            // Any permission the result marks false, or leaves out entirely, counts as denied.
            // granted is true only when nothing is denied.
            val denied = permissions.filter { results[it] != true }
            onResult(Result(denied.isEmpty(), denied))
        }
        launcher.launch(permissions)
    }

    class Result(val granted: Boolean, val denied: List<String>)

    private companion object {
        /**
         * Shared by all instances, so every registration gets its own key, such as
         * permission_request_0, then permission_request_1.
         */
        var nextKey = 0
    }
}
