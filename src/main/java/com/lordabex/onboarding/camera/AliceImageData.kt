package com.lordabex.onboarding.camera

/**
 * This class represents an image of the Camera
 *
 * @param byteArray             The image data
 * @param width                 width of image
 * @param height                height of image
 * @param cameraType            Type of the camera
 * @param captureOrientationType type of capture.
 *
 */
class AliceImageData(
    val byteArray: ByteArray,
    val width: Int,
    val height: Int,
    val cameraType: CameraType,
    val captureOrientationType: CaptureOrientationType,
    val hardwareOrientation: Int
)
