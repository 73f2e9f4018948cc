/*
 * Runs a camera screen that captures one side of an identity document. It checks preview frames
 * with face detection and text recognition, and uploads a cropped frame once the guides manager
 * accepts it. Camera callbacks drive the flow: onInitializedCamera builds the mask, guides, texts,
 * progress bar and crop rectangle once, then onFrameCaptured feeds frames to both processors,
 * whose callbacks meet in checkDetectionResult. Boolean flags shared by all steps keep frames,
 * uploads and alerts from overlapping. A 12-second timer raises a feedback alert, and after enough
 * alerts a manual mode with capture, send and retry buttons is offered; the outcome returns to the
 * caller through setResult and finish.
 */
package com.lordabex.onboarding.activities

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.LayerDrawable
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.lordabex.onboarding.R
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.OnboardingCommandResult
import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.camera.AliceCaptureCamera
import com.lordabex.onboarding.camera.AliceCaptureCameraDelegate
import com.lordabex.onboarding.camera.AliceImageData
import com.lordabex.onboarding.camera.CameraType
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.events.Event
import com.lordabex.onboarding.events.IEventPublisher
import com.lordabex.onboarding.facedetection.FaceDetectionProcessor
import com.lordabex.onboarding.facedetection.FaceResult
import com.lordabex.onboarding.facedetection.TextResult
import com.lordabex.onboarding.textrecognition.TextRecognitionProcessor
import com.lordabex.onboarding.utils.BitmapUtils
import com.lordabex.onboarding.utils.CustomAlertDialog
import com.lordabex.onboarding.utils.DISMISS_BUTTON_CODE
import com.lordabex.onboarding.utils.FeedbackType
import com.lordabex.onboarding.utils.FrameMetadata
import com.lordabex.onboarding.utils.getAliceImageRotation
import com.lordabex.onboarding.utils.InternationalizationUtils
import com.lordabex.onboarding.utils.ManagerUserFeedback
import com.lordabex.onboarding.utils.ONBOARDING_ERROR
import com.lordabex.onboarding.ux.UXDocumentMaskView
import com.lordabex.onboarding.ux.UXGuidesManager
import com.lordabex.onboarding.ux.UXGuidesView
import com.lordabex.onboarding.ux.UXRectGuidesReference
import com.lordabex.onboarding.ux.UXSize

import kotlin.math.max
import kotlin.math.min

/**
 * Acts as the camera's delegate, so initialization, frames and errors arrive through the overrides
 * below; the camera object itself is created in onResume or onRestart and dropped in onPause.
 */
class DocumentCapturerActivity: AppCompatActivity(), AliceCaptureCameraDelegate {

    /**
     * Built from the camera image resolution in initializeUXGuidesView.
     */
    private var mUXGuidesView: UXGuidesView? = null

    /**
     * Display canvas size taken from the document mask view; every overlay added here (progress
     * bar, buttons, check image, info text) is positioned as a fraction of it, so it must be set
     * before any of them.
     */
    private lateinit var canvasSize: UXSize
    /**
     * Rebuilt on each automatically analysed frame with the camera's height and width passed as
     * width and height; manual frames reuse the last one built, so conversion of a frozen frame
     * relies on an earlier automatic frame.
     */
    private lateinit var frameMetadata: FrameMetadata
    /**
     * Guides rectangle converted into camera image coordinates by initializeUXExtractionManager;
     * used for evaluation and for the upload crop.
     */
    private lateinit var documentGuidesCameraRect: Rect
    /**
     * Guides rectangle in screen coordinates; the mask, progress bar width and bar position all
     * follow it.
     */
    private lateinit var documentGuidesDisplayRect: Rect
    /**
     * Crop of the camera frame that is uploaded, a slightly widened copy of
     * documentGuidesCameraRect.
     */
    private lateinit var imageToSendRect: Rect

    // Document mask
    private var mUXDocumentMaskView: UXDocumentMaskView? = null
    /**
     * Judges whether the latest face and text results fit the guides for the expected side; null
     * until onInitializedCamera has run its setup.
     */
    private var mUXGuidesManager: UXGuidesManager? = null
    /**
     * Semi-transparent template overlay; replaced by showDocumentMask and set to null when a
     * fade-out ends.
     */
    var imageViewDocumentMask: ImageView? = null

    // Feedback textView
    private var textViewFeedback: TextView? = null

    /**
     * Counts capture alerts; compared with attempsToShowManualAlert to decide when the manual
     * capture button is offered.
     */
    private var numberTimesAlertHasBeenDisplayed = 0
    private var showManualOption = false
    /**
     * Number of alerts before manual capture is offered, 2 by default; a stage config may override
     * it, and 0 turns the offer off.
     */
    private var attempsToShowManualAlert = 2
    /**
     * Created with the activity during field initialization, before onCreate runs.
     */
    private var managerUserFeedback = ManagerUserFeedback(this)

    // Alice Capture Camera instance
    var preview: FrameLayout? = null
    /**
     * Recreated when null in onResume and onRestart and set to null in onPause, so the many !!
     * reads throw if reached while it is null.
     */
    private var mAliceCaptureCamera: AliceCaptureCamera? = null
    /**
     * Bytes of the last frame accepted for processing; sendDocument checks that it was ever set
     * before cropping.
     */
    lateinit var frameData: ByteArray

    // textResult/FaceResult samples
    lateinit var croppedFrameData: ByteArray
    /**
     * Created in onCreate; each one reports its result asynchronously through a callback.
     */
    private var faceDetectionProcessor: FaceDetectionProcessor? = null
    private var textRecognitionProcessor: TextRecognitionProcessor? = null
    /**
     * Latest result of each processor; they are not reset after use, so an evaluation pairs the
     * newest result of one processor with the most recent one of the other.
     */
    private var faceResultGlobal: FaceResult? = null
    private var textResultGlobal: TextResult? = null

    // Animations objects
    private lateinit var progressBar: ProgressBar
    /**
     * Check image created fresh on each setCheckAnimation call.
     */
    private lateinit var imageViewCheckAnimation: ImageView
    /**
     * Frozen frame shown over the preview in manual mode; removed from the preview on retry.
     */
    lateinit var capturedImageView: ImageView

