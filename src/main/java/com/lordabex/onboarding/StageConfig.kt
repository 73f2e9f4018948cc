package com.lordabex.onboarding

import kotlinx.serialization.Serializable

/**
 * One entry of OnboardingConfigBase.stages: "addSelfie", or "addDocument" with its type and
 * issuing country.
 */
@Serializable
class StageConfig(
    var stage: String,
    var type: String? = null,
    var issuingCountry: String? = null)
