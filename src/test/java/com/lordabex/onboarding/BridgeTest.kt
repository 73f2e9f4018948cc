/*
 * Drives the React Native module end to end under Robolectric. It calls the module's methods with
 * recording promises, plays the screens they open, and checks the text each promise settles with.
 * Each test instance builds one host activity, one React context and one module. A screen's result
 * reaches the module only when the test hands it to the context's onActivityResult, and that is
 * what settles the promise of a screen-based command.
 */
package com.lordabex.onboarding

import android.app.Activity
import android.view.View
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.lordabex.onboarding.activities.DocumentCapturerActivity
import com.lordabex.onboarding.activities.SelfieCapturerActivity
import com.lordabex.onboarding.activities.StatusStageActivity
import com.tallelia.AliceActivity
import com.tallelia.AliceModule
import com.tallelia.AlicePackage
import com.tallelia.CommandAddDocumentActivity
import com.tallelia.CommandAddSelfieActivity
import java.util.UUID
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** What JavaScript would get from a call: "resolve: <value>" or "reject: <message>". */
class RecordingPromise : Promise {
    /**
     * Null until the first resolve or reject. A later call overwrites it, so only the last outcome
     * remains.
     */
    var settled: String? = null
    override fun resolve(value: Any?) { settled = "resolve: $value" }
    override fun reject(code: String?, message: String?) { settled = "reject: $message" }
    /**
     * Every reject overload funnels into reject(code, message), so tests compare a single string
     * form. The code itself is not stored, except by reject(code, userInfo), which uses the code
     * as the message.
     */
    override fun reject(code: String?, throwable: Throwable?) = reject(code, throwable.toString())
    override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)
    override fun reject(throwable: Throwable) = reject(null, throwable.toString())
    override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(null, throwable.toString())
    override fun reject(code: String, userInfo: WritableMap) = reject(code, code)
    override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = reject(code, throwable.toString())
    override fun reject(code: String, message: String?, userInfo: WritableMap) = reject(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, message)
    @Deprecated("") override fun reject(message: String) = reject(null, message)
}

@RunWith(RobolectricTestRunner::class)
class BridgeTest {

    private val host = hostActivity()
    private val context = ReactApplicationContext(host.application).apply { onHostResume(host) }
    private val module = AlicePackage().createNativeModules(context).single() as AliceModule

    @Before
    fun setUp() = setUpDevice()

    @After
    fun tearDown() = closeActivities()

    private fun settle(call: (Promise) -> Unit): String {
        val promise = RecordingPromise()
        call(promise)
        waitUntil { promise.settled != null }
        return promise.settled!!
    }

    /**
     * Logs in a new sandbox user with a random email, so each call gets a fresh user, then strips
     * the prefix to leave the bare token. A rejection keeps its "reject: " text and is returned as
     * the token.
     */
    private fun token() = settle { module.logInWithSandbox(SANDBOX_TOKEN, "rn-${UUID.randomUUID()}@example.com", "", "", it) }.removePrefix("resolve: ")

    /** Starts a bridge screen, lets play() drive the screens it opens, and hands its result to the module. */
    private fun <A : Activity> screen(type: Class<A>, call: (Promise) -> Unit, play: (A) -> Unit): String {
        val promise = RecordingPromise()
        call(promise)
        // peek reads the recorded start without removing it, so startNext can still take it
        // afterwards.
        val requestCode = shadowOf(host).peekNextStartedActivityForResult().requestCode
        val screen = startNext(host, type)
        play(screen)
        // The screen must have finished itself before its result code and intent are read.
        assertTrue(screen.isFinishing)
        // The screen's recorded result code and intent are handed to the React context as the
        // host's activity result. settled!! throws if the promise was not settled by that call.
        context.onActivityResult(host, requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        return promise.settled!!
    }

    @Test
    fun commandsWithoutScreensSettleTheirPromises() {
        assertEquals("Alice", module.name)
        val token = token()
        // A malformed email and a wrong sandbox token each reject with a fixed message.
        assertEquals("reject: invalid email", settle { module.logInWithSandbox(SANDBOX_TOKEN, "nobody", "", "", it) })
        assertEquals("reject: Invalid Sandbox Token", settle { module.logInWithSandbox("wrong", "a@example.com", "", "", it) })
        val status = settle { module.commandGetUserStatus(token, it) }
        // A new user has no face uploaded yet, so uploaded_face is false in the status JSON.
        assertEquals(false, JSONObject(status.removePrefix("resolve: ")).getJSONObject("user").getBoolean("uploaded_face"))
        assertTrue(settle { module.commandGetDocumentsSupported(token, it) }.contains("\"hierarchy\""))
        assertTrue(settle { module.commandCreateDocument(token, "IDCARD", "ESP", it) }.startsWith("resolve: "))
        assertEquals("reject: Invalid Issuing Country Error", settle { module.commandCreateDocument(token, "IDCARD", "USA", it) })
        // The document type is case-sensitive: "idcard" rejects where "IDCARD" resolves.
        assertTrue(settle { module.commandCreateDocument(token, "idcard", "ESP", it) }.startsWith("reject: "))
    }

    @Test
    fun commandsWithScreensSettleTheirPromises() {
        val token = token()
        fun selfie(screen: Activity) {
            val capturer = startNext(screen, SelfieCapturerActivity::class.java)
            captureSelfie(capturer)
            returnResult(screen, capturer)
        }
        // Authenticating before any selfie exists rejects, and the same call succeeds after
        // addSelfie, so the order of these three checks matters.
        assertEquals("reject: Unknown Error", screen(CommandAddSelfieActivity::class.java, { module.commandAuthenticate(token, it) }, ::selfie))
        assertTrue(screen(CommandAddSelfieActivity::class.java, { module.commandAddSelfie(token, it) }, ::selfie).contains("Selfie added"))
        assertTrue(screen(CommandAddSelfieActivity::class.java, { module.commandAuthenticate(token, it) }, ::selfie).contains("Authenticated"))

        // The created document's id is the bare resolved value, which is then passed to
        // addDocument for its back side.
        val documentId = settle { module.commandCreateDocument(token, "IDCARD", "ESP", it) }.removePrefix("resolve: ")
        assertTrue(screen(CommandAddDocumentActivity::class.java, { module.commandAddDocument(token, documentId, "IDCARD", "BACK", "ESP", it) }) { screen ->
            val capturer = startNext(screen, DocumentCapturerActivity::class.java)
            holdDocument(capturer, null, backText)
            returnResult(screen, capturer)
        }.contains("Side uploaded"))

        // The config map has one stages entry, a selfie stage.
        val config = JavaOnlyMap.of("stages", arrayListOf(hashMapOf("stage" to "addSelfie")))
        val run = screen(AliceActivity::class.java, { module.runOnboarding(token, config, it) }) { screen ->
            val status = startNext(screen, StatusStageActivity::class.java)
            val finish = status.findViewById<View>(R.id.button_start_onboarding)
            // The finish button becomes visible only after the status screen has loaded, so the
            // test waits for it before clicking.
            waitUntil { finish.visibility == View.VISIBLE }
            finish.performClick()
            returnResult(screen, status)
        }
        // The resolved JSON carries userStatus, whose uploaded_face is true once the run has added
        // the selfie.
        assertTrue(JSONObject(run.removePrefix("resolve: ")).getJSONObject("userStatus").getBoolean("uploaded_face"))
    }
}
