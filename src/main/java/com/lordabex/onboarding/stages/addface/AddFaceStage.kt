/*
 * Starts the selfie-capture screen for the face stage and lets the stage be passed inside a
 * Parcel. execute looks up the event publisher for the user token and puts it in an Intent with
 * the client and the add-selfie process description, then starts the screen for a result.
 * writeToParcel writes the client, the token and a stage name in that order. The Parcel
 * constructor reads them back in that same order.
 */
package com.lordabex.onboarding.stages.addface

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.activities.SelfieCapturerActivity
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.config.TypeSelfieProcess
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage

internal class AddFaceStage(private val onboardingClient: OnboardingClient,
                            private val userToken: String) : OnboardingStage, Parcelable {

    override var typeStage: TypeStage = TypeStage.FACE
    override val defaultCountry: String
        get() = TODO("not implemented")

    override fun setSelectedCountry(country: String) {
        TODO("not implemented")
    }

    override fun execute(parent: AppCompatActivity) {
        val publisher = EventPublisher.get(userToken)
        val intent = Intent(parent, SelfieCapturerActivity::class.java).apply {
            putExtra("client", onboardingClient)
            putExtra("publisher", publisher)
            putExtra("typeSelfieProcess", TypeSelfieProcess.ADD_SELFIE.description())
        }
        // The parent activity gets the outcome in onActivityResult under SELFIE_CAPTURE_REQUEST
        // (1), so that is the code it must check for.
        parent.startActivityForResult(intent, SELFIE_CAPTURE_REQUEST)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(onboardingClient, flags)
        parcel.writeString(userToken)
        parcel.writeString(TypeStage.FACE.name)
    }

    override fun describeContents() = 0

    /**
     * Reads fields in the order writeToParcel wrote them, and each !! throws if a value is
     * missing. The body runs after the primary constructor, so the name read from the Parcel
     * replaces the default FACE.
     */
    constructor(parcel: Parcel): this(
        onboardingClient = parcel.readParcelable(OnboardingClient::class.java.classLoader)!!,
        userToken = parcel.readString()!!
    ){
        typeStage = TypeStage.valueOf(parcel.readString()!!)
    }

    /**
     * Android finds the creator through the static CREATOR field, which is why the companion
     * object carries that name.
     */
    companion object CREATOR : Parcelable.Creator<AddFaceStage> {
        override fun createFromParcel(parcel: Parcel): AddFaceStage {
            return AddFaceStage(parcel)
        }

        override fun newArray(size: Int): Array<AddFaceStage?> {
            return arrayOfNulls(size)
        }

        const val SELFIE_CAPTURE_REQUEST = 1
    }
}
