/*
 * Runs the middle step of document onboarding. It shows one slot per document side for the chosen
 * type, creates the document on the server, and starts a capture activity for each side once a
 * document id exists. onCreate reads the configs and client from the intent, picks the single-side
 * layout for a passport or the two-side layout otherwise, and fills in the title and masks. It
 * then restores the document id or requests it. Each returned capture is shown with rounded
 * corners and sets that side's flag; when both flags are true the activity returns RESULT_OK with
 * the document config after a short delay. Dismiss and error results from the capture step, and a
 * token error from document creation, are passed back to the caller and end the activity.
 */
package com.lordabex.onboarding.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lordabex.onboarding.R
import com.lordabex.onboarding.api.DocumentConfig
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentStageConfig
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.utils.CustomAlertDialog
import com.lordabex.onboarding.utils.DISMISS_BUTTON_CODE
import com.lordabex.onboarding.utils.ImageHelper
import com.lordabex.onboarding.utils.ONBOARDING_ERROR
import com.google.android.material.snackbar.Snackbar
import java.net.HttpURLConnection
import org.json.JSONObject

class IntermediateDocumentStageActivity: AppCompatActivity() {

    /**
     * Overwritten in onCreate from the intent extra and passed unchanged to every capture
     * activity.
     */
    private var documentStageConfig = DocumentStageConfig()

    // Captured front side image, kept across activity recreation
    private var frontImageArray: ByteArray? = null

    private lateinit var parentLayout: View

    // Six objects to allow to change the text and image dynamically on screen.
    private lateinit var title: TextView
    private lateinit var description: TextView
    private lateinit var frontSideImage: ImageView
    private lateinit var frontSideMask: AppCompatImageView
    /**
     * The back-side views are assigned only for non-passport types, so reading either of them for
     * a passport throws UninitializedPropertyAccessException.
     */
    private lateinit var backSideImage: ImageView
    private lateinit var backSideMask: AppCompatImageView

    /**
     * Both flags must be true for the stage to finish. For a passport, setContentView sets
     * backSideCaptured to true at the start, so only the front capture is needed.
     */
    private var backSideCaptured = false
    private var frontSideCaptured = false

    /**
     * Null until a create response comes back with HTTP 200. While it is null, taps on either side
     * are refused with a Snackbar.
     */
    private var documentId: String? = null

    /**
     * Both are read from intent extras in onCreate and forwarded with every create request and
     * capture activity.
     */
    internal lateinit var onboardingClient: OnboardingClient
    internal lateinit var documentConfig: DocumentConfig

    /**
     * Order matters here. documentConfig must be read before setContentView, which picks the
     * layout from its type. The views must be looked up after the layout is set and before
     * updateContentView uses them. Every missing extra fails its !! assertion.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        documentStageConfig = intent.getParcelableExtra("documentStageConfig")!!
        documentConfig = intent.getParcelableExtra("documentConfig")!!

        setContentView()
        setTitleSubtitleAppearance()

        // Get the parentLayout of the activity for the Snackbar.
        parentLayout = findViewById(android.R.id.content)

        // Access to the layout resources for changing the text and images dynamically.
        title = findViewById(R.id.tv_document_capture_title)
        description = findViewById(R.id.tv_document_capture_description)
        frontSideImage = findViewById(R.id.iv_front_side)
        frontSideMask = findViewById(R.id.iv_front_side_icon)

        // If the document is a Passport backside it isn't used,
        // so no need to assign these objects.
        if (documentConfig.type != DocumentType.PASSPORT) {
            backSideImage = findViewById(R.id.iv_back_side)
            backSideMask = findViewById(R.id.iv_back_side_icon)
        }

        updateContentView()

        // Must be assigned before the createDocument call below, which uses it.
        onboardingClient = intent.getParcelableExtra("client")!!

        // On recreation the id is restored from the bundle. The document is created when there is
        // no id yet, also when the create response had not arrived before saving.
        if (savedInstanceState != null) {
            // Restore the document id and the captured front side after recreation.
            documentId = savedInstanceState.getString("documentId")
            // The flag is written only when front bytes were saved, so a recreation before the
            // front capture returns leaves frontSideCaptured false.
            if (savedInstanceState.getBoolean("isFrontBitmap", false)) {
                frontImageArray = savedInstanceState.getByteArray("frontBitmap")
                setFrontSideImage()
                frontSideCaptured = true
            }
        }
        // The callback hands the response to setDocumentId, which stores the id or opens the retry
        // dialog.
        if (documentId == null) {
            // Create the onboarding document object.
            this.onboardingClient.createDocument(documentConfig) { setDocumentId(it) }
        }
    }

    /**
     * Request codes tell onActivityResult which side a returned capture belongs to.
     */
    companion object {
        const val REQUEST_FRONT_SIDE = 1
        const val REQUEST_BACK_SIDE = 2
    }

