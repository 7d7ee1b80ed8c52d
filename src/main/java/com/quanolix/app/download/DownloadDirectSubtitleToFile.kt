/*
 * Writes the text from downloadDirectSubtitleText to destFile as UTF-8 and creates missing parent
 * directories. It reports whether a non-empty file resulted.
 */
package com.quanolix.app.download

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun OpenSubtitlesHelper.downloadDirectSubtitleToFile(
    downloadUrl: String,
    language: String,
    delayMs: Long,
    destFile: File,
): Boolean = withContext(Dispatchers.IO) {
    // A failed fetch returns false without touching the file.
    val subtitleText = downloadDirectSubtitleText(downloadUrl, language, delayMs) ?: return@withContext false
    destFile.parentFile?.takeIf { !it.exists() }?.mkdirs()
    destFile.writeText(subtitleText, Charsets.UTF_8)
    destFile.exists() && destFile.length() > 0L
}
