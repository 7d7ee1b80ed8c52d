package com.quanolix.app.download

/**
 * MovieBox look-ups of the downloads page; fetchVersions is in FetchMovieBoxVersions.kt.
 */
object PulsarMovieBox {
    /** MovieBox's search site and its detail and caption API; each is read once from a system property. */
    val SEARCH_BASE_URL: String = System.getProperty("quanolix.moviebox.search.url", "https://themoviebox.xyz")
    val API_BASE_URL: String = System.getProperty("quanolix.moviebox.api.url", "https://h5-api.aoneroom.com")
}
