/*
 * Immutable record of an update's latest version, minimum supported code, force flag, download URL
 * and release notes.
 */
package com.quanolix.app.updater

data class AppUpdateInfo(
    val latestVersionCode: Int,
    val latestVersionName: String,
    val minSupportedVersionCode: Int = 1,
    val isForceUpdate: Boolean = false,
    val downloadUrl: String,
    val releaseNotesAr: String = "",
    val releaseNotesEn: String = ""
)