    // Alert timer
    private val alertTimer = Handler()
    /**
     * Posts showAlert; the same instance is used for posting and removal so stopTimer cancels
     * exactly this callback.
     */
    private lateinit var mRunnable: Runnable
    /**
     * Delay in milliseconds before a feedback alert is raised without an accepted capture.
     */
    private val timeAlertTimer = 12000

    // Alice SDK objects
    private lateinit var onboardingClient: OnboardingClient
    /**
     * Read from the intent in onCreate; publishEvent checks that it was set.
     */
    internal lateinit var publisher: IEventPublisher

    // Animation flows
    private lateinit var poweredByAliceImageView: ImageView
    /**
     * The send, retry and capture buttons exist only after manual mode has created them.
     */
    private lateinit var retryButton: Button
    private lateinit var sendButton: Button
    private lateinit var captureButton: Button
    private lateinit var captureTitle: TextView
    private lateinit var captureDescription: TextView
    private lateinit var captureCountry: TextView

    // Document side
    internal lateinit var documentSide: DocumentSide

    // Document information
    private lateinit var documentConfig: DocumentConfig
    /**
     * Resolved once in onCreate and used for templates, texts, feedback messages and the guides
     * manager.
     */
    private lateinit var documentIssuingCountry: String

    // Booleans for camera behavior
    private var showingAlert = false
    /**
     * Set by the send button; while true back presses are ignored, and the upload callback clears
     * it and shows the buttons again when the side was not finished.
     */
    private var sendingManualRequest = false
    /**
     * True while a manual frame is frozen on screen; frames and detection results are ignored
     * until retry clears it.
     */
    private var photoIsCaptured = false
    /**
     * True while an upload or a clear request waits for its answer; frames, new uploads and alerts
     * are skipped meanwhile.
     */
    private var sendingRequest = false
    /**
     * Set by the capture button and consumed by the next frame, which becomes the frozen photo.
     */
    private var buttonCaptureActivated = false
    var isShowingDocumentMask = false
    /**
     * True while the mask fades out; detection results are ignored during the fade.
     */
    var isAnimationDisappearing = false
    /**
     * Set on a 200 answer or on back; from then on frames, uploads and alerts are refused.
     */
    private var processFinished = false
    /**
     * Once true, frames are kept instead of analysed, nothing is sent automatically and
     * restartTimer does nothing; nothing in this class sets it back to false.
     */
    private var manualCapture = false
    /**
     * Enables the dismiss button on alerts for wrong-document and missing-data feedback.
     */
    private var dismissButton = false
    private var retryMessageHasBeeShown = false
    /**
     * When true, a back press returns RESULT_OK with a Cancel command result.
     */
    private var onboardingCommands = false

    // Session variables
    private lateinit var documentId: String
    /**
     * Count of 206 answers shown on the progress bar, whose maximum is 3; a 200 answer sets the
     * bar to 3 directly.
     */
    private var progressCount = 0

    /**
     * Reads the session extras, starts the alert timer and keeps the screen on; the camera itself
     * is created later in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capturer)

        // Getting session variables
        this.publisher = this.intent.getParcelableExtra<Parcelable>("publisher")!! as IEventPublisher
        this.dismissButton = this.intent.getBooleanExtra("dismissButton", false)
        this.documentId = this.intent.getStringExtra("documentId")!!
        this.onboardingClient = this.intent.getParcelableExtra<OnboardingClient>("client")!!
        documentConfig = intent.getParcelableExtra("documentConfig")!!
        // valueOf throws for a name that is not a DocumentSide constant.
        documentSide = DocumentSide.valueOf(intent.getStringExtra("documentSide")!!)
        onboardingCommands = intent.getBooleanExtra("onboardingCommands", false)

        // Getting DocumentStageConfig if exists
        val documentStageConfigExtra: DocumentStageConfig? = intent.getParcelableExtra<DocumentStageConfig>("documentStageConfig")
        // A stage config overrides the defaults, including the dismissButton flag read from its
        // own extra just above.
        if (documentStageConfigExtra != null) {
            attempsToShowManualAlert = documentStageConfigExtra.attempsToShowManualAlert
            dismissButton = documentStageConfigExtra.withDismissButton
        }

        documentIssuingCountry =
            if (documentConfig.issuingCountry == "SELECT") {
                documentConfig.selectedIssuingCountry
            } else {
                documentConfig.issuingCountry
            }

        // Camera preview
        preview = findViewById(R.id.cameraPreview)

        // Face detection API init
        faceDetectionProcessor = FaceDetectionProcessor()

        // Text recognition API init
        textRecognitionProcessor = TextRecognitionProcessor()
        // Alert shown when the timer fires
        mRunnable = Runnable { showAlert() }

        // Starting timer
        alertTimer.postDelayed(mRunnable, timeAlertTimer.toLong())

        // Keeps the screen on
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // region AliceCaptureCameraDelegate

    override fun onAliceImageDataCaptured(aliceImageData: AliceImageData) {
    }

    /**
     * Prints to standard output and shows the camera error dialog, whose only button ends the
     * screen as cancelled.
     */
    override fun onCameraError(errorType: AliceCaptureCameraDelegate.CameraError, errorDescription: String) {
        print("onCameraError/$errorDescription/$errorType")
        showCameraError()
    }

    /**
     * The elvis return leaves quietly when the camera has been released; a failed start shows the
     * camera error.
     */
    override fun onInitializedCamera() {
        // Start back camera
        if (!(mAliceCaptureCamera?.start(
                CameraType.BACK_CAMERA
            ) ?: return)) {
            showCameraError()
        } else if (!this::progressBar.isInitialized) {
            // A camera built again on resume keeps the views already shown.
            this.initializeUXExtractionManager()
            // Order matters: initializeUXExtractionManager sets canvasSize and both guides
            // rectangles, which every following step reads, and setImageToSendRect widens the
            // camera rectangle computed there.
            this.initializeUXGuidesView()
            this.initFeedbackTextView()
            this.setInfoText()
            this.showDocumentMask()
            this.setProgressBar()
            this.setImageToSendRect()
            this.setTitleSubtitleAppearance()
        }
    }

    // endregion

