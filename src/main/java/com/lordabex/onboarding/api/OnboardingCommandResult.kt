/*
 * Sealed set of onboarding outcomes: success, failure, cancel and dismiss button. Each is
 * @Parcelize, so it can be put into an Intent or Bundle.
 */
package com.lordabex.onboarding.api

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

sealed class OnboardingCommandResult : Parcelable {
    @Parcelize
    class Success(val response: OnboardingResponse = OnboardingResponse()) : OnboardingCommandResult()
    @Parcelize
    class Failure(val response: OnboardingError) : OnboardingCommandResult()
    @Parcelize
    class Cancel() : OnboardingCommandResult()
    @Parcelize
    class DismissButton() : OnboardingCommandResult()
}
