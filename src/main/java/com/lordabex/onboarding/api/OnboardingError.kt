package com.lordabex.onboarding.api

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Represents an error, made of a status code (could be an Http status code) and a message.
 */
sealed class OnboardingError : Parcelable {
    /**
     * Invalid user token
     */
    @Parcelize
    data class InvalidUserToken(val statusCode: Int = 400, val message: String = "Invalid User Token") : OnboardingError()

    /**
     * Client error
     */
    @Parcelize
    data class ClientError(val statusCode: Int = 400, val message: String = "Client error") : OnboardingError()

    /**
     * Server error
     */
    @Parcelize
    data class ServerError(val statusCode: Int = 400, val message: String = "Server error") : OnboardingError()

    /**
     * Invalid issuing country error
     */
    @Parcelize
    data class InvalidIssuingCountryError(val statusCode: Int = 400, val message: String = "Invalid issuing country error") : OnboardingError()

    /**
     * Connection error
     */
    @Parcelize
    data class ConnectionError(val statusCode: Int = 400, val message: String = "Connection error") : OnboardingError()

    /**
     * Unknown error
     */
    @Parcelize
    data class UnknownError(val statusCode: Int = 400, val message: String = "Unknown error") : OnboardingError()

    /**
     * Insufficient faces error
     */
    @Parcelize
    data class InsufficientFaces(val statusCode: Int = 400, val message: String = "Insufficient faces") : OnboardingError()
}
