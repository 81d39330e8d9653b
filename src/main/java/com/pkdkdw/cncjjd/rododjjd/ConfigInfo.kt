package com.pkdkdw.cncjjd.rododjjd

/**
 * One configuration value; configValue is JSON text, status 1 means it is in force.
 */
class ConfigInfo {
    var configKey: String? = null
    var configValue: String? = null
    var status: Int? = null
}
