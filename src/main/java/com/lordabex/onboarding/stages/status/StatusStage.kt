/*
 * Stands for the status step of onboarding. Its execute does nothing, so running this stage opens
 * no screen and leaves the parent activity as it is.
 */
package com.lordabex.onboarding.stages.status

import androidx.appcompat.app.AppCompatActivity
import com.lordabex.onboarding.stages.OnboardingStage
import com.lordabex.onboarding.stages.TypeStage

internal class StatusStage: OnboardingStage {
    override var typeStage: TypeStage = TypeStage.STATUS
    override val defaultCountry: String
        get() = TODO("not implemented")
    override fun setSelectedCountry(country: String) {
        TODO("not implemented")
    }
    override fun execute(parent: AppCompatActivity) { /* do nothing */ }
}
