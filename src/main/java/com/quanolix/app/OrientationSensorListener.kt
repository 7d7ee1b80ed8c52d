package com.quanolix.app

import android.hardware.SensorManager
import android.view.OrientationEventListener

/**
 * OrientationSensorListener
 *
 * Watches the device orientation angle and enters fullscreen landscape when the
 * device is turned sideways while the web player is active, and exits
 * fullscreen when it is turned back upright, unless fullscreen was entered
 * manually.
 */
class OrientationSensorListener(
    private val activity: MainActivity
) : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {

    override fun onOrientationChanged(orientation: Int) {
        // Unknown is reported when the device lies flat, so nothing changes then.
        if (orientation == ORIENTATION_UNKNOWN) return
        val isTiltedToLandscape =
            orientation in 65..115 || orientation in 245..295
        val isUpright =
            orientation in 0..20 || orientation in 340..359
        when {
            isTiltedToLandscape && !activity.isFullscreenMode && activity.isWebPlayerActive -> {
                activity.enterFullscreenLandscape()
            }
            // A manual fullscreen stays on when the device is turned upright.
            isUpright && activity.isFullscreenMode && !activity.isManualFullscreenOverride -> {
                activity.exitFullscreenPortrait()
            }
        }
    }
}
