/*
 * Runs a front-camera selfie capture screen that watches live frames for a well-placed face,
 * records a short video once the face has stayed valid long enough, and uploads it to add a face
 * or to authenticate. Each preview frame goes from the camera delegate callback to the face
 * detection processor. The result either drives the on-screen guidance and the run of valid
 * frames, or, once a video exists, decides whether to send it or record again. Shared flags
 * (processFinished, sendingVideo, videoCaptured, cancelFeedback) gate which of these stages a
 * frame reaches. The outcome is handed back to the caller as an Intent result before the activity
 * finishes.
 */
package com.lordabex.onboarding.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.lordabex.onboarding.R
import com.lordabex.onboarding.SelfieCaptureConfig
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingResult
import com.lordabex.onboarding.camera.AliceCaptureCamera
import com.lordabex.onboarding.camera.AliceCaptureCameraDelegate
import com.lordabex.onboarding.camera.AliceImageData
import com.lordabex.onboarding.camera.CameraType
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.config.TypeSelfieProcess
import com.lordabex.onboarding.config.stringToTypeSelfieProcess
import com.lordabex.onboarding.events.Event
import com.lordabex.onboarding.events.IEventPublisher
import com.lordabex.onboarding.events.onboarding.CameraFailed
import com.lordabex.onboarding.events.onboarding.ProcessFrameFailed
import com.lordabex.onboarding.events.onboarding.SelfieCapturerStage.DocumentCanceled
import com.lordabex.onboarding.events.onboarding.SelfieCapturerStage.SelfieTriggerActivated
import com.lordabex.onboarding.events.onboarding.Tools.DetectionsRegister
import com.lordabex.onboarding.facedetection.FaceDetectionProcessor
import com.lordabex.onboarding.facedetection.FaceResult
import com.lordabex.onboarding.utils.CheckStorageSize
import com.lordabex.onboarding.utils.CustomAlertDialog
import com.lordabex.onboarding.utils.DeviceInfo
import com.lordabex.onboarding.utils.FrameMetadata
import com.lordabex.onboarding.utils.getAliceImageRotation
import com.lordabex.onboarding.utils.readFile
import com.lordabex.onboarding.ux.UXFaceMaskView
import com.lordabex.onboarding.ux.UXGuidesManager
import com.lordabex.onboarding.ux.UXRectGuidesReference
import com.lordabex.onboarding.ux.UXSize

import java.util.Date

/**
 * Serves as the camera's delegate, so the camera calls back into onInitializedCamera,
 * onFrameCaptured and onCameraError.
 */
internal class SelfieCapturerActivity : AppCompatActivity(), AliceCaptureCameraDelegate {

    /**
     * Created in onResume or onRestart and set to null in onPause, so every resume works with a
     * fresh camera instance.
     */
    private var aliceCaptureCamera: AliceCaptureCamera? = null

    /**
     * Counts consecutive frames whose processing threw; any successful detection callback sets it
     * back to 0.
     */
    var cameraErrorCount = 0

    private var cameraPreview: FrameLayout? = null

    /**
     * Number of consecutive UX_RECT_OK frames; recording starts when it reaches
     * SelfieCaptureConfig.numberOfValidImagesForStartRecording.
     */
    private var faceCount = 0

    private var faceDetectionProcessor: FaceDetectionProcessor? = null

    /**
     * True once a recording has been stopped and saved, which switches onFrameCaptured from
     * guidance to the post-recording centering check.
     */
    private var videoCaptured = false

    private var textViewFeedback: TextView? = null

    private var videoPath = ""

    private lateinit var captureDescription: TextView
    /**
     * Passed as the camera facing value in each frame's metadata.
     */
    private val CAMERA_FACING_FRONT = 1

    private var mUXGuidesManager: UXGuidesManager? = null
    private var mUXFaceMaskView: UXFaceMaskView? = null

    /**
     * Both flags stop onFrameCaptured from processing frames: processFinished after cancel or a
     * camera error, sendingVideo while an upload is in flight.
     */
    private var processFinished = false
    private var sendingVideo = false

    private lateinit var publisher: IEventPublisher

    /**
     * Set while recording so that guidance is suppressed and the mask stays in its "right" state
     * until the next attempt.
     */
    private var cancelFeedback = false

