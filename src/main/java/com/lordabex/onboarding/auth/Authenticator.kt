/*
 * Runs an authentication step and hands its Response to the callback.
 */
package com.lordabex.onboarding.auth

internal interface Authenticator {
    fun execute(callback: (Response) -> Unit)
}
