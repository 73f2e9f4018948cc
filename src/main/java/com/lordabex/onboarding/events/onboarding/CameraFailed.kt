/*
 * Event subclass whose only payload is a mutable info string.
 */
package com.lordabex.onboarding.events.onboarding

import com.lordabex.onboarding.events.Event

class CameraFailed(var info: String = "") : Event()
