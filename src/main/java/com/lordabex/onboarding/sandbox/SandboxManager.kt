package com.lordabex.onboarding.sandbox

import com.lordabex.onboarding.AliceUrl
import com.lordabex.onboarding.Certificate
import com.lordabex.onboarding.auth.AuthenticationError
import com.lordabex.onboarding.auth.Response
import com.lordabex.onboarding.utils.DeviceInfo
import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * A class that manages functions that use directly the sandbox token.
 * @param sandboxToken Is the sandbox token of your organization that is taken from the panel.
 * Important: these functions shouldn't be used inside your application, the organization sandbox token should be kept and
 * managed in your servers. For testing purposes you can use this class or anything similar.
 */
class SandboxManager(private val sandboxToken: String) {

    // Backend url.
    private val url = AliceUrl.sandbox

    // Backend service.
    private val service: SandboxService

    /**
     * Requests to either listed host fail unless the server's certificate chain contains a key
     * matching that host's pin. Hosts not listed here are not pinned.
     */
    init {
        // Certificate pinning for SSL security.
        val client = OkHttpClient.Builder()
            .certificatePinner(
                CertificatePinner.Builder()
                    .add("apis.idvendor.example", Certificate.pin)
                    .add("pre.idvendor.example", Certificate.stagingPin)
                    .build()
            )
            .build()

        // The scalars converter hands bodies over as raw strings, and they are parsed by hand with
        // JSONObject below. Retrofit rejects a base url that does not end in "/".
        val retrofit = Retrofit.Builder()
            .client(client)
            .baseUrl(url)
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()

        // One service instance is built per manager and shared by every call.
        service = retrofit.create(SandboxService::class.java)
    }

