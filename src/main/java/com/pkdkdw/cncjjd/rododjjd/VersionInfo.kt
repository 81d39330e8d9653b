package com.pkdkdw.cncjjd.rododjjd

/**
 * The "version_message_info" configuration value: the newest version and how to get it.
 */
class VersionInfo {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
