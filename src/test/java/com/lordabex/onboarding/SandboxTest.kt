/*
 * Checks SandboxManager and SandboxAuthenticator against the server that setUpDevice points
 * AliceUrl at, and turns each callback call into a plain value with await. Every test gets its own
 * random email, so sandbox users never clash on the one server shared in the JVM. Two tests point
 * AliceUrl.sandbox elsewhere, and they rely on setUp setting it back before the next test.
 */
package com.lordabex.onboarding

import com.lordabex.onboarding.auth.AuthenticationError
import com.lordabex.onboarding.auth.Response
import com.lordabex.onboarding.auth.SandboxAuthenticator
import com.lordabex.onboarding.sandbox.SandboxManager
import com.lordabex.onboarding.sandbox.UserInfo
import java.net.ServerSocket
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SandboxTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh, unused address.
     */
    private val email = "user-${UUID.randomUUID()}@example.com"

    @Before
    fun setUp() = setUpDevice()

    private fun manager(token: String = SANDBOX_TOKEN) = SandboxManager(token)

    @Test
    fun sandboxManagesAUserAndItsToken() {
        assertEquals(Response.Success("User created"), await<Response> { manager().createUser(UserInfo(email, "Ada", "Lovelace"), it) })
        // A successful getUser hands back the user record as JSON text in its message.
        val user = JSONObject((await<Response> { manager().getUser(email, it) } as Response.Success).message)
        assertEquals("Lovelace", user.getString("last_name"))
        val token = await<Response> { manager().getUserToken(email, it) } as Response.Success
        // The authenticator must hand back the very Success that getUserToken gave, so both return
        // the same token for one user.
        assertEquals(token, await<Response> { SandboxAuthenticator(SANDBOX_TOKEN, UserInfo(email)).execute(it) })
        assertEquals(Response.Success("User deleted"), await<Response> { manager().deleteUser(email, it) })
        // Once the user is deleted, asking for it again maps to CLIENTERROR.
        assertEquals(Response.Failure(AuthenticationError.CLIENTERROR), await<Response> { manager().getUser(email, it) })
    }

    @Test
    fun createUserAndGetUserTokenFetchesTheTokenOfAnExistingUser() {
        val first = await<Response> { manager().createUserAndGetUserToken(UserInfo(email), it) }
        assertEquals(Response.Failure(AuthenticationError.USERALREADYEXISTS), await<Response> { manager().createUser(UserInfo(email), it) })
        // A second call on an existing user repeats the first reply, not USERALREADYEXISTS, so it
        // falls back to fetching the token.
        assertEquals(first, await<Response> { manager().createUserAndGetUserToken(UserInfo(email), it) })
    }

    @Test
    fun repliesAndFailuresMapToAuthenticationErrors() {
        assertEquals(Response.Failure(AuthenticationError.INVALIDSANDBOXTOKEN), await<Response> { manager("wrong").getUserToken(email, it) })
        // The server turns down an empty email, and that maps to CLIENTERROR.
        assertEquals(Response.Failure(AuthenticationError.CLIENTERROR), await<Response> { manager().createUser(UserInfo(""), it) })
        // ServerSocket(0) takes a free port, and use closes it again, so the connection is refused
        // and maps to CONNECTIONERROR.
        AliceUrl.sandbox = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        assertEquals(Response.Failure(AuthenticationError.CONNECTIONERROR), await<Response> { manager().getUser(email, it) })
    }

    @Test
    fun repliesWithoutAMessageOrTokenAreUnknownErrors() {
        // A body that isn't JSON and a JSON object without the expected field both come with
        // status 200 and must still give UNKNOWNERROR.
        for (body in listOf("not json", "{}")) {
            AliceUrl.sandbox = ScriptedServer(200, body = { body }).url
            assertEquals(Response.Failure(AuthenticationError.UNKNOWNERROR), await<Response> { manager().createUser(UserInfo(email), it) })
            assertEquals(Response.Failure(AuthenticationError.UNKNOWNERROR), await<Response> { manager().getUserToken(email, it) })
        }
    }

    @Test
    fun authenticatorRefusesABadEmailWithoutCallingTheServer() {
        // Any request to this closed port would give CONNECTIONERROR, so getting INVALIDMAIL shows
        // the email is checked before any call goes out.
        AliceUrl.sandbox = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        assertEquals(Response.Failure(AuthenticationError.INVALIDMAIL), await<Response> { SandboxAuthenticator(SANDBOX_TOKEN, UserInfo("not-an-email")).execute(it) })
    }
}
