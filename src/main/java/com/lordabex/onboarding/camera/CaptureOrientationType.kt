/*
 * Marks capture orientation as landscape, portrait, or UNDEFINED for neither.
 */
package com.lordabex.onboarding.camera

enum class CaptureOrientationType {
    LANDSCAPE,
    PORTRAIT,
    UNDEFINED
}
