/*
 * Holds the document choice for a capture step (type, side and issuing country) and writes it into
 * an Android Parcel so it can be passed between components. The CREATOR companion rebuilds it from
 * that Parcel.
 */
package com.lordabex.onboarding.api

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
class DocumentConfig(val type: DocumentType = DocumentType.IDCARD,
                          val side: DocumentSide = DocumentSide.BOTH,
                          var issuingCountry: String = "SELECT",
                          var selectedIssuingCountry : String = ""
                          ) : Parcelable {

    /**
     * Reads the fields in the same order that writeToParcel writes them. A null string fails at
     * !!, and an unknown enum name makes valueOf throw.
     */
    constructor(parcel: Parcel) : this(
            DocumentType.valueOf(parcel.readString()!!),
            DocumentSide.valueOf(parcel.readString()!!),
            parcel.readString()!!,
            parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        parcel.writeString(side.name)
        parcel.writeString(issuingCountry)
        parcel.writeString(selectedIssuingCountry)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DocumentConfig> {
        override fun createFromParcel(parcel: Parcel): DocumentConfig {
            return DocumentConfig(parcel)
        }

        override fun newArray(size: Int): Array<DocumentConfig?> {
            return arrayOfNulls(size)
        }
    }
}