    override fun onFrameCaptured(data: ByteArray, camera: Camera, hardwareOrientation: Int) {
        // Check that currently we are not processing a request
        if (processFinished || sendingRequest || photoIsCaptured || showingAlert) {
            // While a request, a frozen photo, an alert or a finished capture is pending, frames
            // are dropped without being stored.
            return
        }
        // Stored before branching so both the manual freeze and a later automatic upload use this
        // frame.
        this.frameData = data
        // In manual mode the first frame after the capture button is frozen and shown; no
        // detection runs on it.
        if (manualCapture && buttonCaptureActivated) {
            buttonCaptureActivated = false
            photoIsCaptured = true
            showCapturedPhotoAnimation()
        } else {
            // FrameMetadata for BitmapUtils conversions
            frameMetadata = FrameMetadata.Builder()
                .setWidth(mAliceCaptureCamera!!.imageResolutionHeight)
                .setHeight(mAliceCaptureCamera!!.imageResolutionWidth)
                .setRotation(getAliceImageRotation(hardwareOrientation))
                .setCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .build()

            // Both processors get the same bytes; each callback calls checkDetectionResult, so a
            // frame can be evaluated twice, once per arriving result.
            faceDetection(data)
            textDetection(data)
        }
    }

    /**
     * Casts the callback result to FaceResult, so a result of another type throws
     * ClassCastException.
     */
    private fun faceDetection(data: ByteArray) {
        faceDetectionProcessor?.process(data, frameMetadata) { processorResult ->
            this.faceResultGlobal = processorResult as FaceResult
            checkDetectionResult()
        }
    }

    /**
     * Same pattern as faceDetection, storing the TextResult for the combined check.
     */
    private fun textDetection(data: ByteArray) {
        textRecognitionProcessor?.process(data, frameMetadata) { processorResult ->
            this.textResultGlobal = processorResult as TextResult
            checkDetectionResult()
        }
    }

    /**
     * Evaluates only after both processors have reported at least once, and not while a photo is
     * frozen or the mask is fading.
     */
    private fun checkDetectionResult() {
        if (this.photoIsCaptured) {
            return
        }
        if (this.isAnimationDisappearing) {
            return
        }
        if (this.faceResultGlobal != null && this.textResultGlobal != null) {
            var resultEvaluateDocument: UXRectGuidesReference? = null
            // Evaluate Document
            if (documentSide == DocumentSide.FRONT) {
                // The front side is judged by evaluateFrontDocument from both stored results.
                mUXGuidesManager?.let {
                    resultEvaluateDocument = it.evaluateFrontDocument(
                        this.faceResultGlobal,
                        this.textResultGlobal
                    )
                }

                // The !! throws if the guides manager does not exist yet, so evaluation relies on
                // onInitializedCamera having finished setup.
                when (resultEvaluateDocument!!) {
                    // everything OK
                    UXRectGuidesReference.UX_RECT_OK -> {
                        // Send image
                        managerUserFeedback.resetWrongSideCount()
                        if (!manualCapture) {
                            sendDocument()
                        }
                    }
                    // Text detected without a face
                    UXRectGuidesReference.UX_TEXT_WITHOUT_FACE -> {
                        // update feedback counter
                        this.managerUserFeedback.updateCounter(215)
                        // show detection
                        updatedMaskColor(false)
                    }
                    else -> {
                        // Any other verdict turns the mask to its wrong colour without counting
                        // feedback.
                        updatedMaskColor(false)
                    }
                }
            } else {
                mUXGuidesManager?.let {
                    resultEvaluateDocument = it.evaluateBackDocument(
                        this.faceResultGlobal,
                        this.textResultGlobal
                    )
                }
                // The back side uses evaluateBackDocument with the same stored results and the
                // same !! precondition.
                when (resultEvaluateDocument!!) {
                    // everything OK
                    UXRectGuidesReference.UX_RECT_OK -> {
                        // Send image
                        if (!manualCapture) {
                            sendDocument()
                        }
                    }
                    // Face detected on the back side
                    UXRectGuidesReference.UX_FACE_DETECTED -> {
                        // update feedback counter
                        this.managerUserFeedback.updateCounter(215)
                        // show detection
                        updatedMaskColor(false)
                    }
                    else -> {
                        updatedMaskColor(false)
                    }
                }
            }
        }
    }

    // region Document upload

