/*
 * Event subclass with the same shape as OnboardingCanceled: one Long elapsedTime, defaulting to
 * zero.
 */
package com.lordabex.onboarding.events.onboarding

import com.lordabex.onboarding.events.Event

class OnboardingFailed(var elapsedTime: Long = 0) : Event()
