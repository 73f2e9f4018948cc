/*
 * Opens the selfie flow through OnboardingCommands under a single request code and forwards
 * whatever comes back. onActivityResult must see that same code for the activity to finish.
 */
package com.tallelia

import android.content.Intent
import android.os.Bundle
import com.lordabex.onboarding.api.OnboardingCommands
import com.lordabex.onboarding.config.TypeSelfieProcess
import com.lordabex.onboarding.config.stringToTypeSelfieProcess
import com.facebook.react.ReactActivity

/**
 * Starts the add-selfie command, or the authenticate command when "typeSelfieProcess" says so,
 * then passes its result back to the caller unchanged and finishes.
 */
class CommandAddSelfieActivity : ReactActivity() {
    private val REQUEST_CODE_SELFIE = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing token becomes an empty string rather than failing here.
        val commands = OnboardingCommands(this, intent.getStringExtra("userToken") ?: "")

        // A missing typeSelfieProcess is passed on as an empty string. Any value that does not map
        // to AUTHENTICATE falls through to addSelfie.
        if (stringToTypeSelfieProcess(intent.getStringExtra("typeSelfieProcess") ?: "") == TypeSelfieProcess.AUTHENTICATE) {
            commands.authenticate(REQUEST_CODE_SELFIE)
        } else {
            commands.addSelfie(REQUEST_CODE_SELFIE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results with any other request code leave the activity open.
        if (requestCode == REQUEST_CODE_SELFIE) {
            setResult(resultCode, data)
            finish()
        }
    }
}
