/*
 * Distinct type from DocumentIntermediateStage.DocumentUploaded despite identical fields and
 * defaults.
 */
package com.lordabex.onboarding.events.onboarding.SelfieCapturerStage

import com.lordabex.onboarding.events.Event

class DocumentUploaded(var elapsedTime: Long = 0, var numFaceDetected: Int = 0) :
    Event()
