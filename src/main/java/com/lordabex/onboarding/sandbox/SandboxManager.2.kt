package com.lordabex.onboarding.sandbox

import com.lordabex.onboarding.auth.AuthenticationError
import com.lordabex.onboarding.auth.Response
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback

/* This method is used by the SandboxManager to get the result of the network requests.
 * The call asynchronously tries to connect to the sandbox API
 */
internal inline fun <reified T> Call<T>.enqueue(crossinline result: (Response) -> Unit) {
    enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, error: Throwable) {
            // Any transport failure, such as no connection or a timeout, maps to CONNECTIONERROR.
            result(Response.Failure(AuthenticationError.CONNECTIONERROR))
        }

        override fun onResponse(call: Call<T>, response: retrofit2.Response<T>) {
            // Branches are tried in order, so 401 and 409 must stay above the 400..499 range or
            // they would fall into CLIENTERROR.
            when (response.code()) {
                200 -> {
                    // Only a String body is parsed; a null or other body on a 200 reports
                    // UNKNOWNERROR.
                    when (val body = response.body()) {
                        is String -> {
                            val jsonObj = JSONObject(body)
                            // A non-null "message" wins over "user_token"; if both are absent,
                            // getString throws JSONException inside this callback.
                            if (!jsonObj.isNull("message")) {
                                val responseClass = jsonObj.getString("message")
                                result(Response.Success(responseClass))
                            } else {
                                val responseClass = jsonObj.getString("user_token")
                                result(Response.Success(responseClass))
                            }
                        }
                        else -> result(Response.Failure(AuthenticationError.UNKNOWNERROR))
                    }
                }
                401 -> {
                    result(Response.Failure((AuthenticationError.INVALIDSANDBOXTOKEN)))
                }
                409 -> {
                    result(Response.Failure((AuthenticationError.USERALREADYEXISTS)))
                }
                in 400..499 -> {
                    result(Response.Failure(AuthenticationError.CLIENTERROR))
                }
                in 500..599 -> {
                    result(Response.Failure(AuthenticationError.SERVERERROR))
                }
                else -> {
                    result(Response.Failure(AuthenticationError.UNKNOWNERROR))
                }
            }
        }
    })
}