    /**
     * With the max of 1, a first recording taken off-centre is discarded and retried once; the
     * second recording is sent whatever the face position.
     */
    var numberTimesRecordedVideo = 0

    var maxNumberRecordedVideo = 1

    private lateinit var typeSelfieProcess: TypeSelfieProcess

    private lateinit var onboardingClient: OnboardingClient

    private var onboardingCommands = false

    var showCameraErrorIsShowing = false

    /**
     * Collects one entry per evaluated frame; it is published with the trigger or cancel event and
     * cleared after a trigger.
     */
    var detectionsRegister: DetectionsRegister = DetectionsRegister()

    /**
     * Recording is refused when CheckStorageSize.getAvailableInternalMemorySize() returns less
     * than this.
     */
    private var minimunSizeAvaliableToSaveVideo = 1_000_000


    /**
     * Reads the client, publisher, command mode and process type from the launching Intent; the
     * camera itself is only created later, in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capturer)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        onboardingClient = intent.getParcelableExtra("client") as OnboardingClient
        publisher = intent.getParcelableExtra("publisher") as IEventPublisher
        onboardingCommands = intent.getBooleanExtra("onboardingCommands", false)

        val typeSelfieProcessParameter = intent.getStringExtra("typeSelfieProcess")
        // The process type selects between the addFace and authenticate calls in sendVideo.
        typeSelfieProcess = stringToTypeSelfieProcess(typeSelfieProcessParameter)

        cameraPreview = findViewById(R.id.cameraPreview)

        faceDetectionProcessor = FaceDetectionProcessor()

    }

    /**
     * Only reports and logs the error; no dialog is shown and no state changes here.
     */
    override fun onCameraError(errorType: AliceCaptureCameraDelegate.CameraError, errorDescription: String) {

        publishEvent(CameraFailed(errorDescription))
        Log.e("Onboarding", "onCameraError/$errorDescription/$errorType")

    }

    /**
     * Called for each preview frame; the detection result is handled in the processor's callback,
     * not in this method.
     */
    override fun onFrameCaptured(data: ByteArray, camera: Camera, hardwareOrientation: Int) {

        // Once a cancel, a camera error or an upload has begun, frames are dropped without any
        // detection work.
        val shouldProcess = !(processFinished or sendingVideo)

        if (shouldProcess) {

            try {

                // Both resolution values are force-unwrapped, so a null camera here throws and is
                // counted by the catch block below.
                faceDetectionProcessor?.let { processor ->
                    processor.process(data, FrameMetadata.Builder()
                            .setWidth(aliceCaptureCamera?.imageResolutionHeight!!)
                            .setHeight(aliceCaptureCamera?.imageResolutionWidth!!)
                            .setRotation(getAliceImageRotation(hardwareOrientation))
                            .setCameraFacing(CAMERA_FACING_FRONT)
                            .build()) { result ->

                        cameraErrorCount = 0

                        // Before recording, the result drives guidance and the valid-frame
                        // counter; after recording, it decides the fate of the saved video.
                        if (!videoCaptured) {

                            checkFaceDetectionResult(result as FaceResult)

                        } else {

                            // Example with max 1: the first off-centre check raises the count from
                            // 0 to 1 and resets for a new attempt; on the second off-centre check
                            // 1 == 1, so the video is sent anyway.
                            if (checkIfUserIsCenter(result as FaceResult)) {

                                sendVideo(videoPath)

                            } else if (numberTimesRecordedVideo == maxNumberRecordedVideo) {

                                sendVideo(videoPath)

                            } else {

                                numberTimesRecordedVideo += 1
                                // The discarded attempt is undone in full: file deleted, recorder
                                // released, run of valid frames restarted and guidance re-enabled.
                                deleteVideo()
                                videoCaptured = false
                                aliceCaptureCamera?.releaseMediaRecorder()
                                resetFaceCounter()
                                cancelFeedback = false
                            }
                        }

                    }
                }


            } catch (e: Exception) {

                // The event is published for every failure, whether or not a dialog follows.
                publishEvent(ProcessFrameFailed(e.toString()))

                cameraErrorCount += 1

                // If a video already exists, a processing failure sends it rather than losing the
                // recording.
                if (videoCaptured) {

                    sendVideo(videoPath)

                } else if ((cameraErrorCount == 4) && !showCameraErrorIsShowing && !sendingVideo) {

                    showCameraErrorIsShowing = true
                    processFinished = true
                    showCameraError()

                }

                Log.i("Exception: ", e.toString())
            }

        }

    }