    private fun sendDocument() {
        // Guards against overlapping uploads; an alert or finished capture also blocks sending.
        if (sendingRequest || processFinished || showingAlert) return
        // Set before the asynchronous call so frames arriving meanwhile stop at the guard above.
        sendingRequest = true
        if (!this::frameData.isInitialized) {
            showCameraError()
            return
        }
        // Crops the stored frame to imageToSendRect, using the last frameMetadata for the
        // conversion.
        croppedFrameData = BitmapUtils.getCroppedBitmap(frameData, frameMetadata, imageToSendRect)
        // manualCapture is passed along, so the server can tell a manual photo from an automatic
        // one.
        onboardingClient.addDocument(croppedFrameData, documentSide, documentId, manualCapture) { response ->
            sendingRequest = false
            when (response) {
                is OnboardingClient.Response.Success -> {
                    Log.i("Onboarding: ", response.message.statusCode.toString())
                    // Only 200, 206 and 211 to 214 change the screen; other success codes leave it
                    // as it was.
                    when (response.message.statusCode) {
                        200 -> {
                            // Document detected
                            processFinished = true
                            // Fills the bar to its maximum of 3 whatever progressCount was.
                            progressBar.progress = 3
                            updatedMaskColor(true)
                            // In manual mode the mask was already scheduled to fade by
                            // setManualCapture.
                            if (!manualCapture) { // remove after timer
                                removeDocumentMask()
                            }
                            // setCheckAnimation runs this handler 1500 ms after the check image
                            // appears.
                            setCheckAnimation(SendDocumentAction(this, response))
                        }
                        206 -> {
                            // Side partially accepted, one more step in the progress bar
                            updatedMaskColor(true)
                            // Counters are reset first so only this 206 is counted afterwards.
                            managerUserFeedback.resetCounters()
                            managerUserFeedback.updateCounter(response.message.statusCode)
                            removeDocumentMask()
                            // First 206 moves the bar to 1, a second one to 2.
                            progressCount++
                            progressBar.progress = progressCount
                            // Gives the next capture a full 12 seconds before an alert.
                            restartTimer()
                        }
                        // These codes are counted, and the alert is raised at once when the
                        // feedback manager says the threshold is met instead of waiting for the
                        // timer.
                        211, 212, 213, 214 -> {
                            updatedMaskColor(false)
                            managerUserFeedback.updateCounter(response.message.statusCode)
                            if (managerUserFeedback.isNeccesaryToShowAlert()) showAlert()
                        }
                        else -> {}
                    }
                }
                is OnboardingClient.Response.Failure -> {
                    sendingRequest = false
                    when (response.error) {
                        is OnboardingError.InvalidUserToken -> {
                            // An invalid token ends the screen with ONBOARDING_ERROR and the error
                            // in the result intent.
                            val intent = Intent().apply {
                                this.putExtra("onboardingError", OnboardingError.InvalidUserToken())
                            }
                            this.setResult(ONBOARDING_ERROR, intent)
                            finish()
                        }
                        is OnboardingError.ConnectionError -> {
                            // Connection errors only produce a dialog when the feedback manager's
                            // count check allows it; its retry button just closes it, so scanning
                            // continues.
                            managerUserFeedback.connexionErrorCount += 1
                            if (managerUserFeedback.isNeccesaryShowConnexionErrorAlertView()) {
                                val tittle =
                                    this.getString(R.string.onboarding_error_title_connection)
                                val subtittle =
                                    this.getString(R.string.onboarding_error_subtitle_connection)
                                this.showCustomAlertDialog(tittle, subtittle)
                            }
                        }
                        else -> {
                            // Any other error is counted separately and can raise the technical
                            // error dialog.
                            managerUserFeedback.unknownServerErrorCount += 1
                            if (managerUserFeedback.isNeccesaryShowServerErrorAlertView()) {
                                val tittle =
                                    this.getString(R.string.onboarding_error_title_technical)
                                val subtittle =
                                    this.getString(R.string.onboarding_error_subtitle_technical)
                                this.showCustomAlertDialog(tittle, subtittle)
                            }
                        }
                    }
                }
            }
            // A manual photo that was not accepted gets its send and retry buttons back, and back
            // works again.
            if (sendingManualRequest && !processFinished) {
                sendingManualRequest = false
                sendButton.visibility = View.VISIBLE
                retryButton.visibility = View.VISIBLE
            }
        }
    }

    // endregion

    // region UI (Rect Frames ...)

    private fun setImageToSendRect() {
        // Widens the camera guides rectangle by 3% of the image width on each side; with width 720
        // the offset is 21, so left 100 becomes 79 and right 710 becomes 731, capped at 720.
        val offset = (0.03 * mAliceCaptureCamera!!.imageResolutionWidth).toInt()
        val left = max(0, this.documentGuidesCameraRect.left - offset)
        val top = this.documentGuidesCameraRect.top - offset
        val right = min(mAliceCaptureCamera!!.imageResolutionWidth, this.documentGuidesCameraRect.right + offset)
        val bottom = this.documentGuidesCameraRect.bottom + offset
        this.imageToSendRect = Rect(left, top, right, bottom)
    }

    /**
     * The bar is as wide as the display guides and 1% of the canvas width tall; with canvas width
     * 1080 and guides 100..980 it is 880 by 10 and its x is 540 - 440 = 100.
     */
    private fun setProgressBar() {
        val width: Int = this.documentGuidesDisplayRect.right - this.documentGuidesDisplayRect.left
        val height = (0.01 * this.canvasSize.width).toInt()
        this.progressBar =
            ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply {
                // Three steps match the progress counts used by sendDocument.
                max = 3
                val progressDrawable = progressDrawable as LayerDrawable
                try {
                    // Layer 0 is tinted white; the green layer is the third one in a three-layer
                    // drawable and otherwise the second.
                    progressDrawable.getDrawable(0)
                        .setColorFilter(
                            ContextCompat.getColor(
                                this@DocumentCapturerActivity,
                                R.color.onboardingColorWhite
                            ),
                            PorterDuff.Mode.SRC_IN
                        )
                    (if (progressDrawable.numberOfLayers == 3) {
                        progressDrawable.getDrawable(2)
                    } else {
                        progressDrawable.getDrawable(1)
                    }).setColorFilter(
                        ContextCompat.getColor(
                            this@DocumentCapturerActivity,
                            R.color.onboardingColorGreen
                        ),
                        PorterDuff.Mode.SRC_IN
                    )
                } catch (e: IndexOutOfBoundsException) {
                    // do nothing
                } catch (e: Exception) {
                    // do nothing
                }
            }
        // Centred horizontally and placed below the guides with a gap of 3% of the canvas height.
        progressBar.x = (this.canvasSize.width / 2 - width / 2).toFloat()
        progressBar.y =
            (this.documentGuidesDisplayRect.bottom + 0.03 * this.canvasSize.height).toFloat()
        progressBar.visibility = View.VISIBLE

        // Set view
        this.addContentView(progressBar, ViewGroup.LayoutParams(width, height))
        progressBar.bringToFront()
    }

    /**
     * Blocks frames and uploads with sendingRequest until the server answers; on success the bar
     * returns to 0 and the mask shows wrong, on failure the bar is left as is.
     */
    private fun clearProgressBar() {
        this.sendingRequest = true
        onboardingClient.clearDocument(documentId, documentSide) { response ->
            sendingRequest = false
            when (response) {
                is OnboardingClient.Response.Success -> {
                    progressCount = 0
                    progressBar.progress = progressCount
                    updatedMaskColor(false)
                }
                is OnboardingClient.Response.Failure -> {}
            }
        }
    }

