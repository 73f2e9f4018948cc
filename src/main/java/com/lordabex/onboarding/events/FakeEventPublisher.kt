/*
 * A publisher that only logs each event's JSON to Logcat instead of sending it, while still
 * meeting the Parcelable contract of IEventPublisher.
 */
package com.lordabex.onboarding.events

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

class FakeEventPublisher(): IEventPublisher {

    constructor(parcel: Parcel) : this() {
    }

    override fun publish(event: Event) {
        Log.i("FakeEventPublisher", "Published")
        Log.i("FakeEventPublisher", event.toJson())
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Carries no state, so nothing is written here, and createFromParcel builds an empty instance
     * without reading the parcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    companion object CREATOR : Parcelable.Creator<FakeEventPublisher> {
        override fun createFromParcel(parcel: Parcel): FakeEventPublisher {
            return FakeEventPublisher(parcel)
        }

        override fun newArray(size: Int): Array<FakeEventPublisher?> {
            return arrayOfNulls(size)
        }
    }
}
