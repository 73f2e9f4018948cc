/*
 * Lets only one detection run at a time. process stores each incoming frame as the latest one and
 * starts work only when nothing is in flight. processLatestImage moves the latest frame into the
 * processing slots and passes it to the subclass's detectInImage. The success or failure listener
 * then calls processLatestImage again, which either takes the frame that arrived meanwhile or
 * clears the slots. Frames that arrive during a detection overwrite each other, so only the newest
 * one waits.
 */
package com.lordabex.onboarding.facedetection

import android.graphics.Bitmap
import androidx.annotation.GuardedBy
import com.lordabex.onboarding.utils.FrameMetadata
import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata

/** Abstract base class for vision frame processors. */
abstract class VisionProcessorBase<T> : VisionImageProcessor {

    // To keep the latest images and its metadata.
    @GuardedBy("this")
    private var latestImage: ByteArray? = null

    @GuardedBy("this")
    private var latestImageMetaData: FrameMetadata? = null

    // To keep the images and metadata in process.
    @GuardedBy("this")
    private var processingImage: ByteArray? = null

    @GuardedBy("this")
    private var processingMetaData: FrameMetadata? = null

    @Synchronized
    override fun process(
            data: ByteArray,
            frameMetadata: FrameMetadata, callback: ((ProcessorResult) -> Unit)) {
        latestImage = data
        latestImageMetaData = frameMetadata
        // The processing slots are both null only when no detection is in flight. Otherwise this
        // frame waits, and the callback passed here is dropped: the frame is later reported
        // through the callback of the in-flight chain.
        if (processingImage == null && processingMetaData == null) {
            processLatestImage(callback)
        }
    }

    override fun process(bitmap: Bitmap, callback: ((ProcessorResult) -> Unit)) {
        // Bitmap input is ignored.
    }

    @Synchronized
    private fun processLatestImage(callback: ((ProcessorResult) -> Unit)) {
        processingImage = latestImage
        processingMetaData = latestImageMetaData
        // If no frame was waiting, both processing slots end up null, which lets the next process
        // call start a detection.
        latestImage = null
        latestImageMetaData = null
        if (processingImage != null && processingMetaData != null) {
            processImage(processingImage!!, processingMetaData!!, callback)
        }
    }

    private fun processImage(data: ByteArray, frameMetadata: FrameMetadata, callback: ((ProcessorResult) -> Unit)) {
        // The byte array is read as NV21, with width, height and rotation taken from the frame
        // metadata.
        val metadata = FirebaseVisionImageMetadata.Builder()
                .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                .setWidth(frameMetadata.width)
                .setHeight(frameMetadata.height)
                .setRotation(frameMetadata.rotation)
                .build()

        val image = FirebaseVisionImage.fromByteArray(data, metadata)
        detectInVisionImage(image, frameMetadata, callback)

    }

    override fun stop() {
    }

    private fun detectInVisionImage(
            image: FirebaseVisionImage, frameMetadata: FrameMetadata, callback: ((ProcessorResult) -> Unit)) {
        detectInImage(image)
                .addOnSuccessListener { results ->
                    onSuccess(results, frameMetadata, callback)
                    processLatestImage(callback)
                }
                .addOnFailureListener { e ->
                    onFailure(e)
                    // A failed frame also hands over to the waiting one, or clears the slots.
                    processLatestImage(callback)
                }
    }

    protected abstract fun detectInImage(image: FirebaseVisionImage): Task<T>

    protected abstract fun onSuccess(results: T, frameMetadata: FrameMetadata, callback: ((ProcessorResult) -> Unit))

    protected abstract fun onFailure(e: Exception)
}
