/*
 * Carries two document-stage settings, the dismiss-button flag and an attempt count, through an
 * Android Parcel.
 */
package com.lordabex.onboarding.api

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class DocumentStageConfig (var withDismissButton: Boolean = false,
                           var attempsToShowManualAlert: Int = 2) : Parcelable {

    /**
     * The flag is stored as a string, so toBoolean() returns true only for "true", in any letter
     * case. Reads must follow writeToParcel's order.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!.toBoolean(),
            parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(withDismissButton.toString())
        parcel.writeInt(attempsToShowManualAlert)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocumentStageConfig> {
        override fun createFromParcel(parcel: Parcel): DocumentStageConfig {
            return DocumentStageConfig(parcel)
        }

        override fun newArray(size: Int): Array<DocumentStageConfig?> {
            return arrayOfNulls(size)
        }
    }

}
