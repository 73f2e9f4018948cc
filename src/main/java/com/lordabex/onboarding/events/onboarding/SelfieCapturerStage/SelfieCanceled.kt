/*
 * Event subclass carrying detections, a list of String-keyed hash maps.
 */
package com.lordabex.onboarding.events.onboarding.SelfieCapturerStage

import com.lordabex.onboarding.events.Event

import java.util.HashMap

class SelfieCanceled(var detections: List<HashMap<String,Any>>) : Event()
