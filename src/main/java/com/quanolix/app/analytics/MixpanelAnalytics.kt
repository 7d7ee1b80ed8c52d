package com.quanolix.app.analytics

import android.app.Application
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.quanolix.app.R

/**
 * Starts the Mixpanel SDK with the project token from the string resource mixpanel_token.
 */
object MixpanelAnalytics {
    fun init(app: Application) {
        MixpanelAPI.getInstance(app, app.getString(R.string.mixpanel_token), true)
    }
}
