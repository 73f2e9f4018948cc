/*
 * Exposes DocumentCapturerActivity's capturedImageView as a bound mutable property reference, so
 * the holder can read or replace that view on the one activity passed in.
 */
package com.lordabex.onboarding.activities

import android.widget.ImageView
import kotlin.jvm.internal.MutablePropertyReference0

@Suppress("UNCHECKED_CAST", "PackageDirectoryMismatch")
private class CapturedImageViewReference(receiver: DocumentCapturerActivity) : MutablePropertyReference0(receiver) {
    override fun getOwner() = DocumentCapturerActivity::class
    override val name = "capturedImageView"
    override fun getSignature() = "getCapturedImageView()Landroid/widget/ImageView;"

    override fun get() = (receiver as DocumentCapturerActivity).capturedImageView
    /**
     * The value is cast to a non-null ImageView, so null or any other type throws instead of being
     * stored.
     */
    override fun set(value: Any?) {
        (receiver as DocumentCapturerActivity).capturedImageView = value as ImageView
    }
}
