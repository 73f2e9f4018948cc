/*
 * Authenticates by checking the user's email against the platform pattern, then having a
 * SandboxManager built from the token create the user and return a token.
 */
package com.lordabex.onboarding.auth

import android.util.Patterns

import com.lordabex.onboarding.sandbox.SandboxManager
import com.lordabex.onboarding.sandbox.UserInfo

internal class SandboxAuthenticator(sandboxToken: String, val userInfo: UserInfo):
        Authenticator {

    val sandboxManager = SandboxManager(sandboxToken)

    private fun isValidEmail(target: CharSequence?): Boolean {
        return if (target == null) false else Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }

    override fun execute(callback: (Response) -> Unit) {
        // A null or malformed email fails with INVALIDMAIL before the sandbox is called.
        if (isValidEmail(userInfo.email))
            sandboxManager.createUserAndGetUserToken(userInfo) { callback(it) }
        else
            callback(Response.Failure(AuthenticationError.INVALIDMAIL))
    }
}
