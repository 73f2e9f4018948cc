package com.lordabex.onboarding.api

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.AliceUrl
import com.lordabex.onboarding.activities.DocumentCapturerActivity
import com.lordabex.onboarding.activities.SelfieCapturerActivity
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.config.TypeSelfieProcess
import com.lordabex.onboarding.events.EventPublisher
import org.json.JSONObject

/**
 *  Wrapper of the Alice Onboarding SDK so the whole process is done without needing to implement your own [OnboardingClient] instance.
 *  Useful in case you just need a quick implementation of the Alice Onboarding SDK without implementing any other request that is not made using the SDK.
 */
class OnboardingCommands(context: AppCompatActivity, userToken: String) {

    private var parentContext: AppCompatActivity = context

    /**
     * One client is created per instance and handed to every capture activity this class launches.
     */
    internal var onboardingClient: OnboardingClient = OnboardingClient(AliceUrl.onboarding, userToken)

    /**
     * Launch Selfie SDK intent to enroll a user with a selfie capture.
     *
     * @param requestCode code to identify the resulting intent
     *
     */
    fun addSelfie(requestCode: Int) {
        val selfieCapturerActivityIntent = Intent(parentContext, SelfieCapturerActivity::class.java)
        // These extra keys must match the names the capture activity reads.
        selfieCapturerActivityIntent.putExtra("client", onboardingClient)
        selfieCapturerActivityIntent.putExtra("publisher", EventPublisher.get(onboardingClient.userToken))
        selfieCapturerActivityIntent.putExtra("typeSelfieProcess", TypeSelfieProcess.ADD_SELFIE.description())
        selfieCapturerActivityIntent.putExtra("onboardingCommands", true)
        // The result comes back to parentContext's onActivityResult under requestCode.
        parentContext.startActivityForResult(selfieCapturerActivityIntent, requestCode)
    }

    /**
     * Check Selfie SDK intent to authenticate a user with a selfie check.
     *
     * @param requestCode code to identify the resulting intent
     *
     */
    fun authenticate(requestCode: Int) {
        val selfieCapturerActivityIntent = Intent(parentContext, SelfieCapturerActivity::class.java)
        selfieCapturerActivityIntent.putExtra("client", onboardingClient)
        selfieCapturerActivityIntent.putExtra("publisher", EventPublisher.get(onboardingClient.userToken))
        selfieCapturerActivityIntent.putExtra("typeSelfieProcess", TypeSelfieProcess.AUTHENTICATE.description())
        selfieCapturerActivityIntent.putExtra("onboardingCommands", true)
        parentContext.startActivityForResult(selfieCapturerActivityIntent, requestCode)
    }

    /**
     * Check the issuing country for the [DocumentType] and create a document of that type, returning its id.
     *
     * @type [DocumentType] of the document to add
     *
     * @issuingCountry [String] containing the 2 letters country code of the document to add. i.e “ES”, for Spain.
     */
    fun createDocument(type: DocumentType, issuingCountry: String, callback:
        (result: OnboardingCommandResult) -> Unit) {

        // No side is given here; the side is only chosen later, in addDocument.
        val config = DocumentConfig(
            type,
            issuingCountry = issuingCountry
        )

        // A country that is not supported is reported as InvalidIssuingCountryError, and a failed
        // supported-documents request as its own error. The document is only created after the
        // country is accepted.
        checkIssuingCountry(issuingCountry, type) { result -> when (result) {
            is OnboardingCommandResult.Success -> {
                onboardingClient.createDocument(config) { result -> when (result) {
                    is OnboardingClient.Response.Success -> {
                        val jsonObject = JSONObject(result.message.content.toString())
                        val documentId: String = jsonObject.getString("document_id")
                        // The status is always 200 here, whatever the server returned. getString
                        // throws if "document_id" is missing.
                        val res = OnboardingResponse(200, documentId)
                        callback(OnboardingCommandResult.Success(res))
                    }
                    is OnboardingClient.Response.Failure -> {
                        callback(OnboardingCommandResult.Failure(result.error))
                    }
                }}
            }
            is OnboardingCommandResult.Failure -> callback(result)
            else -> {}
        }}
    }