    /**
     * Maps one guide evaluation to on-screen feedback and to the run of valid frames; any listed
     * problem restarts the run from zero.
     */
    private fun checkFaceDetectionResult(faceResult: FaceResult) {

        // While recording, the face is shown as inside the mask and no evaluation or register
        // entry is made.
        if (cancelFeedback) {
            updateFeedbackTextAndMask("", true)
            return
        }

        val uxRectGuideReference = mUXGuidesManager?.evaluateFaceResult(faceResult)

        // An entry is added even when the guides manager is null, in which case the recorded
        // reference text is "null" and the counter is left unchanged.
        detectionsRegister.addDetection(Date(), "$uxRectGuideReference", "detail", hashMapOf(), 0f)

        uxRectGuideReference?.let { uxRectReference ->
            when (uxRectReference) {
                UXRectGuidesReference.UX_RECT_OK -> updateFaceCounter()
                UXRectGuidesReference.UX_INCORRECT_INCLINATION -> {
                    resetFaceCounter()
                    val feedbackMessage = getString(R.string.onboarding_selfie_capturer_device_elevation)
                    updateFeedbackTextAndMask(feedbackMessage, false)
                }
                UXRectGuidesReference.UX_RECT_TOO_FAR -> {
                    resetFaceCounter()
                    val feedbackMessage = getString(R.string.onboarding_selfie_capturer_get_closer)
                    updateFeedbackTextAndMask(feedbackMessage, false)
                }
                UXRectGuidesReference.UX_RECT_TOO_CLOSE -> {
                    resetFaceCounter()
                    val feedbackMessage = getString(R.string.onboarding_selfie_capturer_move_farther)
                    updateFeedbackTextAndMask(feedbackMessage, false)
                }
                UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK -> {
                    resetFaceCounter()
                    val feedbackMessage = getString(R.string.onboarding_selife_capturer_center_face)
                    updateFeedbackTextAndMask(feedbackMessage, false)
                }
                UXRectGuidesReference.UX_WRONG_YAW_ANGLE -> {
                    resetFaceCounter()
                    val feedbackMessage = getString(R.string.onboarding_selfie_capturer_wrong_yaw_angle)
                    updateFeedbackTextAndMask(feedbackMessage, false)
                }
                else -> {
                }
            }
        }
    }

    private fun resetFaceCounter() {
        faceCount = 0
    }

    /**
     * Example with a threshold of 5: five UX_RECT_OK frames in a row raise faceCount from 1 to 5
     * and start recording on the fifth; a problem frame in between resets it to 0.
     */
    private fun updateFaceCounter() {
        textViewFeedback?.setText("")
        mUXFaceMaskView?.setFaceMaskRight()
        faceCount++

        if (faceCount == SelfieCaptureConfig.numberOfValidImagesForStartRecording) {

            // The trigger event carries the detections gathered up to this point, so it is
            // published before the register is restarted.
            publishEvent(SelfieTriggerActivated(detectionsRegister.getDetections()))

            prepareRecordVideo()
            detectionsRegister.restart()
        }
    }

    /**
     * Checks the camera and free storage, starts recording, and after recordTimeInterval seconds
     * stops it and either sends the video or resumes the preview for the centering check.
     */
    private fun prepareRecordVideo() {

        if (aliceCaptureCamera == null) {
            showCameraError()
            return
        }

        if (minimunSizeAvaliableToSaveVideo > CheckStorageSize.getAvailableInternalMemorySize()) {
            showSizeError()
            return
        }


        val recorded = aliceCaptureCamera?.startRecordVideo()!!

        if (!recorded) {

            showCameraError()
            return
        }

        // Set before the delay so frames arriving during recording are handled by the early return
        // in checkFaceDetectionResult.
        cancelFeedback = true

        // The delay is in milliseconds, so a recordTimeInterval of 3 waits 3000 ms before
        // stopping.
        Handler().postDelayed({
            // A camera released in the meantime (the screen was left) gives no path either.
            videoPath = stopRecordVideoCamera() ?: ""

            if (videoPath == "") {

                showCameraError()
                return@postDelayed
            } else {

                videoCaptured = true
            }

            // On listed devices the video is sent straight away without a centering check;
            // elsewhere the preview restarts so the next frame reaches the videoCaptured branch of
            // onFrameCaptured.
            if (deviceIsInBlackList()) {

                sendVideo(videoPath)

            } else {

                aliceCaptureCamera?.startPreview()
            }

        }, (SelfieCaptureConfig.recordTimeInterval * 1000).toLong())

    }