    /**
     * Creates a new user in the servers.
     * @param userInfo Contains all the info that will be requested to the servers.
     * @param callback returns a Success with the response message or user token, a Failure if the user already exists in the servers or an error detail in other cases.
     */
    fun createUser(userInfo: UserInfo, callback: (response: Response) -> Unit) {

        // A null or empty first name becomes "", so the !! in the request below cannot throw. The
        // caller's UserInfo is changed in place.
        if (userInfo.firstName.isNullOrEmpty()) {
            userInfo.firstName = ""
        }

        // Same rule for the last name, which keeps its !! below from throwing.
        if (userInfo.lastName.isNullOrEmpty()) {
            userInfo.lastName = ""
        }

        service.createUser(
            "Bearer $sandboxToken",
            userInfo.email,
            userInfo.firstName!!,
            userInfo.lastName!!,
            DeviceInfo.platform,
            DeviceInfo.platformVersion,
            DeviceInfo.model
        ).enqueue(object : Callback<String> {

            override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                // Branch order matters. `when` takes the first branch that fits, so 401 and 409
                // must come before the 400..499 range, or both specific errors would be reported
                // as CLIENTERROR.
                when (response.code()) {
                    200 -> {
                        val body = response.body()
                        // A 200 with no body gives null here and is reported as UNKNOWNERROR.
                        if (body is String) {
                            val json = try { JSONObject(body) } catch (e: JSONException) { null }
                            // isNull is true both when "message" is absent and when it holds JSON
                            // null. When both keys are present, "message" wins. If neither is
                            // present, or the body is not JSON, the reply is an UNKNOWNERROR.
                            if (json != null && !json.isNull("message")) {
                                callback(Response.Success(json.getString("message")))
                            } else if (json != null && json.has("user_token")) {
                                callback(Response.Success(json.getString("user_token")))
                            } else {
                                callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                            }
                        } else {
                            callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                        }
                    }
                    401 -> {
                        callback(Response.Failure(AuthenticationError.INVALIDSANDBOXTOKEN))
                    }
                    409 -> {
                        callback(Response.Failure(AuthenticationError.USERALREADYEXISTS))
                    }
                    in 400..499 ->
                        callback(Response.Failure(AuthenticationError.CLIENTERROR))
                    in 500..599 ->
                        callback(Response.Failure(AuthenticationError.SERVERERROR))
                    else ->
                        callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                }
            }

            // Reached for transport failures such as no network or a timeout. HTTP error codes
            // arrive in onResponse instead.
            override fun onFailure(call: Call<String>, error: Throwable) {
                callback(Response.Failure(AuthenticationError.CONNECTIONERROR))
            }

        })
    }

    /**
     * Deletes a user in the servers.
     * @param email Email of the user to remove from the servers.
     * @param callback returns a Success or a Failure with an error detail.
     */
    fun deleteUser(email: String, callback: (response: Response) -> Unit) {
        service.deleteUser("Bearer $sandboxToken", email)
            .enqueue(object : Callback<String> {

                override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                    // Same status mapping and body parsing as in createUser.
                    when (response.code()) {
                        200 -> {
                            val body = response.body()
                            if (body is String) {
                                val json = try { JSONObject(body) } catch (e: JSONException) { null }
                                if (json != null && !json.isNull("message")) {
                                    callback(Response.Success(json.getString("message")))
                                } else if (json != null && json.has("user_token")) {
                                    callback(Response.Success(json.getString("user_token")))
                                } else {
                                    callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                                }
                            } else {
                                callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                            }
                        }
                        401 -> {
                            callback(Response.Failure(AuthenticationError.INVALIDSANDBOXTOKEN))
                        }
                        409 -> {
                            callback(Response.Failure(AuthenticationError.USERALREADYEXISTS))
                        }
                        in 400..499 ->
                            callback(Response.Failure(AuthenticationError.CLIENTERROR))
                        in 500..599 ->
                            callback(Response.Failure(AuthenticationError.SERVERERROR))
                        else ->
                            callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                    }
                }

                override fun onFailure(call: Call<String>, error: Throwable) {
                    callback(Response.Failure(AuthenticationError.CONNECTIONERROR))
                }

            })

    }

    /**
     * Gets a user registered in the servers.
     * @param email Email of the user to get from the servers.
     * @param callback returns a Success or a Failure with an error detail.
     */
    fun getUser(email: String, callback: (response: Response) -> Unit) {
        service.getUser("Bearer $sandboxToken", email)
            .enqueue(object : Callback<String> {

                override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                    // Same status mapping and body parsing as in createUser.
                    when (response.code()) {
                        200 -> {
                            val body = response.body()
                            if (body is String) {
                                val json = try { JSONObject(body) } catch (e: JSONException) { null }
                                if (json != null && !json.isNull("message")) {
                                    callback(Response.Success(json.getString("message")))
                                } else if (json != null && json.has("user_token")) {
                                    callback(Response.Success(json.getString("user_token")))
                                } else {
                                    callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                                }
                            } else {
                                callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                            }
                        }
                        401 -> {
                            callback(Response.Failure(AuthenticationError.INVALIDSANDBOXTOKEN))
                        }
                        409 -> {
                            callback(Response.Failure(AuthenticationError.USERALREADYEXISTS))
                        }
                        in 400..499 ->
                            callback(Response.Failure(AuthenticationError.CLIENTERROR))
                        in 500..599 ->
                            callback(Response.Failure(AuthenticationError.SERVERERROR))
                        else ->
                            callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                    }
                }

                override fun onFailure(call: Call<String>, error: Throwable) {
                    callback(Response.Failure(AuthenticationError.CONNECTIONERROR))
                }

            })
    }

    /**
     * Gets the user token of a user registered in the servers.
     * @param email Email of the user to get the user token from the servers.
     * @param callback returns a Success or a Failure with an error detail.
     */
    fun getUserToken(email: String, callback: (response: Response) -> Unit) {
        service.getUserToken("Bearer $sandboxToken", email)
            .enqueue(object : Callback<String> {

                override fun onResponse(call: Call<String>, response: retrofit2.Response<String>) {
                    // Same status mapping and body parsing as in createUser. A 200 carrying a
                    // "message" yields that text instead of a token.
                    when (response.code()) {
                        200 -> {
                            val body = response.body()
                            if (body is String) {
                                val json = try { JSONObject(body) } catch (e: JSONException) { null }
                                if (json != null && !json.isNull("message")) {
                                    callback(Response.Success(json.getString("message")))
                                } else if (json != null && json.has("user_token")) {
                                    callback(Response.Success(json.getString("user_token")))
                                } else {
                                    callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                                }
                            } else {
                                callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                            }
                        }
                        401 -> {
                            callback(Response.Failure(AuthenticationError.INVALIDSANDBOXTOKEN))
                        }
                        409 -> {
                            callback(Response.Failure(AuthenticationError.USERALREADYEXISTS))
                        }
                        in 400..499 ->
                            callback(Response.Failure(AuthenticationError.CLIENTERROR))
                        in 500..599 ->
                            callback(Response.Failure(AuthenticationError.SERVERERROR))
                        else ->
                            callback(Response.Failure(AuthenticationError.UNKNOWNERROR))
                    }
                }

                override fun onFailure(call: Call<String>, error: Throwable) {
                    callback(Response.Failure(AuthenticationError.CONNECTIONERROR))
                }

            })
    }

    /**
     * Creates and gets the user token of new user in the servers. If the user is already registered in the servers it gets the user token.
     * @param userInfo Contains all the info that will be requested to the servers.
     * @param callback returns a Success or a Failure with an error detail.
     */
    fun createUserAndGetUserToken(userInfo: UserInfo, callback: (response: Response) -> Unit) {
        // The Success value from createUser is dropped. The caller only receives the result of
        // getUserToken or the createUser failure.
        createUser(userInfo) { responseCreateUser ->
            when (responseCreateUser) {
                is Response.Success ->
                    getUserToken(userInfo.email) { responseGetUserToken ->
                        callback(responseGetUserToken)
                    }
                is Response.Failure -> {
                    // A 409 from createUser means the user already exists, so the token is fetched
                    // anyway. This makes the call repeatable for the same email. Every other
                    // failure is passed on unchanged.
                    when (responseCreateUser.error) {
                        AuthenticationError.USERALREADYEXISTS -> {
                            getUserToken(userInfo.email) { responseGetUserToken ->
                                callback(responseGetUserToken)
                            }
                        }
                        else -> {
                            callback(responseCreateUser)
                        }
                    }
                }
            }
        }
    }
}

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
                                val message = jsonObj.getString("message")
                                result(Response.Success(message))
                            } else {
                                val userToken = jsonObj.getString("user_token")
                                result(Response.Success(userToken))
                            }
                        }
                        else -> result(Response.Failure(AuthenticationError.UNKNOWNERROR))
                    }
                }
                401 -> {
                    result(Response.Failure(AuthenticationError.INVALIDSANDBOXTOKEN))
                }
                409 -> {
                    result(Response.Failure(AuthenticationError.USERALREADYEXISTS))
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
