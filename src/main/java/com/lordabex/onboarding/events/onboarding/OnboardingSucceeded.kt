/*
 * Event subclass holding elapsedTime, a Long that defaults to zero.
 */
package com.lordabex.onboarding.events.onboarding

import com.lordabex.onboarding.events.Event

class OnboardingSucceeded(var elapsedTime: Long = 0) : Event()
