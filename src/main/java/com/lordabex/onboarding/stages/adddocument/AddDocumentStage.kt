/*
 * Launches document capture as an onboarding stage and can be passed between Android components as
 * a Parcelable. execute starts IntermediateDocumentStageActivity with the client, document config,
 * stage config and an event publisher as extras, and expects a result under request code 2. The
 * country setter writes into the shared DocumentConfig, so a selection made before execute travels
 * with the config into the started activity.
 */
package com.lordabex.onboarding.stages.adddocument

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.activities.IntermediateDocumentStageActivity
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage

internal class AddDocumentStage(
    private val onboardingClient: OnboardingClient,
    private val documentConfig: DocumentConfig,
    override var typeStage: TypeStage,
    private val documentStageConfig: DocumentStageConfig?
) : OnboardingStage, Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them; the non-null assertions throw if
     * the client, document config or type name is missing, while the stage config may be null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(OnboardingClient::class.java.classLoader)!!,
        parcel.readParcelable(DocumentConfig::class.java.classLoader)!!,
        TypeStage.valueOf(parcel.readString()!!),
        parcel.readParcelable(DocumentStageConfig::class.java.classLoader)
    )

    override val defaultCountry: String
        get() {
            return documentConfig.issuingCountry
        }

    override fun setSelectedCountry(country: String) {
        documentConfig.selectedIssuingCountry = country
    }

    override fun execute(parent: AppCompatActivity) {
        val intent = Intent(parent, IntermediateDocumentStageActivity::class.java).apply {
            // The publisher is looked up by the client's user token.
            putExtra("publisher", EventPublisher.get(onboardingClient.userToken))
            putExtra("documentConfig", documentConfig)
            putExtra("client", onboardingClient)
            putExtra("documentStageConfig", documentStageConfig)
        }
        // The caller's onActivityResult must check for DOCUMENT_CAPTURE_REQUEST to pick out this
        // capture's result.
        parent.startActivityForResult(intent, DOCUMENT_CAPTURE_REQUEST)
    }

    companion object CREATOR : Parcelable.Creator<AddDocumentStage> {
        const val DOCUMENT_CAPTURE_REQUEST = 2

        override fun createFromParcel(parcel: Parcel): AddDocumentStage {
            return AddDocumentStage(parcel)
        }

        override fun newArray(size: Int): Array<AddDocumentStage?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The write order must stay in step with the parcel constructor above.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(onboardingClient, flags)
        parcel.writeParcelable(documentConfig, flags)
        parcel.writeString(typeStage.name)
        parcel.writeParcelable(documentStageConfig, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
