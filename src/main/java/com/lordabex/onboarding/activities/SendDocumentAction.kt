/*
 * Ends the capture activity with RESULT_OK. The result intent is built from the client response,
 * and the cropped frame bytes go in under a key taken from the document side.
 */
package com.lordabex.onboarding.activities

import android.app.Activity
import com.lordabex.onboarding.client.OnboardingClient

@Suppress("PackageDirectoryMismatch")
internal class SendDocumentAction(private val activity: DocumentCapturerActivity, private val response: OnboardingClient.Response) : () -> Unit {
    override fun invoke() {
        val result = activity.createIntentResponse(response)
        result.putExtra(activity.documentSide.description(), activity.croppedFrameData)
        activity.setResult(Activity.RESULT_OK, result)
        activity.finish()
    }
}
