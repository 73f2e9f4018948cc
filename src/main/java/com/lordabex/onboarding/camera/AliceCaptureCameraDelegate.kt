package com.lordabex.onboarding.camera

import android.hardware.Camera

/**
 * A delegate to available camera capture.
 */
interface AliceCaptureCameraDelegate {
    /**
     * Called frame by frame with the frames camera data
     *
     * @param data The frames in byte data!!!
     * @param camera The Camera object
     * @param hardwareOrientation Hardware device's Orientation
     */
    fun onFrameCaptured(data: ByteArray, camera: Camera, hardwareOrientation: Int)

    /**
     * Called only if a processor was specified before. Only called when the face is detected on the camera view.
     *
     * @param aliceImageData The bitmap an the result
     */
    fun onAliceImageDataCaptured(aliceImageData: AliceImageData)

    /**
     * Called when everything is ready to capture images, or when the orientation changed
     */
    fun onInitializedCamera()

    /**
     * Called when there is an error while capturing the camera
     */
    fun onCameraError(errorType: CameraError, errorDescription: String)

    /**
     * Describes all available camera errors
     */
    enum class CameraError {
        // Passed to onCameraError together with a free-text description. Adding a constant means
        // every exhaustive when over CameraError must also cover it.
        CAMERA_NOT_INITIALIZED_YET,
        WRONG_CAMERA_VIEW,
        NULL_CAMERA_OBJECT
    }
}
