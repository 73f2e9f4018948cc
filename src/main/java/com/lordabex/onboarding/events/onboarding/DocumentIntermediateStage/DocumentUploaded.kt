/*
 * Event subclass with elapsedTime and numFaceDetected, both defaulting to zero.
 */
package com.lordabex.onboarding.events.onboarding.DocumentIntermediateStage

import com.lordabex.onboarding.events.Event

class DocumentUploaded(var elapsedTime: Long = 0, var numFaceDetected: Int = 0) :
    Event()
