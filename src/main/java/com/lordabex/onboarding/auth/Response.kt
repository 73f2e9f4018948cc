/*
 * Authentication outcome: a message string on success, an AuthenticationError on failure.
 */
package com.lordabex.onboarding.auth

sealed class Response {
    data class Success(val message: String): Response()
    data class Failure(val error: AuthenticationError): Response()
}
