/*
 * Bound mutable property reference to DocumentCapturerActivity's publisher, letting callers read
 * or swap the activity's IEventPublisher through the reference rather than through the activity
 * itself.
 */
package com.lordabex.onboarding.activities

import com.lordabex.onboarding.events.IEventPublisher
import kotlin.jvm.internal.MutablePropertyReference0

@Suppress("UNCHECKED_CAST", "PackageDirectoryMismatch")
private class PublisherReference(receiver: DocumentCapturerActivity) : MutablePropertyReference0(receiver) {
    /**
     * Owner, name and signature describe the property as a getter on the activity that returns
     * IEventPublisher.
     */
    override fun getOwner() = DocumentCapturerActivity::class
    override val name = "publisher"
    override fun getSignature() = "getPublisher()Lcom/lordabex/onboarding/events/IEventPublisher;"

    override fun get() = (receiver as DocumentCapturerActivity).publisher
    /**
     * Setting null throws, because the cast is to non-null IEventPublisher.
     */
    override fun set(value: Any?) {
        (receiver as DocumentCapturerActivity).publisher = value as IEventPublisher
    }
}
