/*
 * Bound mutable property reference to DocumentCapturerActivity's frameData byte array; get and set
 * go straight to the receiver given at construction.
 */
package com.lordabex.onboarding.activities

import kotlin.jvm.internal.MutablePropertyReference0

@Suppress("UNCHECKED_CAST", "PackageDirectoryMismatch")
private class FrameDataReference(receiver: DocumentCapturerActivity) : MutablePropertyReference0(receiver) {
    override fun getOwner() = DocumentCapturerActivity::class
    override val name = "frameData"
    override fun getSignature() = "getFrameData()[B"

    override fun get() = (receiver as DocumentCapturerActivity).frameData
    /**
     * A null or non-ByteArray value fails the cast.
     */
    override fun set(value: Any?) {
        (receiver as DocumentCapturerActivity).frameData= value as ByteArray
    }
}
