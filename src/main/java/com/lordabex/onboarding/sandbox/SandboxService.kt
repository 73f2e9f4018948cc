/*
 * Declares Retrofit HTTP calls for managing sandbox users: reading, deleting and fetching a token
 * for a user identified by email in the URL path, and creating one. Every call sends the given
 * Authorization header value and returns an unexecuted Call whose response body is read as a
 * String.
 */
package com.lordabex.onboarding.sandbox

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

internal interface SandboxService {
    @DELETE("user/{email}")
    fun deleteUser(
        @Header("Authorization") auth: String,
        @Path("email") email: String): Call<String>

    @GET("user/{email}")
    fun getUser(
        @Header("Authorization") auth: String,
        @Path("email") email: String): Call<String>

    /**
     * Multipart form: each argument below is sent as its own part under the name shown.
     */
    @Multipart
    @POST("user")
    fun createUser(
        @Header("Authorization") auth: String,
        @Part("email") email: String,
        @Part("first_name") firstName: String,
        @Part("last_name") lastName: String,
        @Part("device_platform") devicePlatform: String,
        @Part("device_platform_version") devicePlatformVersion: String,
        @Part("device_model") deviceModel: String
    ): Call<String>

    @GET("user/token/{email}")
    fun getUserToken(
        @Header("Authorization") auth: String,
        @Path("email") email: String): Call<String>
}
