/*
 * Drives OnboardingCommands against the test server with fresh user tokens and checks what its
 * callbacks deliver. Each call is wrapped in await, which hands the callback in as it and yields
 * the OnboardingCommandResult passed to it. Success content is read either as JSON or, for
 * createDocument, as a plain document id. A document made through the commands then shows up in
 * the user status, so creation is checked by reading the status afterwards.
 */
package com.lordabex.onboarding

import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingCommands
import com.lordabex.onboarding.api.OnboardingError
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommandsTest {

    @Before
    fun setUp() = setUpDevice()

    /**
     * Casts to Success, so a failed status read throws ClassCastException here instead of
     * returning anything; the user object sits under the "user" key.
     */
    private fun OnboardingCommands.status() =
        JSONObject((await<OnboardingCommandResult> { getUserStatus(it) } as OnboardingCommandResult.Success).response.content).getJSONObject("user")

    private fun OnboardingCommands.create(type: DocumentType, country: String) =
        await<OnboardingCommandResult> { createDocument(type, country, it) }

    @Test
    fun commandsReadTheStatusAndSupportedDocumentsAndCreateDocuments() {
        val commands = OnboardingCommands(hostActivity(), newUserToken())
        assertEquals(false, commands.status().getBoolean("uploaded_face"))
        val supported = await<OnboardingCommandResult> { commands.getDocumentsSupported(it) } as OnboardingCommandResult.Success
        // Index 5 of the id card's issuing countries is expected to be OTH, so a change in the
        // order of that list breaks this line.
        assertEquals("OTH", JSONObject(supported.response.content).getJSONObject("hierarchy").getJSONObject("idcard").getJSONArray("issuing_countries").get(5))

        val created = commands.create(DocumentType.DRIVERLICENSE, "US-CA") as OnboardingCommandResult.Success
        // The created document's id, which is the Success content, is the key of its entry under
        // documents.
        val document = commands.status().getJSONObject("documents").getJSONObject(created.response.content)
        assertEquals("driverlicense", document.getString("type"))
        assertEquals("US-CA", document.getString("issuing_country"))
    }

    @Test
    fun onlySupportedCountriesOfIdCardsAndDriverLicensesAreAccepted() {
        val commands = OnboardingCommands(hostActivity(), newUserToken())
        val invalid = OnboardingCommandResult.Failure(OnboardingError.InvalidIssuingCountryError())
        // Each of these is rejected: a country outside the id card list, a lower-case code, and a
        // passport with a named country. Only the responses are compared, since the two Failure
        // objects are separate instances.
        for ((type, country) in listOf(DocumentType.IDCARD to "USA", DocumentType.IDCARD to "esp", DocumentType.PASSPORT to "ESP")) {
            assertEquals(invalid.response, (commands.create(type, country) as OnboardingCommandResult.Failure).response)
        }
        // A token the server does not know fails both document creation and the status read with
        // the same 401 error.
        for (refused in listOf(OnboardingCommands(hostActivity(), "not-a-token").create(DocumentType.IDCARD, "ESP"),
                await<OnboardingCommandResult> { OnboardingCommands(hostActivity(), "not-a-token").getUserStatus(it) })) {
            assertEquals(OnboardingError.InvalidUserToken(401, "Invalid user token"), (refused as OnboardingCommandResult.Failure).response)
        }
    }
}
