package com.lordabex.onboarding.camera

/**
 * This enum used to define the Camera Resolution
 * Recommended Resolution, mainly for Face capture, is STANDARD_RESOLUTION
 */
enum class CameraResolution {
    /**
     *  High resolution camera 1080P
     */
    HIGH_RESOLUTION,

    /**
     * Standard resolution camera 720P
     */
    STANDARD_RESOLUTION,

    /**
     * Low resolution camera 480P
     */
    LOW_RESOLUTION;

    /**
     * Returns the number in the resolution's P label, e.g. 720 for STANDARD_RESOLUTION.
     */
    fun width(): Int {
        return when (this) {
            HIGH_RESOLUTION -> 1080
            STANDARD_RESOLUTION -> 720
            LOW_RESOLUTION -> 480
        }
    }
}
