package com.lordabex.onboarding

import android.app.Activity
import android.graphics.Rect
import android.media.MediaRecorder
import com.lordabex.onboarding.activities.SelfieCapturerActivity
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingCommands
import com.lordabex.onboarding.camera.AliceCaptureCamera
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelfieTest {

    private val face = Rect(100, 170, 380, 470)

    @Before
    fun setUp() = setUpDevice()

    @After
    fun tearDown() = closeActivities()

    /** Frames with a centred face start a recording, which is sent once it ends with the face centred. */
    private fun captureSelfie(selfie: SelfieCapturerActivity) {
        val camera = CameraDriver(selfie)
        repeat(6) { camera.send(face) }
        val recorder = AliceCaptureCamera::class.java.getDeclaredField("mMediaRecorder").apply { isAccessible = true }.get(camera.view) as MediaRecorder
        File(shadowOf(recorder).outputPath).writeBytes(ByteArray(2048) { it.toByte() })
        advance(1200)
        camera.send(face)
        waitUntil { selfie.isFinishing }
    }

    @Test
    fun addSelfieEnrolsTheRecordedVideo() {
        val token = newUserToken()
        val host = hostActivity()
        OnboardingCommands(host, token).addSelfie(5)
        val selfie = startNext(host, SelfieCapturerActivity::class.java)
        captureSelfie(selfie)
        val result = shadowOf(selfie)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertTrue(result.resultIntent.getParcelableExtra<OnboardingCommandResult>("onboardingCommandResult") is OnboardingCommandResult.Success)
        val status = await<OnboardingCommandResult> { OnboardingCommands(host, token).getUserStatus(it) } as OnboardingCommandResult.Success
        assertTrue(JSONObject(status.response.content).getJSONObject("user").getBoolean("uploaded_face"))
    }
}
