/*
 * Serializable config of ordered stages plus an optional component name and version, with serial
 * name BinaryPayload.
 */
package com.lordabex.onboarding

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("BinaryPayload")
class OnboardingConfigBase(
    var stages:ArrayList<StageConfig>,
    var componentName:String? = null,
    var componentVersion:String? = null)
