/*
 * Turns the SDK's AuthenticationError constants and OnboardingError subtypes into display strings
 * through two stateless companion functions, which can be called in any order.
 */
package com.tallelia

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.auth.AuthenticationError

class TransformationTools {
    companion object {

        /**
         * Each listed constant maps to a fixed label, and any constant not listed falls to else,
         * so it reads the same as UNKNOWNERROR.
         */
        fun stringFromSandboxError(sandboxError: AuthenticationError): String {
            return when (sandboxError) {
                AuthenticationError.INVALIDSANDBOXTOKEN -> "Invalid Sandbox Token"
                AuthenticationError.CLIENTERROR -> "Client error"
                AuthenticationError.SERVERERROR -> "Server error"
                AuthenticationError.UNKNOWNERROR -> "Unknown Error"
                AuthenticationError.ENCODINGERROR -> "Encoding Error"
                AuthenticationError.CONNECTIONERROR -> "Connection Error"
                else -> "Unknown Error"
            }
        }

        /**
         * Matches by subtype: UnknownError, InvalidUserToken and ServerError prefix their
         * statusCode and append their message (for example, a ServerError with 500 and "timeout"
         * gives "500: Server Error: timeout"), other listed subtypes give fixed text, and
         * unmatched ones give "Unknown Error".
         */
        fun stringFromOnboardingError(onboardingError: OnboardingError): String {
            return when (onboardingError) {
                is OnboardingError.UnknownError -> {
                    "${onboardingError.statusCode}: Client Error ${onboardingError.message}"
                }
                is OnboardingError.ConnectionError -> {
                    "Connection Error"
                }
                is OnboardingError.InsufficientFaces -> {
                    "Insufficient Faces"
                }
                is OnboardingError.InvalidIssuingCountryError -> {
                    "Invalid Issuing Country Error"
                }
                is OnboardingError.InvalidUserToken -> {
                    "${onboardingError.statusCode}: Invalid User Token ${onboardingError.message}"
                }
                is OnboardingError.ServerError -> {
                    "${onboardingError.statusCode}: Server Error: ${onboardingError.message}"
                }
                else -> {
                        "Unknown Error"
                    }
            }
        }
    }
}
