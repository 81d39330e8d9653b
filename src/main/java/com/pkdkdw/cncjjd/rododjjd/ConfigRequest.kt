package com.pkdkdw.cncjjd.rododjjd

/**
 * Asks the back end for one configuration value of this app and channel.
 */
class ConfigRequest {
    var appSource: String = ""
    var channelName: String = ""
    var configKey: String = ""
}