    /**
     * Returns true for the listed model strings, and for any device reporting an SDK version of 23
     * or lower.
     */
    private fun deviceIsInBlackList(): Boolean {

        val deviceName = DeviceInfo.model
        val sdkVersion = DeviceInfo.SDKVersion

        return (deviceName == "HUAWEI ALE-L21" ||
                deviceName == "HUAWEI CAM-L21" ||
                deviceName == "Samsung SM-J330F" ||
                deviceName == "Samsung SM-J320FN" ||
                deviceName == "Samsung SM-J330FN") || sdkVersion <= Build.VERSION_CODES.M
    }


    /**
     * Reuses the guide evaluation and accepts only UX_RECT_OK; a null guides manager counts as not
     * centred.
     */
    private fun checkIfUserIsCenter(faceResult: FaceResult): Boolean {

        val uxRectGuideReference = mUXGuidesManager?.evaluateFaceResult(faceResult)

        uxRectGuideReference?.let { uxRectReference ->
            when (uxRectReference) {
                UXRectGuidesReference.UX_RECT_OK -> return true
                else -> {
                }
            }
        }

        return false
    }

    /**
     * The flag selects the mask state: true shows it as right, false as wrong.
     */
    private fun updateFeedbackTextAndMask(text: String, isFaceInMask: Boolean) {
        textViewFeedback?.setText(text)

        if (isFaceInMask) {
            mUXFaceMaskView?.setFaceMaskRight()
        } else {
            mUXFaceMaskView?.setFaceMaskWrong()
        }
    }

    private fun stopRecordVideoCamera(): String? {

        return aliceCaptureCamera?.stopRecordVideo()

    }

    /**
     * The UI switches to the progress overlay on every call, but the upload starts only once
     * because sendingVideo is checked and set before any network call.
     */
    private fun sendVideo(videoPath: String) {

        textViewFeedback!!.visibility = View.INVISIBLE
        mUXFaceMaskView?.hideMaskAndShowBackgraundColor()

        val progressBarLayout = findViewById<RelativeLayout>(R.id.progressBarSelfieCaptureLayout)
        progressBarLayout.visibility = View.VISIBLE
        progressBarLayout.bringToFront()
        captureDescription.text = ""

        if (!sendingVideo) {

            sendingVideo = true

            if (typeSelfieProcess == TypeSelfieProcess.ADD_SELFIE) {

                // When addFace does not succeed, it is retried once, and the second response is
                // returned whatever it is.
                onboardingClient.addFace(readFile(videoPath)) { result ->
                    if (result is OnboardingClient.Response.Success) {
                        deleteVideo()
                        // RESULT_OK is used for success and for failure alike; the caller tells
                        // them apart from the response placed in the Intent.
                        setResult(Activity.RESULT_OK, createIntentResponse(result))
                        finish()
                    } else {
                        onboardingClient.addFace(readFile(videoPath)) { innerResult ->
                            deleteVideo()
                            setResult(Activity.RESULT_OK, createIntentResponse(innerResult))
                            finish()
                        }
                    }
                }
            } else {

                // Authentication makes a single attempt with no retry.
                onboardingClient.authenticate(readFile(videoPath)) { result ->
                    deleteVideo()
                    setResult(Activity.RESULT_OK, createIntentResponse(result))
                    finish()
                }

            }
        }
    }

    /**
     * Command mode stores an OnboardingCommandResult under "onboardingCommandResult"; otherwise an
     * OnboardingResult goes under "onboardingResult", each mirroring Success's message or
     * Failure's error.
     */
    internal fun createIntentResponse(response: OnboardingClient.Response): Intent {
        val intent = Intent()

        if (onboardingCommands) {
            val commandsResponse = when (response) {
                is OnboardingClient.Response.Success -> OnboardingCommandResult.Success(response.message)
                is OnboardingClient.Response.Failure -> OnboardingCommandResult.Failure(response.error)
            }
            intent.putExtra("onboardingCommandResult", commandsResponse)
        } else {
            val onboardingResponse = when (response) {
                is OnboardingClient.Response.Success -> OnboardingResult.Success(response.message)
                is OnboardingClient.Response.Failure -> OnboardingResult.Failure(response.error)
            }
            intent.putExtra("onboardingResult", onboardingResponse)
        }
        return intent
    }

