/*
 * Turns the media3 Tracks of one track type into TrackOption rows with readable labels. `of` walks
 * every group whose type matches. It skips tracks that are unsupported or whose format cannot be
 * read, and passes each remaining format to toOption. toOption picks the label and falls back to
 * displayLanguage or defaultLabel when needed. Once all rows are collected, any label shared by
 * several rows gets its one-based group number appended so the rows can be told apart. The object
 * keeps no state between calls.
 */
package com.quanolix.app.player

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.Tracks
import java.util.Locale

object TrackOptions {

    /** All selectable tracks of [type] exposed by [tracks]. */
    fun of(tracks: Tracks, type: Int): List<TrackOption> {
        val result = mutableListOf<TrackOption>()
        tracks.groups.forEachIndexed { groupIndex, group ->
            if (group.type != type) return@forEachIndexed
            for (trackIndex in 0 until group.length) {
                // An exception from isTrackSupported counts as unsupported, so the track is
                // dropped instead of failing the whole listing.
                if (!runCatching { group.isTrackSupported(trackIndex) }.getOrDefault(false)) continue
                val format = runCatching { group.getTrackFormat(trackIndex) }.getOrNull() ?: continue
                result += toOption(type, groupIndex, trackIndex, format, group.isTrackSelected(trackIndex))
            }
        }
        // Labels shared by several tracks get the group number appended.
        val counts = result.groupingBy { it.label }.eachCount()
        // For example, two audio groups at indices 0 and 2 both labelled "English" become "English
        // · 1" and "English · 3", while a unique label is left as it is.
        return result.map { option ->
            if ((counts[option.label] ?: 0) > 1) {
                option.copy(label = "${option.label} · ${option.groupIndex + 1}")
            } else {
                option
            }
        }
    }

    private fun toOption(
        type: Int,
        groupIndex: Int,
        trackIndex: Int,
        format: Format,
        selected: Boolean,
    ): TrackOption {
        // A height of zero or below, which is how an undeclared height is given, becomes null.
        val height = format.height.takeIf { it > 0 }
        // "und" is the code for an undetermined language, so it is treated the same as no
        // language.
        val language = format.language?.takeIf { it.isNotBlank() && it != "und" }
        // The label is chosen in this order: video height, then the format's own label, then the
        // language's display name, then a numbered fallback. A video track with height 720 shows
        // "720p" even when the format has its own label.
        val label = when {
            type == C.TRACK_TYPE_VIDEO && height != null -> "${height}p"
            !format.label.isNullOrBlank() -> format.label!!
            language != null -> displayLanguage(language)
            else -> defaultLabel(type, trackIndex)
        }
        return TrackOption(
            type = type,
            groupIndex = groupIndex,
            trackIndex = trackIndex,
            label = label,
            language = language,
            isSelected = selected,
            isDefault = (format.selectionFlags and C.SELECTION_FLAG_DEFAULT) != 0,
            height = height,
        )
    }

    /**
     * Falls back to the raw tag when the locale lookup throws or yields a blank name.
     */
    private fun displayLanguage(tag: String): String = runCatching {
        Locale.forLanguageTag(tag).getDisplayLanguage(Locale.getDefault())
            .ifBlank { tag }
    }.getOrDefault(tag)

    /**
     * trackIndex is counted within its group, so the numbering starts again at 1 in each group.
     */
    private fun defaultLabel(type: Int, trackIndex: Int): String = when (type) {
        C.TRACK_TYPE_AUDIO -> "Audio ${trackIndex + 1}"
        C.TRACK_TYPE_VIDEO -> "Video ${trackIndex + 1}"
        C.TRACK_TYPE_TEXT -> "Subtitle ${trackIndex + 1}"
        else -> "Track ${trackIndex + 1}"
    }
}
