package com.base.network.response

/**
 * The back end's answer when its data is a plain string.
 */
class ApiResponse {
    var code: Int = 0
    var message: String = ""
    var data: String = ""
}
