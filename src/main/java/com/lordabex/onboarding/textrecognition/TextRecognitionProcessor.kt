/*
 * Runs Firebase ML Vision on-device text recognition on images given to it through
 * VisionProcessorBase. One recognizer is created with the object, and detectInImage hands each
 * image to it. On success the recognized text is wrapped in a TextResult and passed to the
 * callback. On failure the exception is only logged and no callback is made. stop closes the
 * recognizer, and an IOException from closing is logged, not rethrown.
 */
package com.lordabex.onboarding.textrecognition

import android.util.Log
import com.lordabex.onboarding.facedetection.ProcessorResult
import com.lordabex.onboarding.facedetection.TextResult
import com.lordabex.onboarding.facedetection.VisionProcessorBase
import com.lordabex.onboarding.utils.FrameMetadata
import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer
import java.io.IOException

/** Processor for on-device text recognition. */
class TextRecognitionProcessor: VisionProcessorBase<FirebaseVisionText>() {

    private val detector: FirebaseVisionTextRecognizer = FirebaseVision.getInstance().onDeviceTextRecognizer

    override fun stop() {
        try {
            detector.close()
        } catch (e: IOException) {
            Log.e(TAG, "Exception thrown while trying to close Text Detector: $e")
        }
    }

    override fun detectInImage(image: FirebaseVisionImage): Task<FirebaseVisionText> {
        return detector.processImage(image)
    }

    override fun onSuccess(
      results: FirebaseVisionText,
      frameMetadata: FrameMetadata,
      callback: (ProcessorResult) -> Unit) {
        // Only the recognized text is forwarded, and frameMetadata is not read here.
        callback.invoke(TextResult(results))
    }

    override fun onFailure(e: Exception) {
        Log.w(TAG, "Text detection failed.$e")
    }

    companion object {
        private const val TAG = "TextRecProc"
    }
}
