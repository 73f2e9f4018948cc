/*
 * Sets fixed limits for connection, unknown-server and known-server errors in document capture.
 */
package com.lordabex.onboarding

class DocumentCaptureConfig {
    companion object {
        const val maxNumberOfConnectionErrors = 3
        const val maxNumberOfUnknownServerErrors = 3
        const val maxNumberOfKnownServerErrors = 4
    }
}