    /**
     * This no-argument private overload only chooses the layout. A passport has no back to
     * capture, so its back is marked done here.
     */
    private fun setContentView() {
        when (documentConfig.type) {
            DocumentType.PASSPORT -> {
                setContentView(R.layout.activity_intermediate_single_side_document_stage)
                backSideCaptured = true
            }
            else -> setContentView(R.layout.activity_intermediate_both_sides_document_stage)
        }
    }

    /**
     * A type outside these four branches keeps the layout's default title and masks.
     */
    private fun updateContentView() {
        // Modify the title, description and any image view
        // according to document type: Passport, ID card, Driver license and Residence permit.
        when (documentConfig.type) {
            DocumentType.PASSPORT -> {
                // Change the title
                title.setText(R.string.onboarding_sides_title_passport)

                // Change the front side mask image to the passport template
                frontSideMask.setImageResource(R.drawable.onboarding_passport_template_no_frame)
            }
            DocumentType.IDCARD -> {
                title.setText(R.string.onboarding_sides_title_id_card)
                frontSideMask.setImageResource(R.drawable.onboarding_front_id_template_no_frame)
                backSideMask.setImageResource(R.drawable.onboarding_back_id_template_no_frame)
            }
            DocumentType.DRIVERLICENSE -> {
                title.setText(R.string.onboarding_sides_title_driver_license)
                frontSideMask.setImageResource(R.drawable.onboarding_front_driver_license_no_frame)
                backSideMask.setImageResource(R.drawable.onboarding_back_driver_license_no_frame)
            }
            DocumentType.RESIDENCEPERMIT -> {
                title.setText(R.string.onboarding_sides_title_residence_permit)
                frontSideMask.setImageResource(R.drawable.onboarding_front_resident_permit_template_no_frame)
                backSideMask.setImageResource(R.drawable.onboarding_back_resident_permit_template_no_frame)
            }
        }
    }

    // Pass the front side bitmapArray to the ImageHelper,
    // and set the bitmap (with rounded borders) as image in the imageView
    private fun setFrontSideImage() {

        // Requires frontImageArray to be set first, from the saved bundle or from the capture
        // result; the !! throws if it is null.
        val frontBitmap = BitmapFactory.decodeByteArray(frontImageArray, 0, frontImageArray!!.size)

        // Get a rounded corner bitmap
        val radius = convertDpToPx(this,15F).toInt()// rounded corner radius
        val frontRoundedCornerBitmap = ImageHelper.getRoundedCornerBitmap(frontBitmap, radius)

        // Set the last front side document image.
        frontSideImage.setImageBitmap(frontRoundedCornerBitmap)
        frontSideImage.visibility = View.VISIBLE

        // Hide the placeholder text and icon.
        findViewById<TextView>(R.id.tv_front_side).visibility = View.INVISIBLE
        // This id is the same view held in frontSideMask.
        findViewById<ImageView>(R.id.iv_front_side_icon).visibility = View.INVISIBLE
    }

