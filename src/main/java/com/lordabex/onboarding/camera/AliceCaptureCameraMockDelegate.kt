package com.lordabex.onboarding.camera

import android.graphics.Bitmap

/**
 * A delegate is passed to the capture camera to notify events
 */
interface AliceCaptureCameraMockDelegate {
    /**
     * Invoked when a frame is captured from camera.
     */
    fun onFrameCapturedMock(image: Bitmap?)

    /**
     * Invoked when user has added a custom [FrameLayout] to place his different layers and this
     * layout has been initialized
     */
    fun onInitializedMockCamera()
}
