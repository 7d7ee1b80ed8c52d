/*
 * Bilingual country record; unless passed, the flag image URL is built from the code.
 */
package com.quanolix.app.model

data class CountryItem(
    val code: String,
    val nameEn: String,
    val nameAr: String,
    val flagEmoji: String,
    val flagUrl: String = "https://flagcdn.com/w80/$code.png"
)
