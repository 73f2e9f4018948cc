/*
 * Checks how OnboardingClient maps each HTTP status to a Response. A ScriptedServer answers the
 * calls with the listed statuses in order, and a port with nothing listening covers the connection
 * failure.
 */
package com.lordabex.onboarding

import com.lordabex.onboarding.api.OnboardingError
import com.lordabex.onboarding.api.OnboardingResponse
import com.lordabex.onboarding.client.OnboardingClient
import com.lordabex.onboarding.client.OnboardingClient.Response
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ClientTest {

    @Test
    fun repliesMapToSuccessOrToTheErrorOfTheirStatus() {
        // Per this table, 2xx gives Success with the raw body. 401 and 403 give an invalid token
        // error, while 402, 404 and 422 give a client error. 400 and 409 give an UnknownError with
        // no message, and 503 a server error. Each error with a message takes it from
        // error.message in the body.
        val expected = listOf(
            200 to Response.Success(OnboardingResponse(200, """{"message":"reply 200","error":{"message":"error 200"}}""")),
            206 to Response.Success(OnboardingResponse(206, """{"message":"reply 206","error":{"message":"error 206"}}""")),
            204 to Response.Success(OnboardingResponse(204, "")),
            401 to Response.Failure(OnboardingError.InvalidUserToken(401, "error 401")),
            403 to Response.Failure(OnboardingError.InvalidUserToken(403, "error 403")),
            402 to Response.Failure(OnboardingError.ClientError(402, "error 402")),
            404 to Response.Failure(OnboardingError.ClientError(404, "error 404")),
            422 to Response.Failure(OnboardingError.ClientError(422, "error 422")),
            400 to Response.Failure(OnboardingError.UnknownError()),
            409 to Response.Failure(OnboardingError.UnknownError()),
            503 to Response.Failure(OnboardingError.ServerError(503, "error 503")))
        // The server is given only the status codes, in table order, so the loop must call
        // getStatus once per row in that same order.
        val client = OnboardingClient(ScriptedServer(*expected.map { it.first }.toIntArray()).url, "token")
        for ((code, response) in expected) {
            assertEquals("status $code", response, await<Response> { client.getStatus(it) })
        }
        // ServerSocket(0) takes a free port and use closes it at once, so nothing listens there
        // and the call fails to connect.
        val offline = OnboardingClient("http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/", "token")
        assertEquals(Response.Failure(OnboardingError.ConnectionError()), await<Response> { offline.getStatus(it) })
    }
}
