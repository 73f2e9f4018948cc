/*
 * Reasons an authentication can fail; Response.Failure carries one of them.
 */
package com.lordabex.onboarding.auth

enum class AuthenticationError {
    INVALIDSANDBOXTOKEN,
    CLIENTERROR,
    SERVERERROR,
    CONNECTIONERROR,
    ENCODINGERROR,
    UNKNOWNERROR,
    USERALREADYEXISTS,
    INVALIDMAIL
}
