/*
 * Event subclass carrying a single mutable info string.
 */
package com.lordabex.onboarding.events.onboarding

import com.lordabex.onboarding.events.Event

class ProcessFrameFailed(var info: String = "") : Event()