    override fun onAliceImageDataCaptured(aliceImageData: AliceImageData) {

        Log.d("Camera", "onAliceImageDataCaptured")
    }

    /**
     * The order matters: the guides need the camera resolution, and the feedback view is added
     * last so it sits above the layout. If start fails, a dialog is shown and none of the views
     * are set up.
     */
    override fun onInitializedCamera() {

        // A null camera makes the elvis return and skips setup entirely.
        val deviceEnabled = aliceCaptureCamera?.start(CameraType.FRONT_CAMERA) ?: return

        if (!deviceEnabled) {
            showCameraError()
            return
        }

        this.initializeUXGuidesView()
        this.initializeUXExtractionManager()
        this.initFeedbackTextView()
    }

    private fun initializeUXExtractionManager() {

        mUXFaceMaskView = UXFaceMaskView(this, 1.1f)

        // An alpha of 180 out of 255 makes the mask background about 71% opaque while keeping the
        // resource colour's RGB.
        val colorBackground = getColorWithAlpha(this.resources.getColor(R.color.captureViewBackgroundColor), 180)

        mUXFaceMaskView?.setBackgroundMaskColor(colorBackground)

    }

    /**
     * Replaces only the alpha channel, so the ratio must be in 0–255.
     */
    private fun getColorWithAlpha(color: Int, ratio: Int): Int {
        return Color.argb(ratio, Color.red(color), Color.green(color), Color.blue(color))
    }

    private fun initializeUXGuidesView() {

        // The guides are sized from the camera frame, so face evaluation works in image pixels
        // rather than screen pixels.
        val uxSize = UXSize(aliceCaptureCamera?.imageResolutionWidth!!, aliceCaptureCamera?.imageResolutionHeight!!)

        mUXGuidesManager = UXGuidesManager(uxSize, this)

    }

    /**
     * Creating the camera here leads, through the delegate, to onInitializedCamera and then to
     * frame delivery.
     */
    override fun onResume() {
        super.onResume()

        if (aliceCaptureCamera == null) {

            aliceCaptureCamera = AliceCaptureCamera(this, cameraPreview, this, publisher)

        }
    }

    /**
     * Errors from releasing the recorder are ignored so that the camera is still finished.
     */
    override fun onStop() {
        super.onStop()

        try {
            aliceCaptureCamera?.releaseMediaRecorder()
        } catch (ex: Exception) {
        }

        runOnUiThread {
            aliceCaptureCamera?.finish()
        }
    }

    /**
     * Setting the field to null makes onResume build a new camera when the screen returns.
     */
    override fun onPause() {
        super.onPause()

        runOnUiThread {
            aliceCaptureCamera?.finish()
        }

        aliceCaptureCamera = null

    }

    /**
     * Builds the camera with a null publisher when the publisher was never initialised, so a
     * restart can still reach a working camera.
     */
    override fun onRestart() {
        super.onRestart()

        if (::publisher.isInitialized) {

            if (aliceCaptureCamera == null) {

                aliceCaptureCamera = AliceCaptureCamera(this, cameraPreview, this, publisher)

            }
        } else {

            if (aliceCaptureCamera == null) {

                aliceCaptureCamera = AliceCaptureCamera(this, cameraPreview, this, null)

            }
        }
    }