    /**
     * Launch the document capture with the information specified in the parameters.
     *
     * @param documentId [ID] of the document in the Alice Onboarding API {“document_id”: ID}
     *
     * @type [DocumentType] of the document to add
     *
     * @side [DocumentSide] of the document to capture
     *
     * @issuingCountry [String] containing the 2 letters country code of the document to add. i.e “ES”, for Spain.
     *
     * @requestCode code to identify the resulting intent
     */
    fun addDocument(documentId: String, type:
        DocumentType, issuingCountry: String, side: DocumentSide, requestCode: Int) {

        val config = DocumentConfig(
            type,
            side,
            issuingCountry
        )

        val documentPartsIntent = Intent(parentContext, DocumentCapturerActivity::class.java)
        documentPartsIntent.putExtra("documentId", documentId)
        documentPartsIntent.putExtra("documentConfig", config)
        // The side travels twice: inside the config and as its enum name.
        documentPartsIntent.putExtra("documentSide", side.name)
        documentPartsIntent.putExtra("client", onboardingClient)
        documentPartsIntent.putExtra("publisher", EventPublisher.get(onboardingClient.userToken))
        documentPartsIntent.putExtra("onboardingCommands", true)
        parentContext.startActivityForResult(documentPartsIntent, requestCode)
    }

    /**
     *  Request the documents supported by the onboarding service.
     *
     */
    fun getDocumentsSupported(callback: (result: OnboardingCommandResult) -> Unit) {
        this.onboardingClient.supportedDocuments { result -> when(result) {
            is OnboardingClient.Response.Success -> callback(OnboardingCommandResult.Success(result.message))
            is OnboardingClient.Response.Failure -> callback(OnboardingCommandResult.Failure(result.error))
        }}
    }

    /**
     *  Request the current user status.
     *
     * @param callback receives an [OnboardingCommandResult] with the response listing the current user status
     */
    fun getUserStatus(callback: (result: OnboardingCommandResult) -> Unit) {
        this.onboardingClient.getStatus { result -> when(result) {
            is OnboardingClient.Response.Success -> callback(OnboardingCommandResult.Success(result.message))
            is OnboardingClient.Response.Failure -> callback(OnboardingCommandResult.Failure(result.error))
        }}
    }

    /**
     * Only IDCARD and DRIVERLICENSE can pass this check; every other type fails with
     * InvalidIssuingCountryError without looking at the supported list. The callback runs exactly
     * once on every path.
     */
    private fun checkIssuingCountry(issuingCountry: String, forType: DocumentType, callback: (result: OnboardingCommandResult) -> Unit) {
        this.getDocumentsSupported { result -> when(result) {
            is OnboardingCommandResult.Success -> {
                if (forType == DocumentType.IDCARD || forType == DocumentType.DRIVERLICENSE) {
                        val jsonObject = JSONObject(result.response.content)
                        // This throws JSONException if "hierarchy" or the type's entry is absent,
                        // rather than reporting a Failure.
                        val data: JSONObject = jsonObject.getJSONObject("hierarchy").getJSONObject(forType.description())
                        val issuingCountries = data.getJSONArray("issuing_countries");
                        // An empty "issuing_countries" array skips the loop and ends in failure.
                        for (i in 0..issuingCountries.length() - 1) {
                            val supportedCountry = issuingCountries.get(i)
                            // The element from the JSON array is compared to the String by equals,
                            // so the match is exact and case-sensitive: "es" does not match "ES".
                            if (issuingCountry == supportedCountry) {
                                callback(OnboardingCommandResult.Success())
                                // Returning here keeps the failure below from also firing after a
                                // match.
                                return@getDocumentsSupported
                            }
                        }
                        callback(OnboardingCommandResult.Failure(OnboardingError.InvalidIssuingCountryError()))
                } else {
                    callback(OnboardingCommandResult.Failure(OnboardingError.InvalidIssuingCountryError()))
                }
            }
            is OnboardingCommandResult.Failure -> {
                // The error from the supported-documents request is passed on.
                callback(result)
            }
            else -> {}
        }}
    }
}
