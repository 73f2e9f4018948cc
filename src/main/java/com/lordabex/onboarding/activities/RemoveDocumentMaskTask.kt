/*
 * Fades out the document mask. It first sets the activity's flags so the mask counts as hidden and
 * a fade as running. It then starts a one-second alpha fade after startOffset milliseconds, and
 * when the fade ends it hides the view and clears the fade flag.
 */
package com.lordabex.onboarding.activities

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet

@Suppress("PackageDirectoryMismatch")
private class RemoveDocumentMaskTask(private val activity: DocumentCapturerActivity, private val startOffset: Long) : Runnable {

    override fun run() {
        // Both flags change before the animation starts, so isAnimationDisappearing stays true for
        // the whole offset plus duration.
        activity.isShowingDocumentMask = false
        activity.isAnimationDisappearing = true

        val animation = AlphaAnimation(1f, 0f)
        animation.interpolator = AccelerateInterpolator()
        // With startOffset 500, the fade runs from 0.5 s to 1.5 s after startAnimation.
        animation.startOffset = startOffset
        animation.duration = 1000
        animation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation?) { }
            override fun onAnimationEnd(animation: Animation?) {
                activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        // GONE rather than just transparent, so the mask also leaves the layout.
                        activity.imageViewDocumentMask?.visibility = View.GONE
                        activity.isAnimationDisappearing = false
                    }
                })
            }
            override fun onAnimationStart(animation: Animation?) {}

        })

        val animationSet = AnimationSet(false)
        animationSet.addAnimation(animation)
        activity.imageViewDocumentMask?.startAnimation(animationSet)
    }
}
