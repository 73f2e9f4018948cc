package com.lordabex.onboarding.client

import okhttp3.MultipartBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part

/**
 * Retrofit interface. Paths resolve against the Retrofit base URL, and every call returns the
 * response body as a String.
 */
interface OnboardingService {

    @GET("user/status")
    fun getStatus(
        @Header("Authorization") auth: String,
        @Header("Alice-User-Agent") userAgent: String
    ): Call<String>

    /**
     * The image goes as a file part; side and document_id say where it belongs in the document.
     */
    @Multipart
    @PUT("user/document")
    fun addDocument(
        @Header("Authorization") auth: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Part image: MultipartBody.Part,
        @Part("side") side: String,
        @Part("document_id") documentId: String,
        @Part("manual") manual: Boolean,
        @Part("fields") fields: String
    ): Call<String>

    @Multipart
    @POST("user/document")
    fun createDocument(
        @Header("Authorization") auth: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Part("type") type: String,
        @Part("issuing_country") country: String
    ): Call<String>

    /**
     * Unlike the other calls, this sends no Alice-User-Agent header.
     */
    @Multipart
    @POST("user/document/clear")
    fun clearDocument(
        @Header("Authorization") auth: String,
        @Part("document_id") documentId: String,
        @Part("side") side: String
    ): Call<String>

    @Multipart
    @POST("user/selfie")
    fun addFace(
        @Header("Authorization") auth: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Part video: MultipartBody.Part
    ): Call<String>

    /**
     * Same request shape as addFace: a video part plus the two headers.
     */
    @Multipart
    @POST("user/authenticate")
    fun authenticate(
        @Header("Authorization") auth: String,
        @Header("Alice-User-Agent") userAgent: String,
        @Part video: MultipartBody.Part
    ): Call<String>

    @GET("documents/supported")
    fun documentsSupported(
        @Header("Authorization") auth: String,
        @Header("Alice-User-Agent") userAgent: String
    ): Call<String>
}
