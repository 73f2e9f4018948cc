/*
 * Keeps three mutable base URLs for the onboarding, sandbox and dashboard endpoints, and update
 * resets all three together from Onboarding.environment. Changing the environment leaves these
 * URLs as they are until update is called again.
 */
package com.lordabex.onboarding

import com.lordabex.onboarding.api.Onboarding

public class AliceUrl {
    companion object {
        /**
         * The start values equal the production set, so production hosts apply before any update
         * call.
         */
        var onboarding = "https://apis.vendor.example/onboarding/"
        var sandbox = "https://apis.vendor.example/onboarding/sandbox/"
        var dashboard = "https://apis.vendor.example/onboarding/dashboard/"

        // Points the base URLs at the hosts of the currently selected environment
        fun update() {
            when (Onboarding.environment) {
                Enviroment.preproduction -> {
                    onboarding = "https://pre.vendor.example/onboarding/"
                    sandbox = "https://pre.vendor.example/onboarding/sandbox/"
                    dashboard = "https://pre.vendor.example/onboarding/dashboard/"
                }
                Enviroment.production -> {
                    onboarding = "https://apis.vendor.example/onboarding/"
                    sandbox = "https://apis.vendor.example/onboarding/sandbox/"
                    dashboard = "https://apis.vendor.example/onboarding/dashboard/"
                }
            }
        }
    }
}
