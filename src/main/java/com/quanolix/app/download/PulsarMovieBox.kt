package com.quanolix.app.download

/**
 * MovieBox look-ups of the downloads page; fetchVersions is in FetchMovieBoxVersions.kt.
 */
object PulsarMovieBox
