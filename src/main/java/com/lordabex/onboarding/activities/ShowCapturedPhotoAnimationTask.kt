/*
 * Shows the captured photo above the camera preview and briefly shrinks it to mark the capture.
 * The work is posted to the UI thread, so run can be called from any thread.
 */
package com.lordabex.onboarding.activities

import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout

@Suppress("PackageDirectoryMismatch")
internal class ShowCapturedPhotoAnimationTask(private val activity: DocumentCapturerActivity, private val params: FrameLayout.LayoutParams): Runnable {
    override fun run() {
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                activity.preview?.addView(activity.capturedImageView, params)
                activity.preview?.bringChildToFront(activity.capturedImageView)

                // Scales from full size to 93% around the parent's center over 150 ms; fillAfter
                // is not set, so the view returns to full size afterwards.
                val scaleAnim = ScaleAnimation(
                    1.0f, 0.93f,
                    1.0f, 0.93f,
                    Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0.5f)
                scaleAnim.duration = 150

                activity.capturedImageView.startAnimation(scaleAnim)
            }
        })
    }
}
