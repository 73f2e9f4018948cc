/*
 * Runs the selfie commands of OnboardingCommands from start to finish under Robolectric. A command
 * makes a host activity start SelfieCapturerActivity. captureSelfie plays the face frames and the
 * recording, and returnResult hands the screen's result back to the host. commandResult keeps that
 * order for each command. Each test starts on the camera, recording profile and storage set up by
 * setUpDevice, and the screens left open are closed afterwards.
 */
package com.lordabex.onboarding

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.lordabex.onboarding.camera.AliceCaptureCamera
import java.io.File
import com.lordabex.onboarding.activities.SelfieCapturerActivity
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingCommands
import com.lordabex.onboarding.api.OnboardingError
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class SelfieTest {

    @Before
    fun setUp() = setUpDevice()

    @After
    fun tearDown() = closeActivities()

    /**
     * start must make host start SelfieCapturerActivity for a result, and startNext checks this.
     * The screen ends with RESULT_OK even when the command fails, and it carries a Success or a
     * Failure in the onboardingCommandResult extra.
     */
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
        // After enrolment, the status reply's user object reports uploaded_face as true.
        assertTrue(JSONObject(status.response.content).getJSONObject("user").getBoolean("uploaded_face"))
    }

    @Test
    fun authenticateChecksTheVideoAgainstTheEnrolledSelfie() {
        val host = hostActivity()
        val commands = OnboardingCommands(host, newUserToken())
        // With no selfie enrolled yet, authentication comes back as a 422 client error.
        val refused = commandResult(host) { commands.authenticate(6) } as OnboardingCommandResult.Failure
        assertEquals(OnboardingError.ClientError(422, "Authentication failed"), refused.response)
        commandResult(host) { commands.addSelfie(5) }
        val accepted = commandResult(host) { commands.authenticate(6) } as OnboardingCommandResult.Success
        assertEquals(200, accepted.response.statusCode)
    }

    @Test
    fun recordingsThatCannotBeMadeOrFinishedShowTheCameraErrorAndSendNothing() {
        fun selfie(): Pair<Activity, CameraDriver> {
            val host = hostActivity()
            OnboardingCommands(host, "token").addSelfie(5)
            val selfie = startNext(host, SelfieCapturerActivity::class.java)
            // Six centred face frames, as many as captureSelfie sends, bring the screen to the
            // point where it tries to start recording.
            return selfie to CameraDriver(selfie).also { camera -> repeat(6) { camera.send(selfieFace) } }
        }
        // The camera error is recognised by the title text of the latest alert dialog.
        fun cameraErrorShown(selfie: Activity) = (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).customTitleView as TextView).text == selfie.getString(R.string.onboarding_error_title_camera)

        // No file can be made for the recording, so the recorder is let go.
        val folder = File(System.getProperty("java.io.tmpdir"), "onboarding")
        folder.deleteRecursively()
        // An empty file at the folder's path leaves no directory that anything can be created in.
        folder.writeText("")
        try {
            val (blocked, camera) = selfie()
            assertTrue(cameraErrorShown(blocked))
            // The private recorder field is read through reflection, and null shows it was
            // released and cleared.
            assertNull(AliceCaptureCamera::class.java.getDeclaredField("mMediaRecorder").apply { isAccessible = true }.get(camera.view))
        } finally {
            // This runs even if an assertion fails, so the second case starts with the path free
            // and no screens open.
            folder.delete()
            closeActivities()
        }

        // On a device that sends at once, the screen is left while recording.
        ShadowBuild.setManufacturer("HUAWEI")
        ShadowBuild.setModel("ALE-L21")
        // Clearing the dialogs stops the first case's camera error from passing the next check.
        ShadowAlertDialog.reset()
        val (left, _) = selfie()
        // Pausing through the screen's controller acts as if the user left the screen.
        shown[left]!!.pause()
        // 1200 ms is the same time captureSelfie lets pass once recording has begun.
        advance(1200)
        assertTrue(cameraErrorShown(left))
        // A hidden progress bar shows that no upload was started.
        assertNotEquals(View.VISIBLE, left.findViewById<View>(R.id.progressBarSelfieCaptureLayout).visibility)
    }
}
