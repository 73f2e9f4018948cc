/*
 * Event subclass recording elapsedTime as a Long that defaults to zero.
 */
package com.lordabex.onboarding.events.onboarding

import com.lordabex.onboarding.events.Event

class OnboardingCanceled(var elapsedTime: Long = 0) : Event()
