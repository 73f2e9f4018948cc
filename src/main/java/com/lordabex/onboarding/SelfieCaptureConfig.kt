/*
 * Sets a fixed record interval, valid-image count and yaw value needed to start selfie recording.
 */
package com.lordabex.onboarding

class SelfieCaptureConfig {

    companion object {
        val recordTimeInterval = 1.2
        val numberOfValidImagesForStartRecording = 6
        val yawRequiredValueForStartRecording = 10.0
    }

}
