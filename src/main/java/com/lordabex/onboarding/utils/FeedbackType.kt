/*
 * Names six kinds of feedback, with no values or behavior attached.
 */
package com.lordabex.onboarding.utils

enum class FeedbackType {
    TIMEOUT,
    MISSING_MRZ,
    POOR_QUALITY,
    WRONG_DOC,
    WRONG_DOC_MISSING_FACE,
    WRONG_SIDE
}
