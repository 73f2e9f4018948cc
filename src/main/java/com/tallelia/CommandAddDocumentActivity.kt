/*
 * Runs one add-document command in its own activity so the library's result can be captured and
 * returned to the caller. onCreate reads the string extras that AliceModule sets, converts type
 * and side, and starts the command. onActivityResult hands the command's result code and data back
 * unchanged to whoever started this activity, then closes it.
 */
package com.tallelia

import android.content.Intent
import android.os.Bundle
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentType
import com.lordabex.onboarding.api.OnboardingCommands
import com.facebook.react.ReactActivity

class CommandAddDocumentActivity : ReactActivity() {
    private val REQUEST_CODE_ADD_DOCUMENT = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any missing individual extra becomes an empty string, but the bundle itself must exist
        // or the !! throws.
        val bundle = intent.extras

        val userToken = bundle!!.getString("userToken", "")
        val documentId = bundle.getString("documentId", "")
        val type = bundle.getString("type", "")
        val side = bundle.getString("side", "")
        val issuingCountry = bundle.getString("issuingCountry", "")

        val commands = OnboardingCommands(this, userToken)

        // DocumentSide.valueOf throws IllegalArgumentException unless side exactly names a
        // constant. That happens before the command starts.
        commands.addDocument(
            documentId,
            DocumentType.value(type),
            issuingCountry,
            DocumentSide.valueOf(side),
            REQUEST_CODE_ADD_DOCUMENT
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other request codes are left to the superclass. Only this command's result ends the
        // activity.
        if (requestCode == REQUEST_CODE_ADD_DOCUMENT) {
            setResult(resultCode, data)
            finish()
        }
    }
}
