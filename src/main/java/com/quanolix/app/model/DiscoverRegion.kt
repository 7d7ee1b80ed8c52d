/*
 * Groups a list of countries under an id with English and Arabic titles.
 */
package com.quanolix.app.model

data class DiscoverRegion(
    val id: String,
    val titleEn: String,
    val titleAr: String,
    val countries: List<CountryItem>
)
