/*
 * Contract for one onboarding step, launched from an activity, with a selectable country.
 */
package com.lordabex.onboarding.stages

import androidx.appcompat.app.AppCompatActivity

internal interface OnboardingStage {
    val defaultCountry: String
    fun execute(parent: AppCompatActivity)
    var typeStage: TypeStage
    fun setSelectedCountry(country: String)
}
