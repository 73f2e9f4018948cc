/*
 * Event subclass holding detections, each a HashMap from String to Any.
 */
package com.lordabex.onboarding.events.onboarding.SelfieCapturerStage

import com.lordabex.onboarding.events.Event

import java.util.HashMap

class SelfieTriggerActivated(var detections: List<HashMap<String,Any>>) : Event()
