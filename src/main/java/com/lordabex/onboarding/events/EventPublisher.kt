/*
 * Picks the IEventPublisher implementation from the fixed type. With alice, get returns an
 * OkHttpPublisher that posts to the onboarding base URL plus user/event and is built with the
 * given user token.
 */
package com.lordabex.onboarding.events

import com.lordabex.onboarding.AliceUrl

class EventPublisher {

    companion object {
        val type = EventPublisherType.alice

        fun get(userToken: String): IEventPublisher {
            if (type == EventPublisherType.alice)
                return okHttpPublisher(userToken)
            return fake()
        }

        fun fake(): IEventPublisher {
            return FakeEventPublisher()
        }

        fun okHttpPublisher(userToken: String): IEventPublisher {
            val url = AliceUrl.onboarding + "user/event"
            return OkHttpPublisher(userToken, url)
        }
    }
}
