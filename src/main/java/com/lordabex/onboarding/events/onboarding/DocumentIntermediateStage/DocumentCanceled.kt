/*
 * Event subclass carrying detections, a list of String-to-Any hash maps.
 */
package com.lordabex.onboarding.events.onboarding.DocumentIntermediateStage

import com.lordabex.onboarding.events.Event

import java.util.HashMap

class DocumentCanceled(var detections: List<HashMap<String,Any>>) : Event()
