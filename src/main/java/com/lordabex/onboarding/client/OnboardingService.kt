/*
 * Declares Retrofit endpoints for an onboarding backend; each method returns a Call typed as
 * String that does nothing until the caller executes or enqueues it. Every call sends an
 * Authorization header, and every call except clearDocument also sends an Alice-User-Agent header.
 */
package com.lordabex.onboarding.client

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part

interface OnboardingService {

    @GET("user/status")
    fun getStatus(
        @Header("Authorization") authorization: String,
        @Header("Alice-User-Agent") userAgent: String
    ): Call<String>

    /**
     * Uploads one document side with PUT: the image is a prebuilt part, while side, document_id,
     * manual and fields go as named form parts.
     */
    @Multipart
    @PUT("user/document")
    fun addDocument(
        @Header("Authorization") authorization: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Part documentImage: MultipartBody.Part,
        @Part("side") documentSide: String,
        @Part("document_id") documentId: String,
        @Part("manual") documentManual: Boolean,
        @Part("fields") documentFields: String
    ): Call<String>

    @Multipart
    @POST("user/document")
    fun createDocument(
        @Header("Authorization") authorization: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Part("type") documentType: String,
        @Part("issuing_country") documentIssuingCountries: String
    ): Call<String>

    /**
     * Sends only the Authorization header, with no Alice-User-Agent, unlike the other endpoints.
     */
    @Multipart
    @POST("user/document/clear")
    fun clearDocument(
        @Header("Authorization") authorization: String,
        @Part("document_id") documentId: String,
        @Part("side") documentSide: String
    ): Call<String>

    @Multipart
    @POST("user/selfie")
    fun addFace(
        @Header("Authorization") authorization: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Part faceFile: MultipartBody.Part
    ): Call<String>

    @Multipart
    @POST("user/authenticate")
    fun authenticate(
        @Header("Authorization") authorization: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Part authenticatePart01: MultipartBody.Part
    ): Call<String>

    @GET("documents/supported")
    fun documentsSupported(
        @Header("Authorization") authorization: String,
        @Header("Alice-User-Agent") userAgent: String
    ): Call<String>
}
