/*
 * Shows the configured onboarding stages, marks each one done or not done from the user's status
 * on the server, and lets the user start the stages that are not done. onCreate reads the config
 * and publisher from the intent and builds the list. It then calls getStatus, which parses the
 * status into jsonContent and updates stagesStatus in place. getStatus then chains to
 * getSupportedDocuments, which fills the per-document country lists. Tapping a stage goes through
 * onContinueClicked and launchNextState, which runs the stage directly or first opens
 * CountryConfigDialog. onActivityResult handles what the stage returns, clears jsonContent and
 * asks for the status again. Finishing, pressing back and a child ONBOARDING_ERROR publish an
 * event with the elapsed time before setting the result.
 */
package com.lordabex.onboarding.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lordabex.onboarding.R
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResult
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.config.OnboardingConfig
import com.lordabex.onboarding.events.Event
import com.lordabex.onboarding.events.IEventPublisher
import com.lordabex.onboarding.events.onboarding.OnboardingCanceled
import com.lordabex.onboarding.events.onboarding.OnboardingFailed
import com.lordabex.onboarding.events.onboarding.OnboardingSucceeded
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage
import com.lordabex.onboarding.stages.addface.AddFaceStage
import com.lordabex.onboarding.utils.CustomAlertDialog
import com.lordabex.onboarding.utils.DISMISS_BUTTON_CODE
import com.lordabex.onboarding.utils.InternationalizationUtils
import com.lordabex.onboarding.utils.ONBOARDING_ERROR
import com.lordabex.onboarding.utils.SimpleDividerItemDecoration
import com.google.android.material.snackbar.Snackbar

import java.net.HttpURLConnection
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

/**
 * stagesStatus is passed to StageAdapter once at creation and afterwards only updated in place,
 * never replaced, before notifyDataSetChanged is called.
 */
class StatusStageActivity : AppCompatActivity() {

    /**
     * Only written from the intent. publishEvent checks isInitialized before using it.
     */
    private lateinit var publisher: IEventPublisher

    private lateinit var config: OnboardingConfig
    private lateinit var recyclerView: RecyclerView
    private lateinit var viewManager: LinearLayoutManager
    private lateinit var stagesViewAdapter: StageAdapter
    private lateinit var button: Button
    private lateinit var parentLayout: View
    /**
     * Stays blank until the first successful status response and is filled only that once.
     */
    private var userId: String = ""
    /**
     * Null until a 200 status arrives, and set back to null whenever a child activity returns.
     * While it is null, every face or document check reports false and onContinueClicked refuses
     * to launch a stage.
     */
    private var jsonContent: JSONObject? = null
    /**
     * Request code that lets onActivityResult recognise the result coming back from
     * CountryConfigDialog.
     */
    private val COUNTRY_CONFIG_REQUEST = 345
    /**
     * Position of the last stage passed to launchNextState. The country dialog result is applied
     * to this stage.
     */
    private var selectedIndex: Int = 0
    /**
     * These lateinit fields are assigned only by getSupportedDocuments. Reading one earlier
     * throws, so launchNextState checks supportedDocumentsAvaliable first.
     */
    private lateinit var jsonOfCorrespondences: JSONObject
    private lateinit var listOfAvaliableDriveLicenseCountries: JSONArray
    private lateinit var listOfAvaliableIdCardCountries: JSONArray
    private lateinit var listOfAvaliableResidencePermitCountries: JSONArray
    /**
     * Creation time of the activity. Each event carries the milliseconds elapsed since this time.
     */
    private val startOnboarding = Date()

