/*
 * Runs Firebase ML Kit face detection on frames handed over by VisionProcessorBase and reports the
 * face whose bounding box covers the largest area. The detector is built once in init, in fast
 * mode with no classification or landmarks. detectInImage uses it, and stop releases it. onSuccess
 * invokes the callback once per successful frame. When no face is found, it passes a default
 * FaceResult with an empty box and a face count of zero.
 */
package com.lordabex.onboarding.facedetection

import android.util.Log
import com.lordabex.onboarding.utils.FrameMetadata
import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.face.FirebaseVisionFace
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions
import java.io.IOException

/** Detects faces and reports the one with the largest bounding box. */
class FaceDetectionProcessor : VisionProcessorBase<List<FirebaseVisionFace>>() {
    private val detector: FirebaseVisionFaceDetector

    init {
        val options = FirebaseVisionFaceDetectorOptions.Builder()
                .setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
                .setClassificationMode(FirebaseVisionFaceDetectorOptions.NO_CLASSIFICATIONS)
                .setLandmarkMode(FirebaseVisionFaceDetectorOptions.NO_LANDMARKS)
                .build()

        detector = FirebaseVision.getInstance().getVisionFaceDetector(options)
    }

    override fun stop() {
        try {
            detector.close()
        } catch (e: IOException) {
            Log.e(TAG, "Exception thrown while trying to close Face Detector: $e")
        }
    }

    override fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionFace>> {
        return detector.detectInImage(image)
    }

    override fun onSuccess(results: List<FirebaseVisionFace>, frameMetadata: FrameMetadata, callback: ((ProcessorResult) -> Unit)) {
        var maxFace = FaceResult()

        if (results.isNotEmpty()) {
            var maxSurface = 0
            results.forEach {
                // Area is height times width. For example, a box from (10,20) to (110,70) gives 50
                // * 100 = 5000. Because the test is strictly greater, the first face wins a tie,
                // and a zero-area box never replaces the default result.
                val surface = (it.boundingBox.bottom - it.boundingBox.top)* (it.boundingBox.right - it.boundingBox.left)
                if (surface > maxSurface) {
                    maxSurface = surface
                    // headEulerAngleY fills yawAngle and headEulerAngleZ fills pitchAngle.
                    // numberOfFaces counts every detected face, not only the largest.
                    maxFace = FaceResult (it.boundingBox, it.headEulerAngleY, it.headEulerAngleZ, results.size)
                }
            }
        }
        callback.invoke(maxFace)
    }

    override fun onFailure(e: Exception) {
        Log.e(TAG, "Face detection failed $e")
    }

    companion object {
        private const val TAG = "FaceDetectionProcessor"
    }
}
