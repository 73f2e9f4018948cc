/*
 * Starts the onboarding flow from a host activity. run() publishes a launch event, then opens
 * StatusStageActivity with the config and the event publisher as extras. The companion holds the
 * shared environment and a version string that info() reports.
 */
package com.lordabex.onboarding.api

import androidx.appcompat.app.AppCompatActivity

import android.content.Intent

import com.lordabex.onboarding.AliceUrl
import com.lordabex.onboarding.Enviroment
import com.lordabex.onboarding.activities.StatusStageActivity
import com.lordabex.onboarding.config.OnboardingConfig
import com.lordabex.onboarding.events.EventPublisher
import com.lordabex.onboarding.events.onboarding.OnboardingRan

class Onboarding(val parent: AppCompatActivity,
                 val config: OnboardingConfig) {

    companion object {

        const val version = "v1.6.0"

        /**
         * The new value is stored before AliceUrl.update() is called, so the update runs with it
         * already set.
         */
        var environment: Enviroment = Enviroment.production
            set(value) {
                field = value
                AliceUrl.update()
            }

        fun info(): String {
            return """
                ALiCE Onboarding Client SDK for Android
                version: $version
                services:
                  onboarding: ${AliceUrl.onboarding}
                  sandbox:  ${AliceUrl.sandbox}
                  dashboard: ${AliceUrl.dashboard}
                """
        }
    }

    /**
     * The publisher is looked up by the user token, and that same instance goes into the intent
     * under "publisher". The result comes back to the parent's onActivityResult with this
     * requestCode.
     */
    fun run(requestCode: Int) {
        val publisher = EventPublisher.get(config.userToken)
        publisher.publish(OnboardingRan())

        val intent = Intent(parent, StatusStageActivity::class.java)
        intent.putExtra("config", config)
        intent.putExtra("publisher", publisher)
        parent.startActivityForResult(intent, requestCode)
    }
}
