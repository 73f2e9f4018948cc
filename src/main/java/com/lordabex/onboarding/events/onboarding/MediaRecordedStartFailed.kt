/*
 * Event subclass with a single info string and no other state.
 */
package com.lordabex.onboarding.events.onboarding

import com.lordabex.onboarding.events.Event

class MediaRecordedStartFailed(var info: String = "") : Event()
