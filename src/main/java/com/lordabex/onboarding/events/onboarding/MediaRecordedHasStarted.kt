/*
 * Event subclass with no fields, so only its type carries meaning.
 */
package com.lordabex.onboarding.events.onboarding

import com.lordabex.onboarding.events.Event

class MediaRecordedHasStarted : Event()
