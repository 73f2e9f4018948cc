package com.lordabex.onboarding

import android.app.Activity
import com.lordabex.onboarding.activities.SelfieCapturerActivity
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingCommands
import com.lordabex.onboarding.api.OnboardingError
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelfieTest {

    @Before
    fun setUp() = setUpDevice()

    @After
    fun tearDown() = closeActivities()

    private fun commandResult(host: Activity, start: () -> Unit): OnboardingCommandResult {
        start()
        val selfie = startNext(host, SelfieCapturerActivity::class.java)
        captureSelfie(selfie)
        returnResult(host, selfie)
        assertEquals(Activity.RESULT_OK, shadowOf(selfie).resultCode)
        return shadowOf(selfie).resultIntent.getParcelableExtra("onboardingCommandResult")!!
    }

    @Test
    fun addSelfieEnrolsTheRecordedVideo() {
        val host = hostActivity()
        val commands = OnboardingCommands(host, newUserToken())
        assertTrue(commandResult(host) { commands.addSelfie(5) } is OnboardingCommandResult.Success)
        val status = await<OnboardingCommandResult> { commands.getUserStatus(it) } as OnboardingCommandResult.Success
        assertTrue(JSONObject(status.response.content).getJSONObject("user").getBoolean("uploaded_face"))
    }

    @Test
    fun authenticateChecksTheVideoAgainstTheEnrolledSelfie() {
        val host = hostActivity()
        val commands = OnboardingCommands(host, newUserToken())
        val refused = commandResult(host) { commands.authenticate(6) } as OnboardingCommandResult.Failure
        assertEquals(OnboardingError.ClientError(422, "Authentication failed"), refused.response)
        commandResult(host) { commands.addSelfie(5) }
        val accepted = commandResult(host) { commands.authenticate(6) } as OnboardingCommandResult.Success
        assertEquals(200, accepted.response.statusCode)
    }
}
