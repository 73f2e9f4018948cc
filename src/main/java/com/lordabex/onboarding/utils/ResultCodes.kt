package com.lordabex.onboarding.utils

import android.app.Activity

/**
 * Result codes the onboarding screens return beside RESULT_OK and RESULT_CANCELED.
 */
const val DISMISS_BUTTON_CODE = Activity.RESULT_FIRST_USER + 1
const val ONBOARDING_ERROR = Activity.RESULT_FIRST_USER + 2
