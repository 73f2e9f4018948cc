/*
 * Example host, not a test: it plays the Android app and the React Native app that load the
 * library, against the server stand-in, with Robolectric as the Android host. It prints what the
 * library hands back and saves a screenshot of the stage list under target/. README: start command.
 */
package example

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.lordabex.onboarding.AliceUrl
import com.lordabex.onboarding.R
import com.lordabex.onboarding.activities.StatusStageActivity
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.Onboarding
import com.lordabex.onboarding.auth.Response
import com.lordabex.onboarding.config.OnboardingConfig
import com.lordabex.onboarding.sandbox.SandboxManager
import com.lordabex.onboarding.sandbox.UserInfo
import com.tallelia.AliceModule
import com.tallelia.AlicePackage
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandInServer

/**
 * An empty AppCompatActivity that serves as the caller for Onboarding.run and as the current
 * activity of the React context below.
 */
class ExampleHostActivity : AppCompatActivity()

/**
 * Runs under the Robolectric runner with a plain Application, so the library's screens get an
 * Android environment without a device; run() is its only entry point.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ExampleHost {

    /**
     * Loops until done() holds, draining the main looper each pass so posted callbacks and UI work
     * run, and sleeping 10 ms so background threads can progress. It has no time limit, so it
     * returns only once done() is true.
     */
    private fun runUntil(done: () -> Boolean) {
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Each outcome is printed with the call name and appended to settled, so a caller waits on the
     * list's size to know how many calls have finished. Every reject overload reduces to one line
     * of text, and userInfo is never printed.
     */
    private fun promise(call: String, settled: MutableList<String>) = object : Promise {
        fun settle(text: String) { println("$call: $text"); settled.add(text) }
        override fun resolve(value: Any?) = settle("resolved $value")
        override fun reject(code: String?, message: String?) = settle("rejected $code: $message")
        override fun reject(code: String?, throwable: Throwable?) = settle("rejected $code: $throwable")
        override fun reject(code: String?, message: String?, throwable: Throwable?) = settle("rejected $code: $message")
        override fun reject(throwable: Throwable) = settle("rejected $throwable")
        override fun reject(throwable: Throwable, userInfo: WritableMap) = settle("rejected $throwable")
        override fun reject(code: String, userInfo: WritableMap) = settle("rejected $code")
        override fun reject(code: String, throwable: Throwable?, userInfo: WritableMap) = settle("rejected $code: $throwable")
        override fun reject(code: String, message: String?, userInfo: WritableMap) = settle("rejected $code: $message")
        override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = settle("rejected $code: $message")
        @Deprecated("") override fun reject(message: String) = settle("rejected $message")
    }

    @Test
    fun run() {
        // AliceUrl holds the base URLs the library calls. Both are pointed at this server before
        // any library call, with sandbox requests going under its sandbox/ path.
        val server = StandInServer(0, "sandbox-token").start()
        AliceUrl.onboarding = server.url
        AliceUrl.sandbox = server.url + "sandbox/"
        println("Server stand-in at ${server.url}")
        // setup() takes the activity through create, start and resume, so it can start other
        // activities for result.
        val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()

        // The Android app: a user token from the sandbox, then the full onboarding.
        var token: String? = null
        // The callback turns a failure into an empty string rather than null, so the runUntil
        // below ends whether or not a token came back.
        SandboxManager("sandbox-token").createUserAndGetUserToken(UserInfo("ada@example.com", "Ada", "Lovelace")) {
            println("createUserAndGetUserToken: $it")
            token = (it as? Response.Success)?.message ?: ""
        }
        runUntil { token != null }
        val config = OnboardingConfig.builder()
            .withUserToken(token!!)
            .withAddSelfieStage()
            .withAddDocumentStage(DocumentType.IDCARD, "SELECT")
        // Robolectric records this start for result (request code 1) instead of launching it. The
        // next lines therefore take the recorded intent and build the status screen by hand.
        Onboarding(host, config).run(1)
        val started = shadowOf(host).nextStartedActivityForResult
        val status = Robolectric.buildActivity(StatusStageActivity::class.java, started.intent).setup().get()
        val stages = status.findViewById<RecyclerView>(R.id.onboarding_stages)
        // The screen fetches the user status and the supported documents; a second lets them arrive.
        val settled = System.currentTimeMillis() + 1000
        // This is a fixed one-second wait, not a condition. The main looper is drained throughout,
        // so the fetched results can fill the list.
        runUntil { System.currentTimeMillis() > settled }
        println("Stage list: " + status.findViewById<TextView>(R.id.textView4).text)
        // childCount counts only the rows the RecyclerView has laid out, not every stage in its
        // adapter.
        for (i in 0 until stages.childCount) {
            val row = stages.getChildAt(i)
            // A row counts as done when its status icon has a drawable set; an empty ImageView
            // means the stage is still to do.
            val done = row.findViewById<android.widget.ImageView>(R.id.iv_stage_status).drawable != null
            println("  ${row.findViewById<TextView>(R.id.tv_stage_title).text}: ${if (done) "done" else "to do"}")
        }
        println("  finish button shown: ${status.findViewById<View>(R.id.button_start_onboarding).visibility == View.VISIBLE}")
        // The decor view is drawn into an ARGB_8888 bitmap of its own size and written as a PNG.
        // The target/ folder must already exist, or outputStream throws.
        val screen = status.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/example-stage-list.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")

        // The React Native app: the "Alice" module over a ReactApplicationContext.
        val context = ReactApplicationContext(host.application)
        // onHostResume makes host the current activity of the React context.
        context.onHostResume(host)
        // The package must create exactly one native module, or single() throws. The cast to
        // AliceModule lets the module's methods be called directly.
        val module = AlicePackage().createNativeModules(context).single() as AliceModule
        println("Module: ${module.name}")
        val promises = mutableListOf<String>()
        module.logInWithSandbox("sandbox-token", "grace@example.com", "Grace", "Hopper", promise("logInWithSandbox", promises))
        // Each call is awaited by the count of settled promises, so the second call starts only
        // after the first has resolved or rejected.
        runUntil { promises.size == 1 }
        // The status query reuses the token from the Android flow, not the user just logged in
        // through the module.
        module.commandGetUserStatus(token!!, promise("commandGetUserStatus", promises))
        runUntil { promises.size == 2 }
        // Stopping the server is the last step, so an exception earlier skips it.
        server.stop()
    }
}