    /**
     * Styles the title and subtitle, then overlays a square feedback label centred on the screen.
     */
    private fun initFeedbackTextView() {

        val capturerTitle = findViewById<TextView>(R.id.capture_title)
        capturerTitle.text = "Selfie"

        val capturerSubtitle = findViewById<TextView>(R.id.capture_subtitle)

        setTextAppearance(this, R.style.selfieCaptureViewTitleTextAppearance, capturerTitle)
        setTextAppearance(this, R.style.selfieCaptureViewSubtitleTextAppearance, capturerSubtitle)

        capturerSubtitle.text = getString(R.string.onboarding_selfie_capturer_subtitle)

        val displayMetrics = DisplayMetrics()

        windowManager.defaultDisplay.getMetrics(displayMetrics)


        // Both sides use 30% of the screen width, so the label is square; with a 1080 px width it
        // is 324 x 324.
        val textViewWidth: Int = (displayMetrics.widthPixels * 0.3).toInt()
        val textViewHeight: Int = (displayMetrics.widthPixels * 0.3).toInt()

        textViewFeedback = TextView(this)
        textViewFeedback?.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        textViewFeedback?.textSize = 16F
        textViewFeedback?.setTextColor(Color.WHITE)
        textViewFeedback?.setShadowLayer(0.05f, -2.0f, 2.0f, Color.BLACK)
        textViewFeedback?.textAlignment = View.TEXT_ALIGNMENT_CENTER

        // move TextView x and y at center
        textViewFeedback?.x = (displayMetrics.widthPixels / 2 - textViewWidth / 2).toFloat()
        // With 1080 x 1920 px, x = 540 − 162 = 378 and y = 960 − 162 = 798.
        textViewFeedback?.y = (displayMetrics.heightPixels / 2 - textViewHeight / 2).toFloat()
        textViewFeedback?.text = getString(R.string.onboarding_selife_capturer_center_face)

        val textViewSize = ViewGroup.LayoutParams(textViewWidth, textViewHeight)

        this.addContentView(textViewFeedback, textViewSize)

        // This is the same subtitle view styled above; sendVideo clears its text while an upload
        // is in progress.
        captureDescription = findViewById(R.id.capture_subtitle)


    }

    /**
     * Deletes whatever file videoPath currently names, so it must be called before videoPath is
     * replaced by a new recording.
     */
    fun deleteVideo() {

        // Qualified to avoid resolving to Context.deleteFile
        com.lordabex.onboarding.utils.deleteFile(videoPath)
    }

    /**
     * Back is ignored while an upload is running; otherwise frame processing stops, a cancel event
     * is published and the activity closes.
     */
    override fun onBackPressed() {

        if (!sendingVideo) {

            processFinished = true

            publishEvent(DocumentCanceled(detectionsRegister.getDetections()))

            // Only command mode sets an explicit Cancel result; otherwise the activity finishes
            // without calling setResult.
            if (onboardingCommands) {
                val intent = Intent()
                val response = OnboardingCommandResult.Cancel()
                intent.putExtra("onboardingCommandResult", response)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }
    }

    /**
     * Picks the text appearance API by SDK level, so the activity's own name for it is shadowed
     * inside this helper.
     */
    fun setTextAppearance(context: Context?, resId: Int, textView: TextView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            @Suppress("DEPRECATION") textView.setTextAppearance(context, resId)
        } else {
            textView.setTextAppearance(resId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        mUXGuidesManager?.releaseUXGuidesManager()
    }

    /**
     * Pressing the dialog's button closes the activity with RESULT_CANCELED; the dialog is skipped
     * when the activity is already finishing.
     */
    private fun showCameraError() {

        val dialogCameraError = CustomAlertDialog(this)
        dialogCameraError.setTittle(getString(R.string.onboarding_error_title_camera))
        dialogCameraError.setMessage(getString(R.string.onboarding_error_subtitle_camera_not_available))

        val cancelBtn = getString(R.string.onboarding_ios_native_cancel)

        dialogCameraError.setNegativeButton(cancelBtn) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }

        if (isFinishing) return
        dialogCameraError.show()

    }

    /**
     * Follows the same pattern as the camera error dialog, but uses the storage-full texts.
     */
    private fun showSizeError() {

        val dialogSizeError = CustomAlertDialog(this)
        dialogSizeError.setTittle(getString(R.string.onboarding_error_storage_is_full_title))
        dialogSizeError.setMessage(getString(R.string.onboarding_error_storage_is_full_subtitle))

        val cancelBtn = getString(R.string.onboarding_ios_native_cancel)

        dialogSizeError.setNegativeButton(cancelBtn) {
            setResult(RESULT_CANCELED)
            finish()
        }

        if (isFinishing) return
        dialogSizeError.show()

    }

    /**
     * Skips publishing when the lateinit publisher was never assigned, which would otherwise throw
     * on access.
     */
    fun publishEvent(event: Event) {
        if (::publisher.isInitialized) {
            publisher.publish(event)
        }
    }
}
