package com.lordabex.onboarding

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.activities.StatusStageActivity
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.Onboarding
import com.lordabex.onboarding.config.OnboardingConfig
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OnboardingRunTest {

    @Before
    fun setUp() = setUpDevice()

    @After
    fun tearDown() = closeActivities()

    @Test
    fun stageListShowsTheConfiguredStages() {
        val host = hostActivity()
        val config = OnboardingConfig.builder().withUserToken(newUserToken()).withAddSelfieStage()
            .withAddDocumentStage(DocumentType.IDCARD, "SELECT")
        Onboarding(host, config).run(7)
        val status = startNext(host, StatusStageActivity::class.java)
        val rows = status.findViewById<RecyclerView>(R.id.onboarding_stages)
        waitUntil { rows.childCount == 2 }
        assertEquals("Selfie", rows.getChildAt(0).findViewById<TextView>(R.id.tv_stage_title).text.toString())
        status.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(status).resultCode)
    }
}
