/*
 * Publishers must be Parcelable and accept one event per publish call.
 */
package com.lordabex.onboarding.events

import android.os.Parcelable

interface IEventPublisher: Parcelable {

    fun publish(event: Event)
}
