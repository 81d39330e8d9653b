package com.data.model.protocol

/**
 * One agreement page: its type (1 privacy, 2 user, 7 SDK list, 8 personal information list) and URL.
 */
class ProtocolInfo {
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
