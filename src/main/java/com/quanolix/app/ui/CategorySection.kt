/*
 * Pairs a category title with its channels, forming one adapter row.
 */
package com.quanolix.app.ui

import com.quanolix.app.model.Channel

data class CategorySection(
    val title: String,
    val channels: List<Channel>
)
