package com.lordabex.onboarding.api

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Response of a successful operation.
 * @param statusCode status code of the response
 * @param content String content of the response
 */
@Parcelize
data class OnboardingResponse(val statusCode: Int = 200, val content: String = "Ok") : Parcelable
