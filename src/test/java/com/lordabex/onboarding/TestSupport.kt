package com.lordabex.onboarding

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.Rect
import android.hardware.Camera
import android.media.MediaRecorder
import android.media.CamcorderProfile
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.lordabex.onboarding.camera.AliceCaptureCamera
import com.lordabex.onboarding.sandbox.SandboxManager
import com.lordabex.onboarding.sandbox.UserInfo
import com.tallelia.AlicePackage
import java.time.Duration
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCamcorderProfile
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer

/** The test's Application is a React Native app's, as the bridge's ReactActivity screens want. */
class TestApplication : Application(), ReactApplication {
    override val reactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getUseDeveloperSupport() = false
        override fun getPackages(): List<ReactPackage> = listOf(AlicePackage())
    }
}

/** The host app's screen, which starts the library's screens. */
class HostActivity : AppCompatActivity()

const val SANDBOX_TOKEN = "sandbox-token"

/** The server stand-in, started once per test JVM on a free port. */
val server: StandInServer by lazy { StandInServer(0, SANDBOX_TOKEN).start() }

/** Points the library at the stand-in and sets up the device the screens need. */
fun setUpDevice() {
    AliceUrl.onboarding = server.url
    AliceUrl.sandbox = server.url + "sandbox/"
    ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
    ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
    ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P,
        ShadowCamcorderProfile.createProfile(10, CamcorderProfile.QUALITY_480P, 2, 2, 2500000, 30, 640, 480, 3, 96000, 44100, 1))
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 50_000, 50_000)
}

/** Runs the main looper until condition holds, as the app would while replies arrive. */
fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Lets time pass on the main looper, running what was posted for it. */
fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Starts an asynchronous call and waits for the value it hands its callback. */
fun <T> await(call: ((T) -> Unit) -> Unit): T {
    val box = mutableListOf<T>()
    call { box.add(it) }
    waitUntil { box.isNotEmpty() }
    return box[0]
}

/** A new sandbox user's token, got as an app gets it. */
fun newUserToken(): String {
    val response = await<com.lordabex.onboarding.auth.Response> {
        SandboxManager(SANDBOX_TOKEN).createUserAndGetUserToken(UserInfo("user-${UUID.randomUUID()}@example.com"), it)
    }
    return (response as com.lordabex.onboarding.auth.Response.Success).message
}

fun hostActivity(): HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

/** The controllers of the screens shown, to take them to the background and back. */
val shown = mutableMapOf<Activity, ActivityController<*>>()

/** Builds and shows the activity that parent started last, as the system would. */
fun <A : Activity> startNext(parent: Activity, type: Class<A>): A {
    val started = shadowOf(parent).nextStartedActivityForResult
    check(started.intent.component!!.className == type.name) { "started ${started.intent.component}" }
    return show(type, started.intent)
}

/** Closes the screens a test left open, which also releases the camera. */
fun closeActivities() {
    shown.values.forEach { it.pause().stop().destroy() }
    shown.clear()
}

/** Builds and shows an activity for intent, as the system would, from a saved state if one is given. */
fun <A : Activity> show(type: Class<A>, intent: Intent, state: Bundle? = null): A {
    val controller = Robolectric.buildActivity(type, intent).let { if (state == null) it.setup() else it.setup(state) }
    shown[controller.get()] = controller
    return controller.get()
}

/** Taps view until parent has started the next activity; the screen may still be loading. */
fun tapUntilStarted(parent: Activity, view: View) = waitUntil {
    view.performClick()
    Thread.sleep(50)
    shadowOf(parent).peekNextStartedActivityForResult() != null
}

/** Closes a finished activity and hands its result back to the activity that started it. */
fun returnResult(parent: Activity, child: Activity) {
    shown.remove(child)?.pause()?.stop()?.destroy()
    shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
}

/** The camera preview as the system would drive it: surface callbacks, then NV21 frames. */
class CameraDriver(activity: Activity) {
    val view = activity.findViewById<FrameLayout>(R.id.cameraPreview).getChildAt(0) as AliceCaptureCamera
    val camera = AliceCaptureCamera::class.java.getDeclaredField("mCamera").apply { isAccessible = true }.get(null) as Camera

