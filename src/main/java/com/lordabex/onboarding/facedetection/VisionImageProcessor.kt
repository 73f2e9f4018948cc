package com.lordabex.onboarding.facedetection

import android.graphics.Bitmap
import com.lordabex.onboarding.utils.FrameMetadata

/* An interface to process the images with different vision detectors */
interface VisionImageProcessor {

    /* Processes images */
    fun process(data: ByteArray, frameMetadata: FrameMetadata, callback: ((ProcessorResult) -> Unit))

    /**
     * Implementations may ignore bitmaps. VisionProcessorBase does, and never calls the callback
     * for them.
     */
    fun process(bitmap: Bitmap, callback: ((ProcessorResult) -> Unit))
    /* Stops the underlying machine learning model and release resources */
    fun stop()
}
