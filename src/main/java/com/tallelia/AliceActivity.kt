package com.tallelia

import android.content.Intent
import android.os.Bundle
import com.lordabex.onboarding.api.Onboarding
import com.lordabex.onboarding.config.OnboardingConfig
import com.facebook.react.ReactActivity

/**
 * Runs the full onboarding for the "config" dictionary it is started with, then passes its result
 * back to the caller unchanged and finishes.
 */
class AliceActivity : ReactActivity() {
    private val REQUEST_CODE_ONBOARDING = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val userToken = intent.getStringExtra("userToken") ?: ""
        val config = OnboardingConfig.fromDictionary(intent.getSerializableExtra("config")!!, userToken)

        Onboarding(this, config).run(REQUEST_CODE_ONBOARDING)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_ONBOARDING) {
            setResult(resultCode, data)
            finish()
        }
    }
}
