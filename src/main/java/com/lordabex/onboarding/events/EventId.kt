/*
 * Wraps an event identifier; generate fills it with a fresh random UUID string.
 */
package com.lordabex.onboarding.events

import java.util.UUID

class EventId(value: String) {
    var value: String? = value

    companion object {
        fun generate(): EventId {
            val uuid = UUID.randomUUID().toString()
            return EventId(uuid)
        }
    }
}
