/*
 * Parcelable onboarding outcome in four cases: success with a response (a fresh one by default),
 * failure with an error, cancel, or dismiss button.
 */
package com.lordabex.onboarding.api

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

sealed class OnboardingResult : Parcelable {

    @Parcelize
    class Success(val response: OnboardingResponse = OnboardingResponse()) : OnboardingResult()
    @Parcelize
    class Failure(val response: OnboardingError) : OnboardingResult()
    @Parcelize
    class Cancel() : OnboardingResult()
    @Parcelize
    class DismissButton() : OnboardingResult()
}
