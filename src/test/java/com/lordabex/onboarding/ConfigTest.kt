/*
 * Builds an OnboardingConfig with a selfie stage and two document stages, then checks that it
 * survives three stored forms: YAML written to a temp file, a dictionary, and a Parcel. Stage
 * order follows the order of the builder calls. Each reload takes the user token as a separate
 * argument, so a reloaded config can carry a different token from the one it was saved with.
 */
package com.lordabex.onboarding

import android.os.Parcel
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.config.OnboardingConfig
import com.lordabex.onboarding.stages.TypeStage
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfigTest {

    /**
     * The driver license stage carries DocumentStageConfig(true, 3), while the passport stage
     * takes the default one.
     */
    private fun config() = OnboardingConfig.builder().withUserToken("token")
        .withAddSelfieStage()
        .withAddDocumentStage(DocumentType.DRIVERLICENSE, "ESP", DocumentStageConfig(true, 3))
        .withAddDocumentStage(DocumentType.PASSPORT, "ESP")

    @Test
    fun builderSetsStagesAndClientAndTheTextFormsRoundTrip() {
        val config = config()
        assertEquals(listOf(TypeStage.FACE, TypeStage.DRIVERLICENSE, TypeStage.PASSPORT), config.onboardingStages.map { it.typeStage })
        // The builder also makes an OnboardingClient that holds the same token.
        assertEquals("token", config.onboardingClient!!.userToken)
        // Passports are always captured with AUTO; the stage config keeps the caller's country.
        assertEquals("AUTO", config.onboardingStages[2].defaultCountry)

        val yaml = config.toYAML()
        val file = File.createTempFile("config", ".yaml").apply { writeText(yaml) }
        // The token passed here, not anything in the file, becomes the config's token. The
        // reloaded YAML must still print the same as the original, so the token cannot be part of
        // the YAML.
        val fromYaml = OnboardingConfig.fromYAML(file.path, "other")
        assertEquals(yaml, fromYaml.toYAML())
        assertEquals("other", fromYaml.userToken)
        assertEquals(listOf(TypeStage.FACE, TypeStage.DRIVERLICENSE, TypeStage.PASSPORT), fromYaml.onboardingStages.map { it.typeStage })

        val dictionary = config.toDictionary()
        val fromDictionary = OnboardingConfig.fromDictionary(dictionary, "token")
        assertEquals(dictionary, fromDictionary.toDictionary())
        // Stage 1 is the driver license, whose ESP survives the dictionary round trip.
        assertEquals("ESP", fromDictionary.onboardingStages[1].defaultCountry)
    }

    @Test
    fun unknownDocumentTypesReadAsIdCards() {
        // "visa" is no DocumentType description, so the stage falls back to IDCARD but keeps the
        // given country.
        val config = OnboardingConfig.fromDictionary(mapOf("stages" to listOf(mapOf("stage" to "addDocument", "type" to "visa", "issuingCountry" to "FRA"))), "token")
        assertEquals(TypeStage.IDCARD, config.onboardingStages.single().typeStage)
        assertEquals("FRA", config.onboardingStages.single().defaultCountry)
    }

    @Test
    fun parcelRoundTripKeepsTokenStagesAndClient() {
        val parcel = Parcel.obtain()
        config().writeToParcel(parcel, 0)
        // The read position must go back to 0 after writing, or createFromParcel would start
        // reading past the written data.
        parcel.setDataPosition(0)
        val copy = OnboardingConfig.CREATOR.createFromParcel(parcel)
        assertEquals("token", copy.userToken)
        assertEquals(listOf(TypeStage.FACE, TypeStage.DRIVERLICENSE, TypeStage.PASSPORT), copy.onboardingStages.map { it.typeStage })
        // After the face stage, the driver license keeps ESP and the passport keeps AUTO.
        assertEquals(listOf("ESP", "AUTO"), copy.onboardingStages.drop(1).map { it.defaultCountry })
        assertEquals("token", copy.onboardingClient!!.userToken)

        // A client without component name and version keeps them null through the round trip.
        fun fields(client: OnboardingClient): List<String?> {
            val out = Parcel.obtain()
            client.writeToParcel(out, 0)
            out.setDataPosition(0)
            // Reads the first four strings the client wrote, in write order; this relies on the
            // client writing exactly these four strings first.
            return List(4) { out.readString() }
        }
        val client = Parcel.obtain().apply {
            OnboardingClient("http://127.0.0.1/", "user", null, null).writeToParcel(this, 0)
            setDataPosition(0)
        }
        assertEquals(listOf("http://127.0.0.1/", "user", null, null), fields(OnboardingClient.CREATOR.createFromParcel(client)))
    }
}
