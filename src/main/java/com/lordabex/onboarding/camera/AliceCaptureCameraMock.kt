/*
 * Simulates a camera by replaying a list of bitmaps to a delegate on a timer. The constructor
 * reports initialization once the host FrameLayout first gets laid out. start replaces any running
 * timer and streams the frames, then nulls. finish stops the timer and removes the layout's child
 * views.
 */
package com.lordabex.onboarding.camera

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

internal class AliceCaptureCameraMock(
    context: Context,
    private val mFrameLayoutCameraView: FrameLayout,
    aliceCaptureCameraDelegate: AliceCaptureCameraMockDelegate
) {

    //region PRIVATE VARS
    private var DEBUG = false
    private var mContext: Context? = null
    private var mAliceCaptureCameraDelegate: AliceCaptureCameraMockDelegate? = null
    private var isInitializedCamera: Boolean = false
    private var timer: Timer? = null

    //endregion

    //region CONSTRUCTOR
    init {
        if (DEBUG) Log.v(TAG, "Constructor function")
        mContext = context
        mAliceCaptureCameraDelegate = aliceCaptureCameraDelegate
        mFrameLayoutCameraView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Global layout fires on every layout pass, and this flag makes the initialization
                // callback fire only on the first one.
                if (!isInitializedCamera) {
                    isInitializedCamera = true
                    aliceCaptureCameraDelegate.onInitializedMockCamera()
                }
            }
        })
    }

    //endregion

    //region PUBLIC METHODS

    /**
     * Delivers the given images to the delegate at the given frame rate,
     * then keeps delivering null once all images have been sent, until finish or the next start
     */
    fun start(imagesList: ArrayList<Bitmap>, fps: Float) {
        if (DEBUG) Log.i(TAG, "Init function")

        // Seconds per frame: for example, fps 30 gives 0.0333 s, which becomes a 33 ms period
        // after the multiply and truncation below.
        val timeBetweenFrames: Float = (1.0 / fps).toFloat()

        // Cancels any earlier run so that, after a restart, only one timer feeds the delegate.
        this.timer?.cancel()
        val timer = Timer().also { this.timer = it }
        val timerTask = object : TimerTask() {
            var index = 0

            // Runs on the Timer's background thread, so delegate callbacks arrive off the main
            // thread.
            override fun run() {
                if (index < imagesList.size) {
                    mAliceCaptureCameraDelegate!!.onFrameCapturedMock(imagesList[index++])
                } else {
                    // Finish
                    mAliceCaptureCameraDelegate!!.onFrameCapturedMock(null)
                }
            }
        }
        timer.schedule(timerTask, 0, (timeBetweenFrames * 1000).toLong())
    }

    fun finish() {
        if (DEBUG) Log.i(TAG, "Finish function")

        timer?.cancel()
        mFrameLayoutCameraView.removeAllViews()
    }
    //endregion

    companion object {
        private const val TAG = "AliceCaptureCameraMock"
    }
}
