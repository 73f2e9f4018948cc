package com.lordabex.onboarding.facedetection

import android.graphics.Rect

/**
 * FaceDetectionProcessor reports an all-default instance when a frame has no face.
 */
class FaceResult(var boundingBox: Rect = Rect(), var yawAngle: Float = 0f, var pitchAngle: Float = 0f, var numberOfFaces: Int = 0): ProcessorResult
