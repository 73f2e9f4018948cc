package com.lordabex.onboarding.events

/**
 * alice publishes to the onboarding API; fake only logs.
 */
enum class EventPublisherType {
    alice,
    fake
}
