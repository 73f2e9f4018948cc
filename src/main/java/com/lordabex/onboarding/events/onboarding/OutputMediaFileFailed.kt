/*
 * Event subclass with no fields, so handlers can match only on its type.
 */
package com.lordabex.onboarding.events.onboarding

import com.lordabex.onboarding.events.Event

class OutputMediaFileFailed : Event()
