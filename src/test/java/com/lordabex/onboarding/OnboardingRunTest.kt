/*
 * Runs Onboarding end to end from a host activity and checks the status screen it opens. Tapping a
 * stage row starts its capturer, the capturer's result is handed back, and the finish button
 * returns the user status as JSON. The file also covers leaving by back, a refused token, and a
 * failed read of the supported documents. It checks the country picker both on its own and as the
 * step between the status screen and a document stage whose country is "SELECT". Locale changes
 * are undone in finally, since the default locale is shared by the whole process.
 */
package com.lordabex.onboarding

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lordabex.onboarding.activities.CountryConfigDialog
import com.lordabex.onboarding.activities.IntermediateDocumentStageActivity
import com.lordabex.onboarding.activities.SelfieCapturerActivity
import com.lordabex.onboarding.activities.StatusStageActivity
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.Onboarding
import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.config.OnboardingConfig
import com.lordabex.onboarding.utils.ONBOARDING_ERROR
import java.util.Locale
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class OnboardingRunTest {

    @Before
    fun setUp() = setUpDevice()

    @After
    fun tearDown() = closeActivities()

    private fun run(config: OnboardingConfig): StatusStageActivity {
        val host = hostActivity()
        // The 7 is the version handed to run; the status screen is the next activity started from
        // the host.
        Onboarding(host, config).run(7)
        return startNext(host, StatusStageActivity::class.java)
    }

    private fun rows(status: Activity): RecyclerView =
        status.findViewById<RecyclerView>(R.id.onboarding_stages).also { rows -> waitUntil { rows.childCount > 0 } }

    @Test
    fun fullRunCapturesTheTappedStageAndReturnsTheUserStatus() {
        val status = run(OnboardingConfig.builder().withUserToken(newUserToken()).withAddSelfieStage())
        val row = rows(status).getChildAt(0)
        assertEquals("Selfie", row.findViewById<TextView>(R.id.tv_stage_title).text.toString())
        tapUntilStarted(status, row)
        val selfie = startNext(status, SelfieCapturerActivity::class.java)
        captureSelfie(selfie)
        returnResult(status, selfie)

        val finish = status.findViewById<View>(R.id.button_start_onboarding)
        // The finish button appears only after the stage result has been processed.
        waitUntil { finish.visibility == View.VISIBLE }
        assertNotNull(rows(status).getChildAt(0).findViewById<ImageView>(R.id.iv_stage_status).drawable)
        finish.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(status).resultCode)
        // The result carries userStatus as a JSON string in which uploaded_face is now true.
        assertTrue(JSONObject(shadowOf(status).resultIntent.getStringExtra("userStatus")!!).getBoolean("uploaded_face"))
    }

    @Test
    fun backCancelsAndErrorsEndTheRunOrShowADialog() {
        val status = run(OnboardingConfig.builder().withUserToken(newUserToken()).withAddSelfieStage())
        rows(status)
        // Back on the status screen cancels the whole run.
        status.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(status).resultCode)

        val refused = run(OnboardingConfig.builder().withUserToken("not-a-token").withAddSelfieStage())
        waitUntil { refused.isFinishing }
        // A token the server refuses ends the run with ONBOARDING_ERROR and the parcelable error
        // itself.
        assertEquals(ONBOARDING_ERROR, shadowOf(refused).resultCode)
        assertTrue(shadowOf(refused).resultIntent.getParcelableExtra<OnboardingError>("onboardingError") is OnboardingError.InvalidUserToken)

        // The status is read, but the supported documents fail.
        AliceUrl.onboarding = ScriptedServer(200, 500, body = { """{"user": {"user_id": "user", "uploaded_face": false}}""" }).url
        run(OnboardingConfig.builder().withUserToken("token").withAddSelfieStage())
        // This failure is shown as a dialog instead of ending the run.
        waitUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("Technical error", (shadowOf(ShadowAlertDialog.getLatestAlertDialog()).customTitleView as TextView).text.toString())
    }

    @Test
    fun countryPickerListsNamesWithACodeAndHighlightsOnlyTheChosenCountry() {
        // The countries arrive as a JSON array string under listOfCountries, and their names are
        // shown in the default locale.
        val picker = show(CountryConfigDialog::class.java, Intent(hostActivity(), CountryConfigDialog::class.java).putExtra("listOfCountries", """["FRA", "ESP"]"""))
        val countries = picker.findViewById<RecyclerView>(R.id.countries)
        fun names() = (0 until countries.childCount).map { countries.getChildAt(it).findViewById<TextView>(R.id.countryTittle).text.toString() }
        assertEquals(listOf("France", "Spain"), names())
        // France is chosen, then filtering to "sp" leaves Spain alone in the list, unchosen, so
        // its row must not carry the LTGRAY background.
        countries.getChildAt(0).performClick()
        picker.findViewById<EditText>(R.id.edittext).setText("sp")
        advance(0)
        assertEquals(listOf("Spain"), names())
        assertNotEquals(Color.LTGRAY, (countries.getChildAt(0).background as ColorDrawable).color)
    }

    @Test
    fun countryPickerFiltersWithoutAccentsAndRunsTheStageWithTheChosenCountry() {
        // "SELECT" as the stage country makes the tap open the country picker before the stage
        // starts.
        val status = run(OnboardingConfig.builder().withUserToken(newUserToken()).withAddDocumentStage(DocumentType.IDCARD, "SELECT"))
        tapUntilStarted(status, rows(status).getChildAt(0))
        // The locale is set after the status screen starts and before the picker does, so the
        // picker's names come out in Spanish.
        Locale.setDefault(Locale("es", "ES"))
        try {
            val picker = startNext(status, CountryConfigDialog::class.java)
            val countries = picker.findViewById<RecyclerView>(R.id.countries)
            fun names() = (0 until countries.childCount).map { countries.getChildAt(it).findViewById<TextView>(R.id.countryTittle).text.toString() }
            // Other comes first, followed by the names sorted in the Spanish locale.
            assertEquals(listOf("Other", "Alemania", "España", "Francia", "Italia", "Portugal"), names())
            // Upper case with no accent still matches España, so the filter ignores both case and
            // accents.
            picker.findViewById<EditText>(R.id.edittext).setText("ESPA")
            advance(0)
            assertEquals(listOf("España"), names())
            countries.getChildAt(0).performClick()
            picker.findViewById<View>(R.id.button_continue).performClick()
            returnResult(status, picker)
        } finally {
            Locale.setDefault(Locale.US)
        }
        val intermediate = startNext(status, IntermediateDocumentStageActivity::class.java)
        // The chosen country reaches the stage as selectedIssuingCountry, apart from
        // issuingCountry.
        assertEquals("ESP", intermediate.intent.getParcelableExtra<DocumentConfig>("documentConfig")!!.selectedIssuingCountry)
    }
}
