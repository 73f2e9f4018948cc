/*
 * Event subclass without fields, so only its class conveys meaning.
 */
package com.lordabex.onboarding.events.onboarding

import com.lordabex.onboarding.events.Event

class OnboardingRan : Event()