    private var supportedDocumentsAvaliable: Boolean = false
    /**
     * Keyed by TypeStage, so two configured stages of the same type share one entry.
     */
    private var stagesStatus = hashMapOf<TypeStage, Boolean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_status_stage)

        button = findViewById(R.id.button_start_onboarding)

        config = intent.getParcelableExtra<OnboardingConfig>("config")
        publisher = intent.getParcelableExtra<IEventPublisher>("publisher")
        parentLayout = findViewById(android.R.id.content)

        setTitleSubtitleAppearance()
        setContinueButtonAppearance()

        // Every stage starts as not done until the first status response arrives. map is used only
        // for its side effect.
        config.onboardingStages.map {
            stagesStatus[it.typeStage] = false
        }

        viewManager = LinearLayoutManager(this)
        stagesViewAdapter = StageAdapter(config.onboardingStages, stagesStatus, this)
        recyclerView = findViewById<RecyclerView>(R.id.onboarding_stages).apply {
            layoutManager = viewManager
            adapter = stagesViewAdapter
        }

        recyclerView.addItemDecoration(SimpleDividerItemDecoration(this, 1))
        // First status request. Its success also triggers the supported-documents request.
        onStageFinished()
    }

    /**
     * Any finished stage is handled by asking the server for the full status again, not by marking
     * the stage locally.
     */
    private fun onStageFinished() {
        getStatus()
    }

    /**
     * Recomputes every entry from jsonContent. The button only changes when all stages count as
     * done, for example 3 of 3, and is never hidden again here. A STATUS stage always counts as
     * done.
     */
    private fun updateStagesStatus() {
        var doneStages = 0

        val countStages = config.onboardingStages.size

        config.onboardingStages.forEach {
            if (isStageCompleted(it)) {
                stagesStatus[it.typeStage] = true
                doneStages = doneStages.plus(1)
            } else {
                stagesStatus[it.typeStage] = false
            }
        }
        if (doneStages == countStages) {
            button.text = getString(R.string.onboarding_stages_done_button)
            button.visibility = View.VISIBLE
        }

    }

    private fun getStatus() {
        // Only an HTTP 200 success is parsed. Any other status code, or a failure other than an
        // invalid token, shows the retry/cancel dialog.
        config.onboardingClient!!.getStatus { response ->
            when (response) {
                is OnboardingClient.Response.Success -> if (response.message.statusCode == HttpURLConnection.HTTP_OK) {
                    jsonContent = JSONObject(response.message.content)
                    updateStagesStatus()
                    stagesViewAdapter.notifyDataSetChanged()
                    // Runs only on the first successful response. With an empty stagesStatus, any
                    // finds nothing false, so stagesDone is true.
                    if (this.userId.isBlank()) {
                        this.userId = jsonContent!!.getJSONObject("user").getString("user_id")

                        val stagesDone = !stagesStatus.any { !it.value }

                        if (stagesDone) {
                            button.text = getString(R.string.onboarding_stages_done_button)
                        }
                    }
                    // Called after every successful status, so the country lists are reloaded each
                    // time.
                    getSupportedDocuments()
                } else {
                    showCustomAlertDialog(
                        tittle = getString(R.string.onboarding_error_title_technical),
                        subtittle = getString(R.string.onboarding_error_subtitle_technical)
                    )
                }
                is OnboardingClient.Response.Failure -> when (response.error) {
                    is OnboardingError.InvalidUserToken -> {
                        // An invalid token ends this activity with ONBOARDING_ERROR and the error
                        // under "onboardingError". No event is published on this path.
                        val resultIntent = Intent()
                        resultIntent.putExtra("onboardingError", OnboardingError.InvalidUserToken())
                        setResult(ONBOARDING_ERROR, resultIntent)
                        finish()
                    }
                    is OnboardingError.ConnectionError -> {
                        showCustomAlertDialog(
                            tittle = getString(R.string.onboarding_error_title_connection),
                            subtittle = getString(R.string.onboarding_error_subtitle_connection)
                        )
                    }
                    else -> {
                        showCustomAlertDialog(
                            tittle = getString(R.string.onboarding_error_title_technical),
                            subtittle = getString(R.string.onboarding_error_subtitle_technical)
                        )
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the activity is already finishing. Retry calls getStatus again, which also
     * re-requests the supported documents on success. Cancel shows a snackbar and finishes with
     * RESULT_CANCELED.
     */
    private fun showCustomAlertDialog(tittle: String, subtittle: String) {
        if (isFinishing) {
            return
        }
        val alertDialog = CustomAlertDialog(this)
        alertDialog.setTittle(tittle)
        alertDialog.setMessage(subtittle)
        alertDialog.setPositiveButton(
            getString(R.string.onboarding_doc_capturer_retry)
        ) {
            getStatus()
        }
        alertDialog.setNegativeButton(
            getString(R.string.onboarding_ios_native_cancel)
        ) {
            Snackbar.make(parentLayout, getString(R.string.onboarding_error_title_connection), Snackbar.LENGTH_LONG)
                .show()
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        alertDialog.show()
    }

    /**
     * The when covers every TypeStage case. The four document stages map to the matching
     * DocumentType, and STATUS is always complete.
     */
    private fun isStageCompleted(stage: OnboardingStage): Boolean =
        when (stage.typeStage) {
            TypeStage.FACE ->
                isFaceCompleted()
            TypeStage.IDCARD ->
                isDocumentTypeCompleted(DocumentType.IDCARD)
            TypeStage.PASSPORT ->
                isDocumentTypeCompleted(DocumentType.PASSPORT)
            TypeStage.DRIVERLICENSE ->
                isDocumentTypeCompleted(DocumentType.DRIVERLICENSE)
            TypeStage.RESIDENCE_PERMIT ->
                isDocumentTypeCompleted(DocumentType.RESIDENCEPERMIT)
            TypeStage.STATUS -> {
                true
            }
        }

    /**
     * Reads "uploaded_face" from the "user" object. getBoolean throws if the key is missing.
     */
    private fun isFaceCompleted(): Boolean =
        if (jsonContent != null) {
            jsonContent!!.getJSONObject("user").getBoolean("uploaded_face")
        } else
            false

    /**
     * Completed when any entry under "documents" has a "type" equal to documentType.description()
     * and both sides uploaded. For a passport, the front side alone is enough: uploaded_front true
     * and uploaded_back false gives true for PASSPORT but false for IDCARD. A null or absent
     * "documents" becomes an empty object, so the result is false.
     */
    private fun isDocumentTypeCompleted(documentType: DocumentType): Boolean =
        if (jsonContent != null) {
            val user = jsonContent!!.getJSONObject("user")
            val documents = if (user.isNull("documents")) JSONObject() else user.getJSONObject("documents")
            documents.keys().asSequence().any { key ->
                val document = documents.get(key) as JSONObject
                if (document.getString("type") == documentType.description()) {
                    val sides = document.getJSONObject("sides")
                    // A passport only needs its front side
                    when {
                        sides.getBoolean("uploaded_back") && sides.getBoolean("uploaded_front") -> true
                        (documentType == DocumentType.PASSPORT) && sides.getBoolean("uploaded_front") -> true
                        else -> false
                    }
                } else
                    false
            }
        } else
            false

    /**
     * Takes an index into config.onboardingStages. If the status is not loaded yet, it shows a
     * loading error and requests the status again instead of launching anything.
     */
    fun onContinueClicked(position: Int) {
        if (jsonContent == null) {
            Snackbar.make(
                parentLayout,
                getString(R.string.onboarding_error_loading_resources),
                Snackbar.LENGTH_LONG
            ).show()
            onStageFinished()
            return
        }
        val stage = config.onboardingStages[position]
        if (isStageCompleted(stage)) {
            Snackbar.make(
                parentLayout,
                getString(R.string.onboarding_stages_already_completed),
                Snackbar.LENGTH_LONG
            ).show()
        } else {
            launchNextState(position)
        }
    }

    /**
     * FACE and PASSPORT stages run directly. Other stages whose defaultCountry is "SELECT" need a
     * country chosen first, which is only possible once the supported documents have loaded.
     * Otherwise the stage runs with its configured country.
     */
    private fun launchNextState(index: Int) {
        selectedIndex = index
        val stage = config.onboardingStages[index]
        if (stage.typeStage == TypeStage.FACE || stage.typeStage == TypeStage.PASSPORT) {
            stage.execute(this)
        } else {
            if (stage.defaultCountry == "SELECT") {
                if (supportedDocumentsAvaliable) {
                    launchCountryConfigDialog(stage.typeStage)
                } else {
                    Snackbar.make(
                        parentLayout,
                        getString(R.string.onboarding_error_loading_resources),
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            } else {
                stage.execute(this)
            }
        }
    }

    fun onFinishClicked(view: View) {
        // Elapsed milliseconds since creation, reported with the success event.
        val onboardingTime = Date().time - startOnboarding.time
        this.publishEvent(OnboardingSucceeded(onboardingTime))
        val resultIntent = Intent()
        // When jsonContent is null, the nullable toString yields the text "null" rather than
        // throwing.
        resultIntent.putExtra("userStatus", jsonContent?.get("user").toString())
        setResult(RESULT_OK, resultIntent)
        finish()
    }

    /**
     * Does not call super. It publishes the cancel event and finishes with RESULT_CANCELED itself.
     */
    override fun onBackPressed() {
        val onboardingTime = Date().time - startOnboarding.time
        this.publishEvent(OnboardingCanceled(onboardingTime))
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * The checks run in order. A dismiss result is passed straight up, and a child
     * ONBOARDING_ERROR is reported as a failure with an InvalidUserToken error. A country choice
     * launches the stage and returns early. Every other result clears jsonContent and refreshes
     * the status.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val onboardingTime = Date().time - startOnboarding.time
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == DISMISS_BUTTON_CODE) {
            setResult(DISMISS_BUTTON_CODE)
            finish()
            return
        }

        if (resultCode == ONBOARDING_ERROR) {
            this.publishEvent(OnboardingFailed(onboardingTime))
            val resultIntent = Intent()
            resultIntent.putExtra("onboardingError", OnboardingError.InvalidUserToken())
            setResult(ONBOARDING_ERROR, resultIntent)
            finish()
            return
        }

        // For the selfie stage, only a RESULT_OK carrying a Failure shows an error dialog. The
        // status refresh below still runs either way.
        if (requestCode == AddFaceStage.SELFIE_CAPTURE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK from selfie capture must carry data, or the non-null assertion
                // throws.
                val onboardingResult = data!!.getParcelableExtra<OnboardingResult>("onboardingResult")
                if (onboardingResult is OnboardingResult.Failure) {
                    handleSelfieCaptureError(onboardingResult.response)
                }
            }
        }

        // No status refresh happens here. The refresh comes when the stage launched below returns
        // its own result.
        if (requestCode == COUNTRY_CONFIG_REQUEST && resultCode == Activity.RESULT_OK) {
            val stage = config.onboardingStages[selectedIndex]
            // Expects the chosen country as the "issuingCountry" string extra. The cast throws if
            // the extra is absent.
            stage.setSelectedCountry(data?.getStringExtra("issuingCountry") as String)
            stage.execute(this)
            return
        }

        // Cleared so that taps made before the new status arrives are refused with the loading
        // message.
        jsonContent = null
        onStageFinished()
    }

    /**
     * Unlike showCustomAlertDialog, this offers only an OK button with an empty action and never
     * finishes the activity.
     */
    private fun showCustomDialog(
        title: String,
        subtitle: String = "Error"
    ) {
        if (isFinishing) {
            return
        }
        val alertDialog = CustomAlertDialog(this)
        alertDialog.setPositiveButton(getString(android.R.string.ok)) {}
        alertDialog.setTittle(title)
        alertDialog.setMessage(subtitle)
        alertDialog.show()
    }

    /**
     * Maps each selfie error type to a title and message pair. An error type not listed here shows
     * no dialog.
     */
    private fun handleSelfieCaptureError(error: OnboardingError) {

        if (error is OnboardingError.ClientError) {
            val title = getString(R.string.onboarding_error_title_technical)
            val message = getString(R.string.onboarding_error_subtitle_technical)
            showCustomDialog(title, message)
        } else if (error is OnboardingError.InvalidUserToken) {
            val title = getString(R.string.onboarding_error_title_authentication)
            val message = getString(R.string.onboarding_error_subtitle_authentication)
            showCustomDialog(title, message)

        } else if (error is OnboardingError.ConnectionError) {
            val title = getString(R.string.onboarding_error_title_connection)
            val message = getString(R.string.onboarding_error_subtitle_connection)
            showCustomDialog(title, message)

        } else if (error is OnboardingError.ServerError) {
            val title = getString(R.string.onboarding_error_title_selfie)
            val message = getString(R.string.onboarding_error_subtitle_selfie)
            showCustomDialog(title, message)

        } else if (error is OnboardingError.UnknownError) {
            val title = getString(R.string.onboarding_error_title_technical)
            val message = getString(R.string.onboarding_error_subtitle_technical)
            showCustomDialog(title, message)
        } else if (error is OnboardingError.InsufficientFaces) {
            val title = getString(R.string.onboarding_selfie_capturer_title_insufficient_faces)
            val message = getString(R.string.onboarding_selfie_capturer_subtitle_insufficient_faces)
            showCustomDialog(title, message)
        }
    }

    /**
     * Only a 200 response is parsed. The correspondences and three country arrays all come from
     * the "hierarchy" object of the same body. A failure ends the activity or offers a retry, as a
     * failed status request does.
     */
    private fun getSupportedDocuments() {
        config.onboardingClient!!.supportedDocuments { response ->
            when (response) {
                is OnboardingClient.Response.Success -> if (response.message.statusCode == HttpURLConnection.HTTP_OK) {
                    jsonOfCorrespondences =
                        JSONObject(response.message.content).getJSONObject("hierarchy").getJSONObject("correspondences")
                    // Also published to a static field on InternationalizationUtils, so it is
                    // shared beyond this activity.
                    InternationalizationUtils.listOfCorrespondences = jsonOfCorrespondences
                    listOfAvaliableDriveLicenseCountries =
                        JSONObject(response.message.content).getJSONObject("hierarchy").getJSONObject("driverlicense")
                            .getJSONArray("issuing_countries")
                    listOfAvaliableIdCardCountries =
                        JSONObject(response.message.content).getJSONObject("hierarchy").getJSONObject("idcard")
                            .getJSONArray("issuing_countries")
                    listOfAvaliableResidencePermitCountries =
                        JSONObject(response.message.content).getJSONObject("hierarchy").getJSONObject("residencepermit")
                            .getJSONArray("issuing_countries")
                    // Set only after all three country lists have been assigned, so
                    // launchCountryConfigDialog never reads an unassigned list.
                    supportedDocumentsAvaliable = true
                } else {
                    showCustomAlertDialog(
                        tittle = getString(R.string.onboarding_error_title_technical),
                        subtittle = getString(R.string.onboarding_error_subtitle_technical)
                    )
                }
                // Failures end or offer a retry as a failed status request does; the retry asks
                // for the status and then for the supported documents again.
                is OnboardingClient.Response.Failure -> when (response.error) {
                    is OnboardingError.InvalidUserToken -> {
                        val resultIntent = Intent()
                        resultIntent.putExtra("onboardingError", OnboardingError.InvalidUserToken())
                        setResult(ONBOARDING_ERROR, resultIntent)
                        finish()
                    }
                    is OnboardingError.ConnectionError -> {
                        showCustomAlertDialog(
                            tittle = getString(R.string.onboarding_error_title_connection),
                            subtittle = getString(R.string.onboarding_error_subtitle_connection)
                        )
                    }
                    else -> {
                        showCustomAlertDialog(
                            tittle = getString(R.string.onboarding_error_title_technical),
                            subtittle = getString(R.string.onboarding_error_subtitle_technical)
                        )
                    }
                }
            }
        }
    }

    private fun setTitleSubtitleAppearance() {
        // Styles the title and subtitle views of the layout.
        val titleTextView: TextView = findViewById(R.id.textView4)
        val subtitleTextView: TextView = findViewById(R.id.textView5)
        setTextAppearance(this, R.style.statusViewTitleTextAppearance, titleTextView)
        setTextAppearance(this, R.style.statusViewSubtitleTextAppearance, subtitleTextView)

    }

    private fun setContinueButtonAppearance() {
        setTextAppearance(this, R.style.statusViewButtonTextAppearance, button)
    }

    /**
     * Below API 23 it uses the overload that takes a context. From API 23 it uses the one taking
     * only the style id.
     */
    fun setTextAppearance(context: Context?, resId: Int, textView: TextView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(context, resId)
        } else {
            textView.setTextAppearance(resId)
        }
    }

    /**
     * Silently drops the event when no publisher was assigned.
     */
    fun publishEvent(event: Event) {
        if (this::publisher.isInitialized) {
            publisher.publish(event)
        }
    }

    /**
     * Picks the issuing countries for the stage type. Any type other than the three document
     * stages falls back to the driver licence list.
     */
    private fun launchCountryConfigDialog(documentType: TypeStage) {
        val listOfAvaliableCountries: JSONArray = when (documentType) {
            TypeStage.IDCARD -> listOfAvaliableIdCardCountries
            TypeStage.DRIVERLICENSE -> listOfAvaliableDriveLicenseCountries
            TypeStage.RESIDENCE_PERMIT -> listOfAvaliableResidencePermitCountries
            else -> listOfAvaliableDriveLicenseCountries
        }

        val intent = Intent(this, CountryConfigDialog::class.java)
        // The countries travel as a JSON string under "listOfCountries". The choice comes back in
        // onActivityResult as "issuingCountry".
        intent.putExtra("listOfCountries", listOfAvaliableCountries.toString())
        startActivityForResult(intent, COUNTRY_CONFIG_REQUEST)
    }
}