    // Save the document id and the captured front side so they survive recreation.
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)

        documentId?.also {
            savedInstanceState.putString("documentId", it)
        }

        frontImageArray?.also {
            savedInstanceState.putBoolean("isFrontBitmap", true)
            savedInstanceState.putByteArray("frontBitmap", it)
        }
    }

    // Store the document id from the create document response, or report the error
    internal fun setDocumentId(response: OnboardingClient.Response) {
        // A Success counts only with status 200, and then the id is taken from the document_id key
        // of the JSON body. Any other status opens the technical error dialog, whose Retry calls
        // back into this method.
        when (response) {
            is OnboardingClient.Response.Success -> {
                val jsonObject = JSONObject(response.message.content)
                if (response.message.statusCode == HttpURLConnection.HTTP_OK) {
                    documentId = jsonObject.getString("document_id")
                } else {
                    showCustomAlertDialog(
                        getString(R.string.onboarding_error_title_technical),
                        getString(R.string.onboarding_error_subtitle_technical)
                    )
                }
            }
            is OnboardingClient.Response.Failure -> {
                when (response.error) {
                    is OnboardingError.InvalidUserToken -> {
                        // A fresh InvalidUserToken is returned under the onboardingError extra
                        // with code ONBOARDING_ERROR. The activity then ends without offering a
                        // retry dialog.
                        val resultIntent = Intent()
                        val error = OnboardingError.InvalidUserToken()
                        resultIntent.putExtra("onboardingError", error)
                        setResult(ONBOARDING_ERROR, resultIntent)
                        finish()
                    }
                    is OnboardingError.ConnectionError -> {
                        showCustomAlertDialog(
                            getString(R.string.onboarding_error_title_connection),
                            getString(R.string.onboarding_error_subtitle_connection)
                        )
                    }
                    else -> {
                        showCustomAlertDialog(
                            getString(R.string.onboarding_error_title_technical),
                            getString(R.string.onboarding_error_subtitle_technical)
                        )
                    }
                }
            }
        }
    }

    /**
     * Retry sends the create request again through setDocumentId, so a repeated failure opens the
     * dialog again. Cancel ends the activity with RESULT_OK and no data, so the caller gets no
     * documentConfig extra.
     */
    private fun showCustomAlertDialog(tittle: String, subtittle: String) {
        val customAlertDialog = CustomAlertDialog(this)
        customAlertDialog.setTittle(tittle)
        customAlertDialog.setMessage(subtittle)
        customAlertDialog.setPositiveButton(
            getString(R.string.onboarding_doc_capturer_retry)
        ) {
            onboardingClient.createDocument(documentConfig) { setDocumentId(it) }
        }
        customAlertDialog.setNegativeButton(
            getString(R.string.onboarding_ios_native_cancel)
        ) {
            setResult(Activity.RESULT_OK, null)
            finish()
        }
        customAlertDialog.show()
    }

    /**
     * Takes the tapped View, which it does not use. A null id shows a Snackbar. An already
     * captured back side or an empty id does nothing. Otherwise it starts the capturer for the
     * BACK side with REQUEST_BACK_SIDE.
     */
    fun onBackSideClicked(view: View) {
        if (documentId == null) {
            Snackbar.make(
                parentLayout,
                getString(R.string.onboarding_error_loading_resources),
                Snackbar.LENGTH_LONG,
            ).show()
        } else if (!backSideCaptured && (documentId?.isNotEmpty()!!)) {
            val capturerIntent = Intent(this, DocumentCapturerActivity::class.java)

            capturerIntent.putExtra("documentId", documentId)
            capturerIntent.putExtra("documentConfig", documentConfig)
            capturerIntent.putExtra("documentSide", DocumentSide.BACK.name)
            capturerIntent.putExtra("documentStageConfig", documentStageConfig)
            capturerIntent.putExtra("client", onboardingClient)
            // The publisher is looked up by the client's user token and handed to the capturer
            // along with the document and stage configs.
            val publisher = EventPublisher.get(this.onboardingClient.userToken)
            capturerIntent.putExtra("publisher", publisher)

            startActivityForResult(capturerIntent, REQUEST_BACK_SIDE)
        }
    }

    /**
     * Mirrors onBackSideClicked for the front side, guarded by frontSideCaptured and started with
     * REQUEST_FRONT_SIDE.
     */
    fun onFrontSideClicked(view: View) {
        if (documentId == null) {
            Snackbar.make(
                parentLayout,
                getString(R.string.onboarding_error_loading_resources),
                Snackbar.LENGTH_LONG,
            ).show()
        } else
            if (!frontSideCaptured && (documentId?.isNotEmpty()!!)) {
                val capturerIntent = Intent(this, DocumentCapturerActivity::class.java)

                capturerIntent.putExtra("documentId", documentId)
                capturerIntent.putExtra("documentConfig", documentConfig)
                capturerIntent.putExtra("documentStageConfig", documentStageConfig)
                capturerIntent.putExtra("documentSide", DocumentSide.FRONT.name)
                capturerIntent.putExtra("client", onboardingClient)
                val publisher = EventPublisher.get(this.onboardingClient.userToken)
                capturerIntent.putExtra("publisher", publisher)

                startActivityForResult(capturerIntent, REQUEST_FRONT_SIDE)
            }
    }

    /**
     * The dismiss and error codes are checked before the request code, so a child started for
     * either side can end this stage. An ONBOARDING_ERROR from a child is always passed on as
     * InvalidUserToken, whatever its data holds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == DISMISS_BUTTON_CODE) {
            setResult(DISMISS_BUTTON_CODE)
            finish()
            return
        }

        if (resultCode == ONBOARDING_ERROR) {
            val resultIntent = Intent()
            val error = OnboardingError.InvalidUserToken()
            resultIntent.putExtra("onboardingError", error)
            setResult(ONBOARDING_ERROR, resultIntent)
            finish()
            return
        }

        if (requestCode == REQUEST_FRONT_SIDE) {
            // Any result other than RESULT_OK leaves the front flag and slot unchanged, so the
            // side can be tapped again.
            if (resultCode == Activity.RESULT_OK) {

                // Execute some code after RESULT_OK from the side child activity
                findViewById<ConstraintLayout>(R.id.constraintLayout).setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.onboardingColorTransparent,
                    ),
                )

                frontSideCaptured = true

                // The bytes are read under the key given by DocumentSide.FRONT.description(). data
                // must be non-null here, and setFrontSideImage then needs the extra to be present.
                frontImageArray = data!!.getByteArrayExtra(DocumentSide.FRONT.description())
                setFrontSideImage()
                frontSideImage.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_front_side).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_front_side_icon).visibility = View.INVISIBLE
            }
        } else if (requestCode == REQUEST_BACK_SIDE && resultCode == Activity.RESULT_OK) {

            // Execute some code after RESULT_OK from the side child activity
            findViewById<ConstraintLayout>(R.id.constraintLayout3).setBackgroundColor(
                ContextCompat.getColor(
                    this,
                    R.color.onboardingColorTransparent,
                ),
            )

            // The flag is set before decoding, so the completion check below sees it even though
            // the image is set afterwards.
            backSideCaptured = true

            // Read under the key given by DocumentSide.BACK.description(). A missing intent or
            // extra throws when the size is read.
            val backArrayBitmap = data!!.getByteArrayExtra(DocumentSide.BACK.description())
            val backBitmap = BitmapFactory.decodeByteArray(
                backArrayBitmap,
                0,
                backArrayBitmap.size,
            )

            // Get a rounded corner bitmap
            val radius = convertDpToPx(this, 15F).toInt() // rounded corner radius
            val backRoundedCornerBitmap = ImageHelper.getRoundedCornerBitmap(backBitmap, radius)

            // Set the last back side document image.
            backSideImage.setImageBitmap(backRoundedCornerBitmap)
            backSideImage.visibility = View.VISIBLE

            // Hide the placeholder text and icon.
            findViewById<TextView>(R.id.tv_back_side).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.iv_back_side_icon).visibility = View.INVISIBLE
        }

        // Runs after every result, including cancelled ones. The 1600 ms delay keeps the last
        // image on screen before finishing with RESULT_OK and documentConfig.
        if (backSideCaptured && frontSideCaptured) {
            Handler().postDelayed({
                val resultIntent = Intent()
                resultIntent.putExtra("documentConfig", documentConfig)
                setResult(Activity.RESULT_OK, resultIntent)
                finish()
            }, 1600L)
        }
    }

    private fun setTitleSubtitleAppearance() {

        // Uses the same view ids as title and description, but is called before those fields are
        // assigned in onCreate.
        val titleTextView = findViewById<TextView>(R.id.tv_document_capture_title)
        val subtitleTextView = findViewById<TextView>(R.id.tv_document_capture_description)

        setTextAppearance(this, R.style.documentIntermediateViewTitleTextAppearance, titleTextView)
        setTextAppearance(this, R.style.documentIntermediateViewSubtitleTextAppearance, subtitleTextView)
    }

    // setTextAppearance(Context, Int) is used below API 23, setTextAppearance(Int) from API 23 on.
    private fun setTextAppearance(context: Context, id: Int, textView: TextView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            textView.setTextAppearance(context, id)
        } else {
            textView.setTextAppearance(id)
        }
    }

    /**
     * Returns RESULT_CANCELED with an empty intent, so the caller gets no document config.
     */
    override fun onBackPressed() {
        val resultIntent = Intent()
        setResult(Activity.RESULT_CANCELED, resultIntent)
        finish()
    }

    /**
     * Pixels equal dp times the screen density; for example 15 dp at density 3.0 gives 45 px.
     */
    private fun convertDpToPx(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }
}
