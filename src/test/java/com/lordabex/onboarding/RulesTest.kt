/*
 * Checks the rules beneath the capture screens without running those screens. These are how
 * ManagerUserFeedback counts server codes into alerts and messages, country names, flags and side
 * names, and the text of errors and enums. They also include the face and document guides of
 * UXGuidesManager, frame rotation and cropping in BitmapUtils, recovery after a failed face
 * detection, the mask views, and the tap-to-focus mapping. Each check feeds fixed rectangles,
 * codes or sensor values and compares the verdict, so the numbers in these tests are the
 * boundaries the rules are held to.
 */
package com.lordabex.onboarding

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.hardware.Camera
import android.os.Looper
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import com.lordabex.onboarding.camera.AliceCameraUtils
import com.lordabex.onboarding.camera.CameraType
import com.lordabex.onboarding.facedetection.FaceDetectionProcessor
import com.lordabex.onboarding.ux.UXFaceMaskView
import com.lordabex.onboarding.ux.UXMaskView
import org.junit.Assert.fail
import org.robolectric.shadows.ShadowCamera
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import org.robolectric.RuntimeEnvironment
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.auth.AuthenticationError
import com.lordabex.onboarding.config.TypeSelfieProcess
import com.lordabex.onboarding.config.stringToTypeSelfieProcess
import com.lordabex.onboarding.facedetection.FaceResult
import com.lordabex.onboarding.facedetection.ProcessorResult
import com.lordabex.onboarding.facedetection.TextResult
import com.lordabex.onboarding.textrecognition.TextRecognitionProcessor
import com.lordabex.onboarding.utils.BitmapUtils
import com.lordabex.onboarding.utils.FeedbackType
import com.lordabex.onboarding.utils.FrameMetadata
import com.lordabex.onboarding.utils.InternationalizationUtils
import com.lordabex.onboarding.utils.ManagerUserFeedback
import com.lordabex.onboarding.utils.getAliceImageRotation
import com.lordabex.onboarding.ux.UXGuidesManager
import com.lordabex.onboarding.ux.UXRectGuidesReference
import com.lordabex.onboarding.ux.UXSize
import java.util.Locale
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import com.tallelia.TransformationTools

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun feedbackCountersChooseWhenToAlertAndWhatToSay() {
        val feedback = ManagerUserFeedback(context)
        // With no codes counted yet, the feedback falls back to TIMEOUT.
        assertEquals(FeedbackType.TIMEOUT, feedback.getFeedbackToShow(DocumentType.IDCARD, DocumentSide.FRONT, "ESP"))
        // Three 211 and one 215 are not enough for an alert; a single 212 after them is, and the
        // message then is MISSING_MRZ.
        repeat(3) { feedback.updateCounter(211) }
        feedback.updateCounter(215)
        assertFalse(feedback.isNeccesaryToShowAlert())
        feedback.updateCounter(212)
        assertTrue(feedback.isNeccesaryToShowAlert())
        assertEquals(FeedbackType.MISSING_MRZ, feedback.getFeedbackToShow(DocumentType.IDCARD, DocumentSide.FRONT, "ESP"))

        feedback.resetCounters()
        // resetCounters clears the alert state as well as the counts.
        assertFalse(feedback.isNeccesaryToShowAlert())
        feedback.updateCounter(214)
        feedback.updateCounter(212)
        // With one 214 and one 212 counted, POOR_QUALITY wins.
        assertEquals(FeedbackType.POOR_QUALITY, feedback.getFeedbackToShow(DocumentType.IDCARD, DocumentSide.FRONT, "ESP"))

        feedback.resetCounters()
        repeat(8) { feedback.updateCounter(215) }
        // Eight 215 read as WRONG_SIDE for an id card.
        assertEquals(FeedbackType.WRONG_SIDE, feedback.getFeedbackToShow(DocumentType.IDCARD, DocumentSide.FRONT, "ESP"))
        repeat(4) { feedback.updateCounter(215) }
        // At twelve 215, a residence permit front reads as WRONG_DOC_MISSING_FACE.
        assertEquals(FeedbackType.WRONG_DOC_MISSING_FACE, feedback.getFeedbackToShow(DocumentType.RESIDENCEPERMIT, DocumentSide.FRONT, "ESP"))
        repeat(2) { feedback.updateCounter(206) }
        // Two 206 on top of the twelve 215 turn the id card verdict into POOR_QUALITY.
        assertEquals(FeedbackType.POOR_QUALITY, feedback.getFeedbackToShow(DocumentType.IDCARD, DocumentSide.FRONT, "ESP"))

        feedback.connexionErrorCount = 2
        // The connection alert needs three connection errors, so two are not enough; three unknown
        // server errors likewise raise the server alert.
        assertFalse(feedback.isNeccesaryShowConnexionErrorAlertView())
        feedback.connexionErrorCount = 3
        feedback.unknownServerErrorCount = 3
        assertTrue(feedback.isNeccesaryShowConnexionErrorAlertView() && feedback.isNeccesaryShowServerErrorAlertView())

        // Messages come as title-to-subtitle pairs, and the subtitle names the document and the
        // country's translated name.
        assertEquals("Wrong side" to "Please show the back of your document.",
            feedback.getMessageToShow(DocumentType.IDCARD, DocumentSide.BACK, "ESP", FeedbackType.WRONG_SIDE))
        assertEquals("We could not read the code of your driver license from France. Make sure it is visible.",
            feedback.getMessageToShow(DocumentType.DRIVERLICENSE, DocumentSide.FRONT, "FRA", FeedbackType.MISSING_MRZ).second)
        // Passports in AUTO use their own fixed string instead of a sentence built from a country.
        assertEquals(context.getString(R.string.onboarding_doc_capturer_alert_subtitle_passport_missing_mrz),
            feedback.getMessageToShow(DocumentType.PASSPORT, DocumentSide.FRONT, "AUTO", FeedbackType.MISSING_MRZ).second)
    }

    @Test
    fun countryNamesAndFlags() {
        // listOfCorrespondences supplies names for codes with a region part, such as US-CA. It is
        // replaced here for the whole process.
        InternationalizationUtils.listOfCorrespondences = JSONObject(mapOf("US-CA" to "United States - California"))
        assertEquals("\uD83C\uDDEA\uD83C\uDDF8", InternationalizationUtils.toFlagEmoji("ESP"))
        assertEquals("\uD83C\uDDFA\uD83C\uDDF8", InternationalizationUtils.toFlagEmoji("US-CA"))
        // OTH is handled apart from the country codes above.
        assertEquals(String(Character.toChars(127757)), InternationalizationUtils.toFlagEmoji("OTH"))
        assertEquals("Germany", InternationalizationUtils.translateCountryName("DEU", context))
        // OTH is named Other instead of being looked up as a country.
        assertEquals("Other", InternationalizationUtils.translateCountryName("OTH", context))
        Locale.setDefault(Locale("es", "ES"))
        try {
            // Correspondence names are translated as well: under the Spanish locale, the US-CA
            // name comes out in Spanish.
            assertEquals("Estados Unidos - California", InternationalizationUtils.translateCountryName("US-CA", context))
        } finally {
            Locale.setDefault(Locale.US)
        }
        // Passport fronts are called Info page, while BOTH has no side name and gives an empty
        // string.
        assertEquals("Info page", InternationalizationUtils.documentSideToAndroidString(context, DocumentSide.FRONT, DocumentType.PASSPORT))
        assertEquals("", InternationalizationUtils.documentSideToAndroidString(context, DocumentSide.BOTH, DocumentType.IDCARD))
    }

    @Test
    fun errorsReadForJavaScript() {
        assertEquals("Invalid Sandbox Token", TransformationTools.stringFromSandboxError(AuthenticationError.INVALIDSANDBOXTOKEN))
        // Errors with no text of their own read as Unknown Error, as does the ClientError below.
        assertEquals("Unknown Error", TransformationTools.stringFromSandboxError(AuthenticationError.USERALREADYEXISTS))
        // Onboarding errors print as the code, a fixed label for the error kind, and the message.
        assertEquals("400: Client Error oops", TransformationTools.stringFromOnboardingError(OnboardingError.UnknownError(400, "oops")))
        assertEquals("401: Invalid User Token expired", TransformationTools.stringFromOnboardingError(OnboardingError.InvalidUserToken(401, "expired")))
        assertEquals("500: Server Error: down", TransformationTools.stringFromOnboardingError(OnboardingError.ServerError(500, "down")))
        assertEquals("Unknown Error", TransformationTools.stringFromOnboardingError(OnboardingError.ClientError(404, "gone")))
    }

    @Test
    fun namesParseBackToTheirConstants() {
        // Every DocumentType parses back from its description, and an unknown description falls
        // back to IDCARD.
        DocumentType.values().forEach { assertEquals(it, DocumentType.value(it.description())) }
        assertEquals(DocumentType.IDCARD, DocumentType.value("visa"))
        assertEquals(listOf("front", "back", "both"), DocumentSide.values().map { it.description() })
        TypeSelfieProcess.values().forEach { assertEquals(it, stringToTypeSelfieProcess(it.description())) }
        assertEquals(TypeSelfieProcess.ADD_SELFIE, stringToTypeSelfieProcess("AUTHENTICATE"))
        // The quarter turns 0, 90, 180 and 270 map to 0 to 3, and 45, which is none of them, also
        // reads as 3.
        assertEquals(listOf(0, 1, 2, 3, 3), listOf(0, 90, 180, 270, 45).map { getAliceImageRotation(it) })
    }

    @Test
    fun faceGuidesJudgeSizePlacementYawAndInclination() {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // Tilt changes the verdicts below, so an accelerometer is added to the shadow before the
        // manager is built.
        shadowOf(sensorManager).addSensor(accelerometer)
        // Guides for 1000 x 2000: the big one is (150, 500, 850, 1500), the little one (275, 550, 725, 1450).
        val guides = UXGuidesManager(UXSize(1000, 2000), context)
        // Yaw is the only angle varied; the rest of FaceResult stays fixed.
        fun judge(box: Rect, yaw: Float = 0f) = guides.evaluateFaceResult(FaceResult(box, yaw, 0f, 1))
        // 200..800 lies inside the big guide's 150..850 and is wider than the little guide's
        // 275..725.
        assertEquals(UXRectGuidesReference.UX_RECT_OK, judge(Rect(200, 600, 800, 1400)))
        // 300..700 is narrower than the little guide, so the face reads as too far; the next box
        // is wide enough but only 300 tall.
        assertEquals(UXRectGuidesReference.UX_RECT_TOO_FAR, judge(Rect(300, 600, 700, 1400)))
        assertEquals(UXRectGuidesReference.UX_RECT_TOO_FAR, judge(Rect(200, 600, 800, 900)))
        // 100..900 runs past the big guide on both sides, so the face reads as too close.
        assertEquals(UXRectGuidesReference.UX_RECT_TOO_CLOSE, judge(Rect(100, 400, 900, 1600)))
        // This small box pokes out of the big guide only on the left, which reads as out of the
        // mask, not too close.
        assertEquals(UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK, judge(Rect(100, 600, 500, 1000)))
        // The same good box with a yaw of 15 is rejected for the angle.
        assertEquals(UXRectGuidesReference.UX_WRONG_YAW_ANGLE, judge(Rect(200, 600, 800, 1400), 15f))

        fun tilt(vararg gravity: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(gravity).build())
        // Gravity all on z means the phone lies flat, which fails the inclination check; gravity
        // mostly on y means it is held upright, which passes.
        tilt(0f, 0f, 9.8f)
        assertEquals(UXRectGuidesReference.UX_INCORRECT_INCLINATION, judge(Rect(200, 600, 800, 1400)))
        tilt(0f, 9.5f, 2f)
        assertEquals(UXRectGuidesReference.UX_RECT_OK, judge(Rect(200, 600, 800, 1400)))
        guides.releaseUXGuidesManager()
    }

    /**
     * Runs the text recognizer on a 400 x 260 frame built with the given text boxes and awaits its
     * TextResult.
     */
    private fun text(vararg lines: Rect): TextResult {
        val metadata = FrameMetadata.Builder().setWidth(400).setHeight(260).build()
        return await<ProcessorResult> { TextRecognitionProcessor().process(frame(400, 260, 0, null, lines.toList()), metadata, it) } as TextResult
    }

    @Test
    fun documentGuidesJudgeFaceAndTextInsideTheFrame() {
        val frame = Rect(0, 0, 400, 260)
        val noFace = FaceResult()
        val smallFace = FaceResult(Rect(10, 10, 90, 50), 0f, 0f, 1)
        val wideText = text(Rect(100, 20, 390, 30), Rect(100, 40, 390, 50))
        val front = UXGuidesManager(frame, context, DocumentType.IDCARD, "ESP")
        // No text at all gives UX_NO_TEXT_DETECTED, even with a face.
        assertEquals(UXRectGuidesReference.UX_NO_TEXT_DETECTED, front.evaluateFrontDocument(smallFace, text()))
        // Text without a face fails the front, and text with a face passes.
        assertEquals(UXRectGuidesReference.UX_TEXT_WITHOUT_FACE, front.evaluateFrontDocument(noFace, wideText))
        assertEquals(UXRectGuidesReference.UX_RECT_OK, front.evaluateFrontDocument(smallFace, wideText))
        assertEquals(UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK, front.evaluateFrontDocument(smallFace, text(Rect(100, 20, 200, 30))))

        // Five lines of 360 x 10, spaced 20 apart, starting at y 100.
        val fiveLines = text(*Array(5) { Rect(20, 100 + 20 * it, 380, 110 + 20 * it) })
        val backWithFace = UXGuidesManager(frame, context, DocumentType.IDCARD, "ITA")
        // For ITA the back may show the small 80 x 40 face but not an 80 x 80 one; for ESP even
        // the small face fails the back.
        assertEquals(UXRectGuidesReference.UX_RECT_OK, backWithFace.evaluateBackDocument(smallFace, fiveLines))
        assertEquals(UXRectGuidesReference.UX_FACE_DETECTED, backWithFace.evaluateBackDocument(FaceResult(Rect(10, 10, 90, 90), 0f, 0f, 1), fiveLines))
        assertEquals(UXRectGuidesReference.UX_FACE_DETECTED, front.evaluateBackDocument(smallFace, fiveLines))
        // Four such lines without a face are not enough for an ESP back.
        assertEquals(UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK, front.evaluateBackDocument(noFace, text(*Array(4) { Rect(20, 100 + 20 * it, 380, 110 + 20 * it) })))
    }

    @Test
    fun framesTurnUprightAndCropsStayInsideThem() {
        // A 64 x 48 frame turned a quarter turn: upright it is 48 x 64, with a skin patch at (8, 16)-(24, 40).
        val data = frame(64, 48, 1, Rect(8, 16, 24, 40), emptyList())
        // Rotation 1 in the metadata is the quarter turn.
        val metadata = FrameMetadata.Builder().setWidth(64).setHeight(48).setRotation(1).build()
        val upright = BitmapUtils.getBitmap(data, metadata)
        // getBitmap applies the turn, so width and height swap.
        assertEquals(48 to 64, upright.width to upright.height)
        // A pixel counts as skin when red beats blue by more than 30.
        fun skin(color: Int) = Color.red(color) - Color.blue(color) > 30
        // (16, 28) lies inside the upright patch, and (40, 60) lies outside it.
        assertTrue(skin(upright.getPixel(16, 28)))
        assertFalse(skin(upright.getPixel(40, 60)))

        // Crop rectangles are in upright coordinates, and the crop comes back as encoded bytes.
        fun crop(rect: Rect) = BitmapUtils.getCroppedBitmap(data, metadata, rect).let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val patch = crop(Rect(8, 16, 24, 40))
        // The patch crop is exactly 16 x 24, with skin at its centre (8, 12).
        assertEquals(16 to 24, patch.width to patch.height)
        assertTrue(skin(patch.getPixel(8, 12)))
        val clamped = crop(Rect(-10, -10, 30, 100))
        // (-10, -10, 30, 100) is clamped to the 48 x 64 upright image, giving 0..30 across and
        // 0..64 down, so the result is 30 x 64.
        assertEquals(30 to 64, clamped.width to clamped.height)
    }

    @Test
    fun aFailedDetectionLetsTheNextFrameThrough() {
        val processor = FaceDetectionProcessor()
        val metadata = FrameMetadata.Builder().setWidth(400).setHeight(260).build()
        // Ten bytes cannot hold a 400 x 260 frame, so detection fails and the callback must not be
        // called.
        processor.process(ByteArray(10), metadata) { fail() }
        // Lets the failed detection finish on the main looper before the next frame is sent.
        shadowOf(Looper.getMainLooper()).idle()
        // The next real frame must still be processed, so a failure cannot leave the processor
        // stuck.
        assertTrue(await<ProcessorResult> { processor.process(frame(400, 260, 0, null, emptyList()), metadata, it) } is FaceResult)
    }

    @Test
    fun faceMasksDrawTheirOwnOutlineAndAnImageMaskHides() {
        // bezierPathOut is private, so reflection reads it to measure the outline.
        val outline = UXMaskView::class.java.getDeclaredField("bezierPathOut").apply { isAccessible = true }
        fun bounds(view: UXMaskView) = RectF().also { (outline.get(view) as Path).computeBounds(it, true) }
        fun metrics(width: Int, height: Int) = DisplayMetrics().apply { widthPixels = width; heightPixels = height; density = 1f }
        val alone = bounds(UXMaskView(context, metrics(1080, 1920), 1f))
        UXMaskView(context, metrics(2160, 3840), 1f)
        // Building a larger mask in between must not change the next 1080 x 1920 mask, so each
        // mask keeps its own outline instead of sharing one.
        assertEquals(alone, bounds(UXMaskView(context, metrics(1080, 1920), 1f)))

        val activity = hostActivity()
        // The mask is hidden through the main looper, so the view is checked only after the looper
        // idles.
        UXFaceMaskView(activity, ColorDrawable(Color.RED), ColorDrawable(Color.GREEN)).hideMaskAndShowBackgraundColor()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.mask).visibility)
    }

    @Test
    fun tapToFocusTurnsTheTouchIntoTheSensorsCoordinates() {
        // The back camera is registered as mounted at 90 degrees, which the touch mapping has to
        // undo.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        val camera = Camera.open(0)
        val utils = AliceCameraUtils()
        utils.getCameraConfiguration(CameraType.BACK_CAMERA, hostActivity(), camera)
        // Allows one focus area for autoFocus to fill.
        val parameters = camera.parameters.also { shadowOf(it).setMaxNumFocusAreas(1) }
        val preview = View(context).apply { layout(0, 0, 1000, 2000) }
        val callback = object : ContextWrapper(context), Camera.AutoFocusCallback { override fun onAutoFocus(success: Boolean, camera: Camera?) {} }
        // A touch at (100, 200) on a 1000 x 2000 preview is a tenth of the way along each axis.
        // That maps to -800 on the camera's -1000..1000 scale for both, and the quarter turn then
        // flips the sign of one of them.
        utils.autoFocus(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100f, 200f, 0), preview, parameters, camera, callback)
        // The sensor is turned a quarter for the portrait preview: its bottom left shows at the top left.
        assertEquals(Rect(-800, 800, -800, 800), camera.parameters.focusAreas[0].rect)
    }
}
