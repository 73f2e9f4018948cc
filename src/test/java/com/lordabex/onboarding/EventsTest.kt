/*
 * Checks how events become JSON and reach the server. Events published through EventPublisher or
 * emitted by a run are posted under their user token. Each event's data object carries a type, an
 * id, meta, a timestamp and only the attributes of its own class. The file also reads
 * Onboarding.info for two environments.
 */
package com.lordabex.onboarding

import com.lordabex.onboarding.api.Onboarding
import com.lordabex.onboarding.config.OnboardingConfig
import com.lordabex.onboarding.events.Event
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.onboarding.DocumentIntermediateStage.DocumentUploaded
import com.lordabex.onboarding.events.onboarding.OnboardingRan
import com.lordabex.onboarding.events.onboarding.OnboardingSucceeded
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventsTest {

    @Before
    fun setUp() = setUpDevice()

    private fun postedEvent(token: String, type: String): JSONObject {
        // Takes the latest posted event for this token whose text contains the quoted type, so
        // earlier events of the same type are ignored; polling goes on until one exists.
        fun posted() = server.events[token].orEmpty().lastOrNull { it.contains("\"$type\"") }
        waitUntil { posted() != null }
        return JSONObject(posted()!!).getJSONObject("data")
    }

    @Test
    fun publishedAndScreenEventsArePostedToTheServer() {
        val token = newUserToken()
        EventPublisher.get(token).publish(OnboardingSucceeded(1500))
        assertEquals(1500, postedEvent(token, "sdk.onboarding.succeeded").getJSONObject("attributes").getInt("elapsed_time"))

        Onboarding(hostActivity(), OnboardingConfig.builder().withUserToken(token).withAddSelfieStage()).run(1)
        // The ran event records the version passed to run as "version" directly in data, not under
        // attributes.
        assertEquals(1, postedEvent(token, "sdk.onboarding.ran").getInt("version"))
    }

    @Test
    fun eventJsonCarriesIdsMetaAndOnlyTheSubclassProperties() {
        val data = JSONObject(DocumentUploaded(elapsedTime = 12, numFaceDetected = 1).toJson()).getJSONObject("data")
        assertEquals("sdk.document.uploaded", data.getString("type"))
        // Only the two DocumentUploaded properties appear as attributes; nothing from Event is
        // added.
        assertEquals(mapOf("elapsed_time" to 12, "num_face_detected" to 1),
            data.getJSONObject("attributes").let { a -> a.keys().asSequence().associateWith { a.get(it) } })
        assertEquals("v1.6.0", data.getJSONObject("meta").getString("sdk_version"))
        // The timestamp is a date and a time separated by a space, with six fractional digits.
        assertTrue(Regex("""\d{4}-\d\d-\d\d \d\d:\d\d:\d\d\.\d{6}""").matches(data.getString("occurred_on")))

        val ran = JSONObject(OnboardingRan().toJson()).getJSONObject("data")
        // An event with no properties of its own has no attributes key at all.
        assertFalse(ran.has("attributes"))
        // Each event gets its own id.
        assertTrue(ran.getString("id") != data.getString("id"))
        assertEquals("sdk.event", JSONObject(Event().toJson()).getJSONObject("data").getString("type"))
    }

    @Test
    fun infoReportsTheVersionAndTheUrlsOfTheChosenEnvironment() {
        // Onboarding.environment is global state, so this test switches it and leaves production
        // set.
        Onboarding.environment = Enviroment.preproduction
        assertTrue(Onboarding.info().contains("sandbox:  https://pre.vendor.example/onboarding/sandbox/"))
        Onboarding.environment = Enviroment.production
        val info = Onboarding.info()
        assertTrue(info.contains("version: v1.6.0"))
        assertTrue(info.contains("onboarding: https://apis.vendor.example/onboarding/"))
        assertTrue(info.contains("dashboard: https://apis.vendor.example/onboarding/dashboard/"))
    }
}
