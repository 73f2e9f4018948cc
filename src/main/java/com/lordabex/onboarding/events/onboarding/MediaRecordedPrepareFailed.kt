/*
 * Event subclass carrying one mutable info string, the same shape as CameraFailed.
 */
package com.lordabex.onboarding.events.onboarding

import com.lordabex.onboarding.events.Event

class MediaRecordedPrepareFailed(var info: String = "") : Event()
