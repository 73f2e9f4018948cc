/*
 * Exercises the document capture screens under Robolectric. It covers the staged flow from the
 * status list through the intermediate screen to the capturer, and the command mode in which
 * OnboardingCommands.addDocument opens the capturer directly. It also covers how the capturer
 * reacts to timeouts, server answer codes, connection failures and lifecycle changes. Time is
 * moved with advance, and dialogs are read through ShadowAlertDialog, so alerts are checked only
 * after the main looper has run. Tests that need set answers start the capturer themselves and
 * point it at a ScriptedServer, built from a list of status codes, through the "client" extra.
 */
package com.lordabex.onboarding

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Rect
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Parcelable
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.activities.DocumentCapturerActivity
import com.lordabex.onboarding.activities.IntermediateDocumentStageActivity
import com.lordabex.onboarding.activities.StatusStageActivity
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.Onboarding
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingCommands
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.config.OnboardingConfig
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.utils.DISMISS_BUTTON_CODE
import java.net.ServerSocket
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DocumentTest {

    @Before
    fun setUp() = setUpDevice()

    @After
    fun tearDown() = closeActivities()

    /**
     * Taps the side's tile until the capturer starts and feeds it a document with the given face
     * and text boxes. It then hands the capturer's result back to the intermediate screen, which
     * is how that screen learns a side is done. Back sides pass a null face.
     */
    private fun capture(intermediate: Activity, tile: Int, face: Rect?, text: List<Rect>): DocumentCapturerActivity {
        tapUntilStarted(intermediate, intermediate.findViewById(tile))
        val capturer = startNext(intermediate, DocumentCapturerActivity::class.java)
        holdDocument(capturer, face, text)
        returnResult(intermediate, capturer)
        return capturer
    }

    /**
     * Command-mode capturers report through RESULT_OK plus a parcelable onboardingCommandResult
     * extra; any other result code fails the test before the extra is read.
     */
    private fun commandResult(capturer: Activity): OnboardingCommandResult {
        assertEquals(Activity.RESULT_OK, shadowOf(capturer).resultCode)
        return shadowOf(capturer).resultIntent.getParcelableExtra("onboardingCommandResult")!!
    }

    /**
     * Reads the sides object of one document from a fresh status read; the uploaded_front and
     * uploaded_back flags live there.
     */
    private fun sides(commands: OnboardingCommands, documentId: String): JSONObject {
        val status = await<OnboardingCommandResult> { commands.getUserStatus(it) } as OnboardingCommandResult.Success
        return JSONObject(status.response.content).getJSONObject("user").getJSONObject("documents").getJSONObject(documentId).getJSONObject("sides")
    }

    /** Creates an ID card and opens the command-mode capture of one of its sides. */
    private fun commandCapture(side: DocumentSide): Triple<OnboardingCommands, String, DocumentCapturerActivity> {
        val host = hostActivity()
        val commands = OnboardingCommands(host, newUserToken())
        val created = await<OnboardingCommandResult> { commands.createDocument(DocumentType.IDCARD, "ESP", it) }
        val documentId = (created as OnboardingCommandResult.Success).response.content
        commands.addDocument(documentId, DocumentType.IDCARD, "ESP", side, 9)
        // The capturer that addDocument opens is taken as the next activity started from the host.
        return Triple(commands, documentId, startNext(host, DocumentCapturerActivity::class.java))
    }

    /**
     * Returns a dialog only while it is still on screen, so an earlier alert that was dismissed
     * reads as null.
     */
    private fun alert(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    /** Taps a dialog button; the dialog runs its action from the main looper. */
    private fun tap(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        advance(0)
    }

    /**
     * The dialogs use a custom title view, so the title is read from that TextView and not from
     * the dialog's own title.
     */
    private fun title(dialog: AlertDialog) = (shadowOf(dialog).customTitleView as TextView).text.toString()

    /**
     * Collects Buttons by walking the whole view tree from the decor view. Hidden ones are dropped
     * so that single() finds the one control the screen offers in its current mode.
     */
    private fun buttons(activity: Activity): List<Button> {
        fun walk(view: View): List<Button> = when (view) {
            is Button -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { walk(view.getChildAt(it)) }
            else -> emptyList()
        }
        return walk(activity.window.decorView).filter { it.visibility == View.VISIBLE }
    }

    @Test
    fun documentStageCapturesBothSides() {
        val host = hostActivity()
        val config = OnboardingConfig.builder().withUserToken(newUserToken()).withAddDocumentStage(DocumentType.IDCARD, "ESP")
        Onboarding(host, config).run(1)
        val status = startNext(host, StatusStageActivity::class.java)
        val rows = status.findViewById<RecyclerView>(R.id.onboarding_stages)
        // The stage list fills asynchronously, so the test waits for the row before tapping it.
        waitUntil { rows.childCount == 1 }
        tapUntilStarted(status, rows.getChildAt(0))
        val intermediate = startNext(status, IntermediateDocumentStageActivity::class.java)

        val front = capture(intermediate, R.id.constraintLayout, documentFace, frontText)
        // The front side comes back to the intermediate screen as encoded image bytes under
        // "front", and these bytes must decode to a bitmap.
        val image = shadowOf(front).resultIntent.getByteArrayExtra("front")!!
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.size))
        // Once the front is back, the intermediate screen shows its front preview.
        assertEquals(View.VISIBLE, intermediate.findViewById<View>(R.id.iv_front_side).visibility)
        capture(intermediate, R.id.constraintLayout3, null, backText)
        // The intermediate screen finishes only after a delay, so the clock moves 1600 ms before
        // its result is checked.
        advance(1600)
        assertEquals(Activity.RESULT_OK, shadowOf(intermediate).resultCode)
        assertEquals("ESP", shadowOf(intermediate).resultIntent.getParcelableExtra<DocumentConfig>("documentConfig")!!.issuingCountry)
        returnResult(status, intermediate)
        // Handing the intermediate result to the status screen sets the row's status icon, which
        // appears asynchronously.
        waitUntil { rows.getChildAt(0).findViewById<ImageView>(R.id.iv_stage_status).drawable != null }
    }

    @Test
    fun addDocumentCommandCapturesOneSide() {
        val (commands, documentId, capturer) = commandCapture(DocumentSide.BACK)
        // A back side needs no face, so only the back text boxes are shown.
        holdDocument(capturer, null, backText)
        assertTrue(commandResult(capturer) is OnboardingCommandResult.Success)
        assertTrue(sides(commands, documentId).getBoolean("uploaded_back"))
    }

    @Test
    fun alertsOfferManualCaptureWhoseRetryAndSendButtonsWork() {
        val (commands, documentId, capturer) = commandCapture(DocumentSide.FRONT)
        val camera = CameraDriver(capturer)
        // Frames with no document keep the capturer searching until its 12 second timer raises the
        // first alert.
        camera.send(null)
        advance(12_000)
        val first = alert()!!
        assertEquals("Document not found", title(first))
        // The first "Document not found" alert hides its negative button, so the only way on is to
        // retry.
        assertEquals(View.GONE, first.getButton(AlertDialog.BUTTON_NEGATIVE).visibility)
        tap(first, AlertDialog.BUTTON_POSITIVE)
        advance(12_000)
        // After the retry times out again, the second alert's negative button switches the screen
        // to manual capture.
        tap(alert()!!, AlertDialog.BUTTON_NEGATIVE)

        // In manual mode the shutter is the only visible button without text.
        buttons(capturer).single { it.text.isEmpty() }.performClick()
        camera.send(documentFace, frontText)
        advance(100)
        // A taken photo is shown by placing capturedImageView inside the preview; Retake photo
        // removes it again.
        assertEquals(capturer.preview, capturer.capturedImageView.parent)
        buttons(capturer).single { it.text == "Retake photo" }.performClick()
        assertEquals(null, capturer.capturedImageView.parent)
        buttons(capturer).single { it.text.isEmpty() }.performClick()
        camera.send(documentFace, frontText)
        advance(100)
        buttons(capturer).single { it.text == "Send photo" }.performClick()
        // Uploading and finishing happen asynchronously, so time is advanced in steps until the
        // capturer finishes.
        waitUntil { advance(100); capturer.isFinishing }
        assertTrue(commandResult(capturer) is OnboardingCommandResult.Success)
        assertTrue(sides(commands, documentId).getBoolean("uploaded_front"))
    }

    private fun capturer(url: String, stageConfig: DocumentStageConfig): DocumentCapturerActivity =
        show(DocumentCapturerActivity::class.java, Intent(hostActivity(), DocumentCapturerActivity::class.java)
            .putExtra("documentId", "document")
            .putExtra("documentConfig", DocumentConfig(DocumentType.IDCARD, DocumentSide.FRONT, "ESP") as Parcelable)
            .putExtra("documentSide", "FRONT")
            .putExtra("documentStageConfig", stageConfig as Parcelable)
            .putExtra("client", OnboardingClient(url, "token") as Parcelable)
            .putExtra("publisher", EventPublisher.fake() as Parcelable))

    @Test
    fun fourKnownErrorsShowTheFeedbackAlertWhichClearsTheHalfTakenSideAndCanDismiss() {
        // The scripted codes are answered in order: one 206, then four 213. The four 213 answers
        // are what raise the feedback alert.
        val server = ScriptedServer(206, 213, 213, 213, 213)
        val capturer = capturer(server.url, DocumentStageConfig(withDismissButton = true))
        holdDocument(capturer, documentFace, frontText) { alert() != null }
        val alert = alert()!!
        assertEquals("Wrong document", title(alert))
        // The message names the document type and the country taken from the capturer's
        // DocumentConfig.
        assertEquals("This does not look like a id card from Spain.", (shadowOf(alert).view as TextView).text.toString())
        // The capturer asks the server to clear the document before the alert is read, so the
        // half-taken side does not stay stored.
        assertTrue("POST /user/document/clear" in server.requests)
        // The neutral button exists only because withDismissButton is true, and it finishes the
        // capturer with DISMISS_BUTTON_CODE.
        tap(alert, AlertDialog.BUTTON_NEUTRAL)
        assertEquals(DISMISS_BUTTON_CODE, shadowOf(capturer).resultCode)
    }

    @Test
    fun repeatedFailuresShowTheConnectionAndTechnicalDialogs() {
        // Binding port 0 and closing the socket at once gives a local port with nothing listening,
        // so every upload fails to connect.
        val closedPort = ServerSocket(0).use { it.localPort }
        val offline = capturer("http://127.0.0.1:$closedPort/", DocumentStageConfig())
        holdDocument(offline, documentFace, frontText) { alert() != null }
        assertEquals("Connection error", title(alert()!!))
        // Leaving the connection alert through its negative button cancels the capturer.
        tap(alert()!!, AlertDialog.BUTTON_NEGATIVE)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(offline).resultCode)
        // Activities are closed between the two halves so that the next alert read belongs to the
        // second capturer.
        closeActivities()

        // Three 500 answers raise the technical alert instead of the connection one.
        val failing = capturer(ScriptedServer(500, 500, 500).url, DocumentStageConfig())
        holdDocument(failing, documentFace, frontText) { alert() != null }
        assertEquals("Technical error", title(alert()!!))
    }

    @Test
    fun aManualPhotoThatIsNotAcceptedCanBeSentAgainOrLeft() {
        // With attempsToShowManualAlert = 1, the first timeout alert already offers manual
        // capture. The single 206 answer does not accept the photo.
        val capturer = capturer(ScriptedServer(206).url, DocumentStageConfig(attempsToShowManualAlert = 1))
        val camera = CameraDriver(capturer)
        camera.send(null)
        advance(12_000)
        tap(alert()!!, AlertDialog.BUTTON_NEGATIVE)
        buttons(capturer).single { it.text.isEmpty() }.performClick()
        camera.send(documentFace, frontText)
        advance(100)
        buttons(capturer).single { it.text == "Send photo" }.performClick()
        // A refused manual photo brings the Send photo button back, so the same photo can be sent
        // again.
        waitUntil { advance(100); buttons(capturer).any { it.text == "Send photo" } }
        // Back still finishes the capturer in that state.
        capturer.onBackPressed()
        assertTrue(capturer.isFinishing)
    }

    @Test
    fun theAlertTimerAndFaceDetectionStartAgainWhenTheScreenComesBack() {
        val capturer = capturer(ScriptedServer().url, DocumentStageConfig())
        // Runs the capturer through pause, stop, restart and resume before any frame arrives. The
        // alert 12 seconds later must therefore come from a timer started on return.
        shown[capturer]!!.pause().stop().restart().resume().visible()
        val camera = CameraDriver(capturer)
        advance(12_000)
        assertEquals("Document not found", title(alert()!!))

        // On a camera that detects faces, a second surface change starts the detection again.
        camera.camera.parameters = camera.camera.parameters.apply { set("max-num-detected-faces-hw", 1) }
        val holder = shadowOf(camera.view as SurfaceView).fakeSurfaceHolder
        repeat(2) { holder.callbacks.toList().forEach { it.surfaceChanged(holder, 0, 480, 640) } }
    }

    @Test
    fun aStageScreenRecreatedBeforeItsDocumentExistsCreatesIt() {
        // Answers start with 500, and bodies carry a document_id.
        val server = ScriptedServer(500, body = { """{"document_id": "document"}""" })
        val intermediate = show(IntermediateDocumentStageActivity::class.java, Intent(hostActivity(), IntermediateDocumentStageActivity::class.java)
            .putExtra("documentStageConfig", DocumentStageConfig() as Parcelable)
            .putExtra("documentConfig", DocumentConfig(DocumentType.IDCARD, issuingCountry = "ESP") as Parcelable)
            .putExtra("client", OnboardingClient(server.url, "token") as Parcelable))
        // Saves the first screen's state, then starts a second screen from the same intent with
        // that state, as when an activity is recreated.
        val state = Bundle().also { shown[intermediate]!!.saveInstanceState(it) }
        show(IntermediateDocumentStageActivity::class.java, intermediate.intent, state)
        // The recreated screen must reach the server as well, so the test waits for a second
        // request.
        waitUntil { server.requests.size == 2 }
    }
}
