package com.quanolix.app.player

/** How the video surface fills (or crops into) the viewport. */
enum class VideoScale { FIT, ZOOM, FILL }