    private fun setCheckAnimation(completionHandler: () -> Unit) {
        // The check image is half the canvas width and centred at 43% of the height. The
        // ScaleAnimation pivot is the image's own centre.
        val checkSize = (0.5 * canvasSize.width).toInt()
        imageViewCheckAnimation = ImageView(this)
        imageViewCheckAnimation.setImageDrawable(getDrawable(R.drawable.check))
        imageViewCheckAnimation.x = ((canvasSize.width / 2) - (checkSize / 2)).toFloat()
        imageViewCheckAnimation.y =
            ((canvasSize.height * 0.43) - (checkSize / 2)).toFloat()
        imageViewCheckAnimation.visibility = View.VISIBLE
        this.addContentView(imageViewCheckAnimation, ViewGroup.LayoutParams(checkSize, checkSize))

        // The completion runs 1500 ms after posting, 500 ms after the 1000 ms scale animation
        // ends.
        Handler().postDelayed({ completionHandler() }, 1500)

        val animation = ScaleAnimation(
            0f,
            1f,
            0f,
            1f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        animation.duration = 1000

        imageViewCheckAnimation.startAnimation(animation)
    }

    private fun setTitleSubtitleAppearance() {
        // Below API 23 the context-taking setTextAppearance overload is used; from API 23 the
        // single-argument one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById<TextView>(R.id.capture_title).setTextAppearance(
                this,
                R.style.documentCaptureViewTitleTextAppearance
            )
            findViewById<TextView>(R.id.capture_subtitle).setTextAppearance(
                this,
                R.style.documentCaptureViewSubtitleTextAppearance
            )
            findViewById<TextView>(R.id.tv_capture_country).setTextAppearance(
                this,
                R.style.documentCaptureViewSubtitleTextAppearance
            )
        } else {
            findViewById<TextView>(R.id.capture_title)
                .setTextAppearance(R.style.documentCaptureViewTitleTextAppearance)
            findViewById<TextView>(R.id.capture_subtitle)
                .setTextAppearance(R.style.documentCaptureViewSubtitleTextAppearance)
            findViewById<TextView>(R.id.tv_capture_country)
                .setTextAppearance(R.style.documentCaptureViewSubtitleTextAppearance)
        }
    }

    // endregion

    // region editing imageView

    private fun showDocumentMask() {
        // Adds nothing while a mask is shown, a request is pending or the capture is finished.
        if (isShowingDocumentMask || sendingRequest || processFinished) return

        updatedMaskColor(false)

        // Any earlier overlay is detached before a new one is created.
        imageViewDocumentMask?.let { document ->
            (document.parent as ViewManager).removeView(imageViewDocumentMask)
            imageViewDocumentMask = null
        }

        // Flags are set before the view is added so a concurrent call returns at the guard.
        isShowingDocumentMask = true

        isAnimationDisappearing = false

        this.imageViewDocumentMask = ImageView(this)

        // The template follows both the side and the document type.
        if (documentSide == DocumentSide.FRONT) {
            imageViewDocumentMask?.setImageResource(getFrontDocumentTemplate(documentConfig.type))
        } else {
            if (documentSide == DocumentSide.BACK) {
                imageViewDocumentMask?.setImageResource(getBackDocumentTemplate(documentConfig.type))
            }
        }
        // Alpha 180 of 255 keeps the preview visible through the template.
        imageViewDocumentMask?.imageAlpha = 180
        // Placed and sized exactly over the display guides rectangle.
        imageViewDocumentMask?.x = documentGuidesDisplayRect.left.toFloat()
        imageViewDocumentMask?.y = documentGuidesDisplayRect.top.toFloat()
        imageViewDocumentMask?.visibility = View.VISIBLE

        this.addContentView(
            imageViewDocumentMask,
            ViewGroup.LayoutParams(
                documentGuidesDisplayRect.right - documentGuidesDisplayRect.left,
                documentGuidesDisplayRect.bottom - documentGuidesDisplayRect.top
            )
        )
    }

    /**
     * The when covers every DocumentType, so adding a type requires a template here.
     */
    @DrawableRes
    private fun getFrontDocumentTemplate(documentType: DocumentType): Int {
        return when (documentType) {
            DocumentType.PASSPORT -> R.drawable.onboarding_passport_template_no_frame
            DocumentType.DRIVERLICENSE -> R.drawable.onboarding_front_driver_license_no_frame
            DocumentType.IDCARD -> R.drawable.onboarding_front_id_template_no_frame
            DocumentType.RESIDENCEPERMIT -> R.drawable.onboarding_front_resident_permit_template_no_frame
        }
    }

    @DrawableRes
    private fun getBackDocumentTemplate(documentType: DocumentType): Int {
        return when (documentType) {
            // Passports use the same template for both sides.
            DocumentType.PASSPORT -> R.drawable.onboarding_passport_template_no_frame
            DocumentType.DRIVERLICENSE -> R.drawable.onboarding_back_driver_license_no_frame
            DocumentType.IDCARD -> R.drawable.onboarding_back_id_template_no_frame
            DocumentType.RESIDENCEPERMIT -> R.drawable.onboarding_back_resident_permit_template_no_frame
        }
    }

    /**
     * Does nothing when no mask is shown or an alert is open; the default 200 ms delay lets the
     * result colour show briefly before the fade.
     */
    private fun removeDocumentMask(startOffset: Long = 200L) {
        if (!isShowingDocumentMask || showingAlert) return
        runOnUiThread {
            // Fade the mask out after the given offset and drop it once hidden
            isAnimationDisappearing = true
            val fadeOut = AlphaAnimation(1f, 0f)
            fadeOut.startOffset = startOffset
            fadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}

                override fun onAnimationRepeat(animation: Animation?) {}

                override fun onAnimationEnd(animation: Animation?) {
                    // Removing the view and clearing both flags lets showDocumentMask add a new
                    // overlay later.
                    imageViewDocumentMask?.let { mask ->
                        (mask.parent as? ViewManager)?.removeView(mask)
                    }
                    imageViewDocumentMask = null
                    isShowingDocumentMask = false
                    isAnimationDisappearing = false
                }
            })
            imageViewDocumentMask?.startAnimation(fadeOut)
        }
    }

    // endregion

    // region manual capture

    private fun setManualCapture() {
        // Stops the alert timer and hides the automatic-mode views; each call adds a new capture
        // button, and the mask fades out after 2 seconds.
        this.manualCapture = true
        this.stopTimer()
        this.textViewFeedback?.visibility = View.INVISIBLE
        this.poweredByAliceImageView = findViewById(R.id.iv_alice_powered)
        this.poweredByAliceImageView.visibility = View.INVISIBLE
        this.progressBar.visibility = View.INVISIBLE
        this.removeDocumentMask(2000L)
        this.setManualCaptureButton()
    }

    private fun setManualCaptureButton() {
        this.captureButton = Button(this)
        this.captureButton.visibility = View.VISIBLE
        // A square button 18% of the canvas width; with width 1080 it is 194 px and x is 540 - 97
        // = 443.
        val width = (this.canvasSize.width * 0.18).toInt()
        val height = (this.canvasSize.width * 0.18).toInt()
        this.captureButton.background = this.getDrawable(R.drawable.camera_button)
        this.captureButton.x = (this.canvasSize.width * 0.5 - width / 2).toFloat()
        this.captureButton.y =
            (this.canvasSize.height * 0.8 - height / 2).toFloat()
        this.addContentView(this.captureButton, ViewGroup.LayoutParams(width, height))
        this.captureButton.setOnClickListener {
            this.buttonCaptureActivated = true
            this.buttonCaptureAction()
        }
    }

    /**
     * The capture flag set by the click makes the next frame the frozen photo; the send and retry
     * buttons appear 100 ms later.
     */
    private fun buttonCaptureAction() {
        updatedMaskColor(false)
        this.captureButton.visibility = View.INVISIBLE
        Handler().postDelayed({
            setManualRetryAndSendButton()
        }, 100)
    }

    /**
     * Converts the frozen frame and sizes the view to the camera view width, with height equal to
     * width times the video aspect ratio, centred.
     */
    private fun showCapturedPhotoAnimation() {
        val originalImage = BitmapUtils.getBitmap(frameData, frameMetadata)
        capturedImageView = ImageView(this)
        capturedImageView.setImageBitmap(originalImage)
        capturedImageView.visibility = View.VISIBLE
        val params = FrameLayout.LayoutParams(
            mAliceCaptureCamera!!.mFrameLayoutCameraView!!.width,
            (mAliceCaptureCamera!!.videoAspectRatio * mAliceCaptureCamera!!.mFrameLayoutCameraView!!.width).toInt(),
            Gravity.CENTER
        )
        // Show the captured frame over the camera preview
        ShowCapturedPhotoAnimationTask(this, params).run()
    }

    /**
     * Creates new buttons half the canvas width and 13% of it tall; with a 1080 by 1920 canvas
     * they are 540 by 140, retry at y 1370 and send at y 1523.6.
     */
    private fun setManualRetryAndSendButton() {
        val buttonWidth = (this.canvasSize.width * 0.5).toInt()
        val buttonHeight = (this.canvasSize.width * 0.13).toInt()
        sendButton = Button(this)
        retryButton = Button(this)
        sendButton.background = getDrawable(R.drawable.round_shape_trigger_button)
        retryButton.background = getDrawable(R.color.documentCaptureViewRetryButtonBackgroundColor)
        sendButton.setTextAppearance(this, R.style.documentCaptureViewSendButtonTextAppearance)
        sendButton.x =
            (this.canvasSize.width * 0.5 - buttonWidth / 2).toFloat()
        sendButton.y =
            (this.canvasSize.height * 0.83 - buttonHeight / 2).toFloat()
        retryButton.x =
            (this.canvasSize.width * 0.5 - buttonWidth / 2).toFloat()
        retryButton.y =
            (this.canvasSize.height * 0.75 - buttonHeight / 2).toFloat()
        retryButton.setTextAppearance(this, R.style.documentCaptureViewRetryButtonTextAppearance)

        sendButton.text = this.getString(R.string.onboarding_doc_capturer_send_photo)
        retryButton.text = this.getString(R.string.onboarding_doc_capturer_retry_photo)

        sendButton.setOnClickListener { sendButtonAction() }
        retryButton.setOnClickListener { retryButtonAction() }
        this.addContentView(this.sendButton, ViewGroup.LayoutParams(buttonWidth, buttonHeight))
        this.addContentView(this.retryButton, ViewGroup.LayoutParams(buttonWidth, buttonHeight))
        this.sendButton.bringToFront()
        this.retryButton.bringToFront()
    }

    /**
     * Unfreezes frame handling, removes the frozen image and re-enters manual setup, which adds a
     * fresh capture button.
     */
    private fun retryButtonAction() {
        photoIsCaptured = false
        sendButton.visibility = View.INVISIBLE
        retryButton.visibility = View.INVISIBLE
        if (this::capturedImageView.isInitialized) {
            this.preview?.removeView(capturedImageView)
        }
        this.setManualCapture()
    }

    /**
     * The upload uses the frozen frame; the buttons stay hidden until the answer comes back.
     */
    private fun sendButtonAction() {
        sendDocument()
        // Once set, back presses are ignored until the server has answered.
        sendingManualRequest = true
        sendButton.visibility = View.INVISIBLE
        retryButton.visibility = View.INVISIBLE
    }

    // endregion

    // region Alert dialog

    private fun showAlert() {
        // No alert while finished, already showing one or waiting for a request.
        if (processFinished || showingAlert || sendingRequest) return

        val feedbackType =
            managerUserFeedback.getFeedbackToShow(documentConfig.type, documentSide, documentIssuingCountry)

        // With exactly one progress step counted and a wrong-document verdict, a non-passport side
        // is cleared on the server and the bar reset.
        if (progressCount == 1 && feedbackType == FeedbackType.WRONG_DOC)
            if (documentConfig.type != DocumentType.PASSPORT) {
                this.clearProgressBar()
            }

        // The timer is stopped while the dialog is open; its retry button restarts it.
        this.stopTimer()
        showingAlert = true
        showCaptureAlert(feedbackType, documentIssuingCountry)
        retryMessageHasBeeShown = true
    }

    /**
     * Builds the feedback dialog; retry is always present, manual and dismiss buttons only when
     * their conditions hold.
     */
    private fun showCaptureAlert(feedbackType: FeedbackType, issuingCountry: String) {

        if (this.isFinishing) return
        // Offer manual capture after enough alerts, unless disabled with 0
        numberTimesAlertHasBeenDisplayed++
        if (numberTimesAlertHasBeenDisplayed >= attempsToShowManualAlert && attempsToShowManualAlert != 0) {
            showManualOption = true
        }

        val alertDialog = CustomAlertDialog(this)
        val titleMessagePair = managerUserFeedback.getMessageToShow(
            documentConfig.type,
            documentSide,
            issuingCountry,
            feedbackType
        )
        alertDialog.setTittle(titleMessagePair.first)
        alertDialog.setMessage(titleMessagePair.second)

        if (showManualOption) {
            alertDialog.setNegativeButton(
                this.getString(R.string.onboarding_doc_capturer_manual),
                manualCaptureDialogPositiveAction
            )
        }

        // Dismiss appears only when enabled and for the three feedback types listed.
        if (this.dismissButton && (feedbackType == FeedbackType.WRONG_DOC || feedbackType == FeedbackType.MISSING_MRZ || feedbackType == FeedbackType.WRONG_DOC_MISSING_FACE)) {
            alertDialog.setNeutralButton(
                this.getString(R.string.onboarding_doc_capturer_dismiss),
                dismissButtonDialogPositiveAction
            )
        }

        // Retry
        alertDialog.setPositiveButton(
            this.getString(R.string.onboarding_doc_capturer_retry),
            retryDialogPositiveAction
        )
        alertDialog.show()
    }

    /**
     * Retry only closes this dialog; cancel ends the screen with RESULT_CANCELED.
     */
    private fun showCustomAlertDialog(tittle: String, subtittle: String) {
        if (this.isFinishing) return
        val alertDialog = CustomAlertDialog(this)
        alertDialog.setTittle(tittle)
        alertDialog.setMessage(subtittle)
        // Retry
        alertDialog.setPositiveButton(
            this.getString(R.string.onboarding_doc_capturer_retry),
            customAlertDialogPositiveAction
        )
        // Cancel
        alertDialog.setNegativeButton(
            this.getString(R.string.onboarding_ios_native_cancel),
            customAlertDialogNegativeAction
        )
        alertDialog.show()
    }

    /**
     * showDocumentMask returns early while the mask is still shown, so it only adds one after the
     * earlier mask is gone.
     */
    private val manualCaptureDialogPositiveAction: () -> Unit = {
        this.manualCapture = true
        this.showingAlert = false
        setManualCapture()
        showDocumentMask()
    }

    /**
     * Returns DISMISS_BUTTON_CODE without an intent.
     */
    private val dismissButtonDialogPositiveAction: () -> Unit = {
        // set dismiss result
        this.setResult(DISMISS_BUTTON_CODE)
        // finish the activity
        this.finish()
    }

    /**
     * Restarts the timer, resets feedback counters and clears showingAlert so frames are analysed
     * again, then shows the mask if it was gone.
     */
    private val retryDialogPositiveAction: () -> Unit = {
        this.restartTimer()
        managerUserFeedback.resetCounters()
        showingAlert = false
        showDocumentMask()
    }

    /**
     * These dialogs never set showingAlert, so closing needs no state change.
     */
    private val customAlertDialogPositiveAction: () -> Unit = {}

    private val customAlertDialogNegativeAction: () -> Unit = {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * Wraps a client response in the matching OnboardingCommandResult extra.
     */
    internal fun createIntentResponse(response: OnboardingClient.Response): Intent =
        Intent().apply {
            putExtra(
                "onboardingCommandResult",
                when (response) {
                    is OnboardingClient.Response.Success -> OnboardingCommandResult.Success(
                        response.message
                    )
                    is OnboardingClient.Response.Failure -> OnboardingCommandResult.Failure(
                        response.error
                    )
                }
            )
        }

    // endregion

    // region Timer

    private fun updatedMaskColor(idDocumentDectected: Boolean) {
        // Does nothing until the mask view has been created.
        if (idDocumentDectected) {
            mUXDocumentMaskView?.setFaceMaskRight()
        } else {
            mUXDocumentMaskView?.setFaceMaskWrong()
        }
    }

    /**
     * Only in automatic mode; any pending callback is removed first so only one alert is ever
     * scheduled.
     */
    private fun restartTimer() {
        if (!manualCapture) {
            this.stopTimer()
            alertTimer.postDelayed(mRunnable, timeAlertTimer.toLong())
        }
    }

    private fun stopTimer() {
        alertTimer.removeCallbacks(mRunnable)
    }

    // endregion
    override fun onResume() {
        // A camera created here reports back through onInitializedCamera, which skips the view
        // setup when it already ran.
        super.onResume()
        if (mAliceCaptureCamera == null) {
            mAliceCaptureCamera =
                AliceCaptureCamera(
                    this,
                    findViewById<FrameLayout>(R.id.cameraPreview),
                    this,
                    null
                )
        }
    }

    // Lifecycle

    override fun onStop() {
        super.onStop()
        // After onPause the camera is already null, so this mostly stops the alert timer, which
        // onRestart starts again.
        runOnUiThread { mAliceCaptureCamera?.finish() }
        this.stopTimer()
    }

    /**
     * finish runs at once on the main thread, then the reference is dropped so onResume or
     * onRestart builds a new camera.
     */
    override fun onPause() {
        super.onPause()
        runOnUiThread { mAliceCaptureCamera?.finish() }
        mAliceCaptureCamera = null
    }

    /**
     * Restarts the alert timer stopped in onStop; onResume that follows sees the camera already
     * created here.
     */
    override fun onRestart() {
        super.onRestart()
        this.restartTimer()
        if (mAliceCaptureCamera == null) {
            mAliceCaptureCamera =
                AliceCaptureCamera(
                    this,
                    findViewById<FrameLayout>(R.id.cameraPreview),
                    this,
                    null
                )
        }
    }

    // region Custom AlertDialog

    private fun showCameraError() {
        // Skipped while finishing; the only button ends the screen as cancelled.
        if (this.isFinishing) return
        val alertDialog = CustomAlertDialog(this)
        alertDialog.setTittle(this.getString(R.string.onboarding_error_title_camera))
        alertDialog.setMessage(this.getString(R.string.onboarding_error_subtitle_camera))
        // Cancel
        alertDialog.setNegativeButton(
            this.getString(R.string.onboarding_ios_native_cancel)
        ) {
            this.setResult(RESULT_CANCELED)
            finish()
        }
        alertDialog.show()
    }

    /**
     * Back is ignored while a manual send waits for its answer. Otherwise frame handling stops.
     * Without onboardingCommands no result is set, so the caller gets RESULT_CANCELED.
     */
    override fun onBackPressed() {
        // while a manual request is being sent the user cannot leave
        if (this.sendingManualRequest) {
            return
        } else {
            // Stops frame handling and alerts while the screen closes.
            processFinished = true
            if(onboardingCommands) {
                setResult(
                    RESULT_OK,
                    Intent().apply {
                        putExtra("onboardingCommandResult", OnboardingCommandResult.Cancel())
                    }
                )
            }
            finish()
        }
    }

    /**
     * Builds the mask view and maps its guides from screen to camera coordinates; e.g. canvas 1440
     * by 3040 and image 720 by 1280 give scale 0.5 and height offset (1280 - 1520) / 2 = -120, so
     * top 800 becomes 280 and left 120 becomes 60.
     */
    private fun initializeUXExtractionManager() {
        mUXDocumentMaskView =
            UXDocumentMaskView(this, documentConfig.type, documentIssuingCountry).apply {
                setBackgroundMaskColor(
                    Color.argb(
                        180,
                        255,
                        255,
                        255
                    )
                )
            }

        // Set guides rect
        this.canvasSize = mUXDocumentMaskView!!.mUXDocumentView.canvasSize!!
        this.documentGuidesDisplayRect =
            mUXDocumentMaskView!!.mUXDocumentView.guidesRect!!
        this.documentGuidesCameraRect =
            Rect(
                this.documentGuidesDisplayRect.left,
                this.documentGuidesDisplayRect.top,
                this.documentGuidesDisplayRect.right,
                this.documentGuidesDisplayRect.bottom
            )
        // Ratio of camera image width to canvas width; the same factor scales both axes.
        val scale: Float =
            mAliceCaptureCamera!!.imageResolutionWidth / this.canvasSize.width.toFloat()

        // height offset
        if (scale != 1f || this.canvasSize.height != mAliceCaptureCamera!!.imageResolutionHeight) {
            val heightOffset =
                (mAliceCaptureCamera!!.imageResolutionHeight - this.canvasSize.height * scale) / 2
            this.documentGuidesCameraRect.top =
                (this.documentGuidesDisplayRect.top * scale).toInt() + heightOffset.toInt()
            this.documentGuidesCameraRect.bottom =
                (this.documentGuidesDisplayRect.bottom * scale).toInt() + heightOffset.toInt()
        }

        // Width correction
        if (mAliceCaptureCamera!!.imageResolutionWidth != this.canvasSize.width) {
            this.documentGuidesCameraRect.left = (this.documentGuidesDisplayRect.left * scale).toInt()
            this.documentGuidesCameraRect.right = (this.documentGuidesDisplayRect.right * scale).toInt()
        }
    }

    /**
     * The manager judges results against the camera rectangle, and the guides view gets the camera
     * resolution.
     */
    private fun initializeUXGuidesView() {
        this.mUXGuidesManager = UXGuidesManager(
            this.documentGuidesCameraRect,
            this,
            documentConfig.type,
            this.documentIssuingCountry
        )
        this.mUXGuidesView = UXGuidesView(
            UXSize(
                mAliceCaptureCamera!!.imageResolutionWidth,
                mAliceCaptureCamera!!.imageResolutionHeight
            ),
            this
        )
    }

    override fun onDestroy() {
        // Releases the guides manager, which may hold resources beyond the activity.
        super.onDestroy()
        this.mUXGuidesManager?.releaseUXGuidesManager()
    }

    // endregion

    // region Animation Feedback TextView

    private fun initFeedbackTextView() {
        // Title and subtitle follow the document type and side; the country line is empty for
        // "AUTO" and otherwise shows a flag and the translated name.
        captureTitle = this.findViewById(R.id.capture_title)
        captureDescription = this.findViewById(R.id.capture_subtitle)
        captureTitle.text = InternationalizationUtils.documentTypeToAndroidString(this, documentConfig.type)
        captureDescription.text = InternationalizationUtils.documentSideToAndroidString(this, documentSide, documentConfig.type)
        captureCountry = this.findViewById(R.id.tv_capture_country)
        captureCountry.bringToFront()
        if (documentIssuingCountry == "AUTO") {
            captureCountry.text = ""
        } else {
            captureCountry.text =
                InternationalizationUtils.toFlagEmoji(documentIssuingCountry) + "   " + InternationalizationUtils.translateCountryName(
                    documentIssuingCountry,
                    this
                )
        }
    }

    /**
     * Passports get a fixed text; other types get a formatted text with lowercased side, type and
     * country name.
     */
    private fun setInfoText() {
        val aliceString: String? = if (documentConfig.type == DocumentType.PASSPORT) {
            getString(R.string.onboarding_doc_capturer_info_text_passport)
        } else {
            val country = InternationalizationUtils.translateCountryName(documentIssuingCountry, this)
            val infoText = R.string.onboarding_doc_capturer_info_text
            val side = InternationalizationUtils.documentSideToAndroidString(this, documentSide, documentConfig.type).lowercase()
            val type = InternationalizationUtils.documentTypeToAndroidString(this, documentConfig.type).lowercase()
            getString(infoText, side, type, country)
        }

        // The box is 60% of the canvas width and 20% of its height, centred at 75% of the height,
        // with up to 5 lines.
        val feedbackWidth = (0.6 * canvasSize.width).toInt()
        val feedbackHeight = (0.2 * canvasSize.height).toInt()
        textViewFeedback = TextView(this).apply {
            gravity = Gravity.CENTER
            x = (canvasSize.width / 2 - feedbackWidth / 2).toFloat()
            y = ((canvasSize.height * 0.75) - (feedbackHeight / 2)).toFloat()
            text = aliceString
            maxLines = 5
            visibility = View.VISIBLE
            setTextAppearance(this@DocumentCapturerActivity, R.style.documentCaptureViewInfoTextAppearance)
        }

        val params = ViewGroup.LayoutParams(feedbackWidth, feedbackHeight)
        this.addContentView(textViewFeedback, params)
    }

    // endregion

    fun publishEvent(event: Event) {
        // Events are dropped quietly when the publisher was never set.
        if (this::publisher.isInitialized) {
            this.publisher.publish(event)
        }
    }
}
