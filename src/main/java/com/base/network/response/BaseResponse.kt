package com.base.network.response

/**
 * The back end's answer when its data is an object or a list.
 */
class BaseResponse<T> {
    var code: Int = 0
    var message: String = ""
    var data: T? = null
}
