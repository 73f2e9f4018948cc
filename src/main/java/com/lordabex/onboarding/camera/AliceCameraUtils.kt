package com.lordabex.onboarding.camera

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.YuvImage
import android.hardware.Camera
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import android.view.View

import java.io.ByteArrayOutputStream
import java.util.TreeMap

/**
 * Uses the deprecated android.hardware.Camera API. getCameraConfiguration sets the orientation
 * fields that bitmapFromByteData and autoFocus read, so it must run first.
 */
@Suppress("DEPRECATION")
internal class AliceCameraUtils {

    private var mHardwareOrientation: Int = 0
    private var mRotation: Int = 0
    private var mDisplayOrientation: Int = 0
    private var mMirror: Boolean = false

    /**
     * Calculate the height of the camera preview according to the height of the layout and the desired width
     *
     * @param mCamera
     * @param parentHeight
     * @param parentWidth
     * @param widthVideoSize
     * @return int | 0 if there are no match
     */
    fun calculateHeightVideoSize(mCamera: Camera, parentHeight: Int, parentWidth: Int, widthVideoSize: Int): Int {
        val supportedSizes = ArrayList<Int>()

        val params = mCamera.parameters
        // Bucle for supportedPreviewSizes
        for (size in params.supportedPreviewSizes) {
            // Matches on size.height and keeps size.width, because preview sizes are treated as
            // rotated relative to the layout.
            if (size.height == widthVideoSize) {
                supportedSizes.add(size.width)
            }
        }

        var outputHeight = 0
        // Returns 0 when no preview size has the requested width.
        if (supportedSizes.isEmpty()) {
            return outputHeight
        } else {
            // The TreeMap keeps distances sorted, so firstEntry is the closest ratio. Sizes with
            // equal distance overwrite each other, and the last one wins. For example, a 1920x1080
            // parent with width 720 picks 1280 (ratio 1.78) over 960 (ratio 1.33).
            val rankOfSimilarities = TreeMap<Float, Int>()
            val idealRatio = parentHeight.toFloat() / parentWidth
            for (size in supportedSizes) {
                val supportedRatio = size.toFloat() / widthVideoSize
                // Create an ordered list that represent how similar the aspect ratio is from the desired one
                val distance = Math.abs(supportedRatio - idealRatio)
                rankOfSimilarities[distance] = size
            }
            outputHeight = rankOfSimilarities.firstEntry().value
        }

        return outputHeight
    }

