package com.lordabex.onboarding

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.activities.DocumentCapturerActivity
import com.lordabex.onboarding.activities.IntermediateDocumentStageActivity
import com.lordabex.onboarding.activities.StatusStageActivity
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.Onboarding
import com.lordabex.onboarding.config.OnboardingConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DocumentTest {

    private val face = Rect(60, 220, 160, 330)
    private val frontText = listOf(Rect(180, 220, 420, 232), Rect(180, 240, 420, 252))
    private val backText = (0 until 6).map { Rect(60, 220 + 20 * it, 420, 232 + 20 * it) }

    @Before
    fun setUp() = setUpDevice()

    @After
    fun tearDown() = closeActivities()

    private fun capture(intermediate: Activity, tile: Int, face: Rect?, text: List<Rect>): DocumentCapturerActivity {
        tapUntilStarted(intermediate, intermediate.findViewById(tile))
        val capturer = startNext(intermediate, DocumentCapturerActivity::class.java)
        val camera = CameraDriver(capturer)
        waitUntil {
            camera.send(face, text)
            advance(300)
            capturer.isFinishing
        }
        returnResult(intermediate, capturer)
        return capturer
    }

    @Test
    fun documentStageCapturesBothSides() {
        val host = hostActivity()
        val config = OnboardingConfig.builder().withUserToken(newUserToken()).withAddDocumentStage(DocumentType.IDCARD, "ESP")
        Onboarding(host, config).run(1)
        val status = startNext(host, StatusStageActivity::class.java)
        val rows = status.findViewById<RecyclerView>(R.id.onboarding_stages)
        waitUntil { rows.childCount == 1 }
        tapUntilStarted(status, rows.getChildAt(0))
        val intermediate = startNext(status, IntermediateDocumentStageActivity::class.java)

        val front = capture(intermediate, R.id.constraintLayout, face, frontText)
        val image = shadowOf(front).resultIntent.getByteArrayExtra("front")!!
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.size))
        capture(intermediate, R.id.constraintLayout3, null, backText)
        advance(1600)
        assertEquals(Activity.RESULT_OK, shadowOf(intermediate).resultCode)
        val documentConfig = shadowOf(intermediate).resultIntent.getParcelableExtra<DocumentConfig>("documentConfig")!!
        assertEquals("ESP", documentConfig.issuingCountry)
    }
}