    init {
        val holder = shadowOf(view as SurfaceView).fakeSurfaceHolder
        holder.callbacks.toList().forEach {
            it.surfaceCreated(holder)
            it.surfaceChanged(holder, 0, view.width, view.height)
        }
    }

    /** Sends one frame of the upright picture: a skin-toned face and dark text bands on a light ground. */
    fun send(face: Rect?, bands: List<Rect> = emptyList()) {
        val rotation = if (ShadowCamera.getLastOpenedCameraId() == 0) 1 else 3
        shadowOf(camera).invokePreviewCallback(frame(view.imageResolutionHeight, view.imageResolutionWidth, rotation, face, bands))
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** An NV21 frame which, turned clockwise by rotation quarter turns, shows face and bands. */
fun frame(width: Int, height: Int, rotation: Int, face: Rect?, bands: List<Rect>): ByteArray {
    val data = ByteArray(width * height * 3 / 2)
    for (y in 0 until height) for (x in 0 until width) {
        val (ux, uy) = when (rotation) {
            1 -> height - 1 - y to x
            2 -> width - 1 - x to height - 1 - y
            3 -> y to width - 1 - x
            else -> x to y
        }
        val skin = face?.contains(ux, uy) == true
        data[y * width + x] = (if (bands.any { it.contains(ux, uy) }) 20 else if (skin) 170 else 200).toByte()
        if (x % 2 == 0 && y % 2 == 0) {
            val chroma = width * height + (y / 2) * width + x
            data[chroma] = (if (skin) 150 else 128).toByte()
            data[chroma + 1] = (if (skin) 110 else 128).toByte()
        }
    }
    return data
}

/** Where a centred face lies in the upright selfie frame. */
val selfieFace = Rect(100, 170, 380, 470)

/** Plays the person on the selfie screen: a centred face until the recording starts, then after it. */
fun captureSelfie(selfie: Activity) {
    val camera = CameraDriver(selfie)
    repeat(6) { camera.send(selfieFace) }
    val recorder = AliceCaptureCamera::class.java.getDeclaredField("mMediaRecorder").apply { isAccessible = true }.get(camera.view) as MediaRecorder
    // Robolectric's recorder writes nothing, so the recording's bytes are written for it.
    File(shadowOf(recorder).outputPath).writeBytes(ByteArray(2048) { it.toByte() })
    advance(1200)
    camera.send(selfieFace)
    waitUntil { selfie.isFinishing }
}

/** Where the face and the text lines of a document lie in the upright frame, inside the document guides. */
val documentFace = Rect(60, 220, 160, 330)
val frontText = listOf(Rect(180, 220, 420, 232), Rect(180, 240, 420, 252))
val backText = (0 until 6).map { Rect(60, 220 + 20 * it, 420, 232 + 20 * it) }

/** Plays the person holding a document in front of the capture screen, until the screen is done or until() holds. */
fun holdDocument(capturer: Activity, face: Rect?, text: List<Rect>, until: () -> Boolean = { capturer.isFinishing }) {
    val camera = CameraDriver(capturer)
    waitUntil {
        camera.send(face, text)
        // Short steps, so the screen's 12 s alert timer stays far off while replies arrive.
        advance(150)
        until()
    }
}

/** A server that answers each request with the next queued status code, then with 200, and with body; events are always accepted. */
class ScriptedServer(vararg replies: Int, body: (Int) -> String = { """{"message": "reply $it", "error": {"message": "error $it"}}""" }) {
    private val queue = ArrayDeque(replies.toList())
    val requests = mutableListOf<String>()
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestMethod + " " + exchange.requestURI.path)
            val code = if (exchange.requestURI.path.endsWith("/event")) 200 else queue.removeFirstOrNull() ?: 200
            val bytes = body(code).toByteArray()
            exchange.sendResponseHeaders(code, if (code == 204) -1 else bytes.size.toLong())
            exchange.responseBody.use { if (code != 204) it.write(bytes) }
        }
        start()
    }
    val url = "http://127.0.0.1:${http.address.port}/"
}