    fun bitmapFromByteData(data: ByteArray,
                           camera: Camera, context: Context,
                           cameraType: CameraType,
                           numbercameras: Int, factorResize: Float): Bitmap {
        val cameraParameters = camera.parameters

        val width = cameraParameters.previewSize.width
        val height = camera.parameters.previewSize.height

        // Assumes data is an NV21 frame of the current preview size. It is turned into a Bitmap
        // through a JPEG at quality 100.
        val yuv = YuvImage(data, ImageFormat.NV21, width, height, null)
        val baos = ByteArrayOutputStream()
        yuv.compressToJpeg(Rect(0, 0, width, height), 100, baos)
        val jdata = baos.toByteArray()
        val bmp = BitmapFactory.decodeByteArray(jdata, 0, jdata.size)
        var bmpRotated: Bitmap
        // Resize the bitmap
        bmpRotated = Bitmap.createScaledBitmap(bmp, (bmp.width * factorResize).toInt(), (bmp.height * factorResize).toInt(), false)

        // Mirror in portrait for front camera and single rear camera
        if (context.resources.configuration.orientation == ORIENTATION_PORTRAIT && (cameraType === CameraType.FRONT_CAMERA || cameraType === CameraType.BACK_CAMERA && numbercameras < 2)) {
            val matrix = Matrix()
            // Rotates by the sensor orientation first, then mirrors horizontally.
            matrix.preRotate(mHardwareOrientation.toFloat())
            matrix.postScale(-1f, 1f)
            bmpRotated = Bitmap.createBitmap(bmpRotated, 0, 0, bmpRotated.width, bmpRotated.height, matrix, false)
        }

        // Mirror in landscape for front camera and single rear camera
        if (context.resources.configuration.orientation == ORIENTATION_LANDSCAPE && (cameraType === CameraType.FRONT_CAMERA || cameraType === CameraType.BACK_CAMERA && numbercameras < 2)) {
            //rotation 90 left (rear camera)
            if (mRotation == Surface.ROTATION_90) {
                // The image is mirrored horizontally and not rotated.
                val matrix = Matrix()
                matrix.postScale(-1f, 1f)
                bmpRotated = Bitmap.createBitmap(bmpRotated, 0, 0, bmpRotated.width, bmpRotated.height, matrix, false)
            }
            //rotation 90 right (front camera)
            if (mRotation == Surface.ROTATION_270) {
                // The image is flipped vertically. Other landscape rotations leave the image as
                // is.
                val matrix = Matrix()
                matrix.postScale(1f, -1f)
                bmpRotated = Bitmap.createBitmap(bmpRotated, 0, 0, bmpRotated.width, bmpRotated.height, matrix, false)
            }
        }

        // Mirror in portrait for double rear camera
        if (context.resources.configuration.orientation == ORIENTATION_PORTRAIT && cameraType === CameraType.BACK_CAMERA && numbercameras >= 2) {
            val matrix = Matrix()
            matrix.preRotate(mHardwareOrientation.toFloat())
            // Scaling by -1 on both axes is a further 180 degree turn after the sensor rotation.
            matrix.postScale(-1f, -1f)
            bmpRotated = Bitmap.createBitmap(bmpRotated, 0, 0, bmpRotated.width, bmpRotated.height, matrix, false)
        }
        // Mirror in landscape for double rear camera
        if (context.resources.configuration.orientation == ORIENTATION_LANDSCAPE && cameraType === CameraType.BACK_CAMERA && numbercameras >= 2) {
            //rotation 90 right (front camera)
            if (mRotation == Surface.ROTATION_270) {
                // In landscape, the double rear camera is only turned at ROTATION_270.
                val matrix = Matrix()
                matrix.postScale(-1f, -1f)
                bmpRotated = Bitmap.createBitmap(bmpRotated, 0, 0, bmpRotated.width, bmpRotated.height, matrix, false)
            }
        }

        // This is just the scaled bitmap when no branch applies.
        return bmpRotated
    }

