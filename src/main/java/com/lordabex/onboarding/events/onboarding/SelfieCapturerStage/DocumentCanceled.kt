/*
 * Distinct type from DocumentIntermediateStage.DocumentCanceled despite identical fields, so the
 * right import matters.
 */
package com.lordabex.onboarding.events.onboarding.SelfieCapturerStage

import com.lordabex.onboarding.events.Event

import java.util.HashMap

class DocumentCanceled(var detections: List<HashMap<String,Any>>) : Event()