    /**
     * Calculate the position that has been touched, convert to the camera coordinate system and call the method that autofocus is the position
     *
     * @param event
     * @param cameraView
     * @param cameraParameters
     * @param mCamera
     * @param context
     */
    fun autoFocus(event: MotionEvent,
                  cameraView: View,
                  cameraParameters: Camera.Parameters,
                  mCamera: Camera,
                  context: Context): Boolean {

        // Only ACTION_UP starts focusing. context must then implement Camera.AutoFocusCallback, or
        // the cast throws. Other actions just return true.
        if (event.action == MotionEvent.ACTION_UP) {
            // Get the center of the touch and the size of the finger, will determine the size of FocusArea

            val x = event.x
            val y = event.y
            val touchMajor = event.touchMajor
            val touchMinor = event.touchMinor

            // The rectangle is centred on the touch point and sized by the touch ellipse axes.
            val touchRect = Rect(
                    (x - touchMajor / 2).toInt(),
                    (y - touchMinor / 2).toInt(),
                    (x + touchMajor / 2).toInt(),
                    (y + touchMinor / 2).toInt()
            )

            // The touch has to have the camera coordinate system
            val targetFocusRect = Rect()
            // Maps view pixels to the camera's -1000..1000 area space, undoing the display
            // orientation and the front camera's mirroring that the preview shows. For example,
            // x 540 on a 1080-wide view becomes 0. The area is kept inside -1000..1000.
            val viewToCamera = Matrix()
            viewToCamera.setScale(if (mMirror) -1f else 1f, 1f)
            viewToCamera.postRotate(mDisplayOrientation.toFloat())
            viewToCamera.postScale(cameraView.width / 2000f, cameraView.height / 2000f)
            viewToCamera.postTranslate(cameraView.width / 2f, cameraView.height / 2f)
            viewToCamera.invert(viewToCamera)
            val targetFocusRectF = RectF(touchRect)
            viewToCamera.mapRect(targetFocusRectF)
            targetFocusRectF.round(targetFocusRect)
            targetFocusRect.intersect(-1000, -1000, 1000, 1000)

            // Make there is support for multiple area focus
            // Not all cameras support this feature
            if (cameraParameters.maxNumFocusAreas == 0) return false

            // Reached only when focus areas are supported. If setting parameters fails, the error
            // is printed and autoFocus is still started.
            try {
                // A single area with weight 1000, the top of the allowed 1..1000 range.
                val newAreaCenterFocus = ArrayList<Camera.Area>()
                // Create an area, with the specified coordinates that are calculated previously, and with weigth 1000
                newAreaCenterFocus.add(Camera.Area(targetFocusRect, 1000))
                cameraParameters.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                cameraParameters.focusAreas = newAreaCenterFocus
                mCamera.parameters = cameraParameters

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Call the method and pass the callback
            mCamera.autoFocus(context as Camera.AutoFocusCallback)
        }
        return true
    }

    /**
     *  Print in LogCat all the available properties for the instance of Camera.Parameters given as a parameter
     *
     * @param cameraParameters
     */
    fun showCameraParametersDebug(cameraParameters: Camera.Parameters) {
        // Every line is logged under ContentValues.TAG.
        Log.i(ContentValues.TAG, "Supported Focus Modes " + cameraParameters.supportedFocusModes)
        Log.i(ContentValues.TAG, "Focus mode used " + cameraParameters.focusMode)
        Log.i(ContentValues.TAG, "GetAutoExposureLock  " + cameraParameters.autoExposureLock)
        Log.i(ContentValues.TAG, "GetAutoWhiteBalanceLock  " + cameraParameters.autoWhiteBalanceLock)
        Log.i(ContentValues.TAG, "GetExposureCompensation  " + cameraParameters.exposureCompensation)
        Log.i(ContentValues.TAG, "GetExposureCompensationStep  " + cameraParameters.exposureCompensationStep)
        Log.i(ContentValues.TAG, "GetMinExposureCompensation  " + cameraParameters.minExposureCompensation)
        Log.i(ContentValues.TAG, "GetMaxExposureCompensation  " + cameraParameters.maxExposureCompensation)
        Log.i(ContentValues.TAG, "GetHorizontalViewAngle  " + cameraParameters.horizontalViewAngle)
        Log.i(ContentValues.TAG, "GetVerticalViewAngle  " + cameraParameters.verticalViewAngle)
        Log.i(ContentValues.TAG, "IsAutoExposureLockSupported  " + cameraParameters.isAutoExposureLockSupported)
        Log.i(ContentValues.TAG, "IsAutoWhiteBalanceLockSupported  " + cameraParameters.isAutoWhiteBalanceLockSupported)
        Log.i(ContentValues.TAG, "Frame Rate  " + cameraParameters.previewFrameRate)
    }

    ///*** Camera Display Orientation ***///
    /**
     * Function that calculates and returns the correct orientation for the camera taking into account the hardware orientation of the camera and the rotation of the device
     *
     * The orientation is for portrait, we have to translate
     * hardware orientation to rotation (0,90,180,270) and this to orientation for the camera
     *
     * @param cameraType
     * @param context_class
     * @param mCamera
     * @return The Camera type object with the correct orientation depending on the ROTATION_* of the device
     */
    fun getCameraConfiguration(cameraType: CameraType, context_class: Context, mCamera: Camera?): Camera? {

        val info = Camera.CameraInfo()
        // The CameraType ordinal is used as the camera id, so the enum order must match the
        // device's camera ids.
        Camera.getCameraInfo(cameraType.ordinal, info)
        mHardwareOrientation = info.orientation

        // context_class must be an Activity. Any other Context throws ClassCastException.
        val windowManager = (context_class as Activity).windowManager
        val display = windowManager.defaultDisplay
        // Kept for bitmapFromByteData, which compares it with ROTATION_90 and ROTATION_270.
        mRotation = display.rotation
        var degrees = 0
        when (mRotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        var result: Int

        // For the front camera, the rotation is added and then inverted to undo mirroring:
        // orientation 270 at ROTATION_0 gives 270, then 90. For the back camera, +360 keeps the
        // value non-negative: orientation 90 at ROTATION_90 gives 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360
            // compensate the mirror
            result = (360 - result) % 360
        } else {
            // back-facing
            result = (info.orientation - degrees + 360) % 360
        }

        // With a null camera, only the orientation fields change, and null is returned.
        mDisplayOrientation = result
        mMirror = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        mCamera?.setDisplayOrientation(result)
        return mCamera
    }

    fun getHardwareOrientation(): Int {
        return mHardwareOrientation
    }
}
