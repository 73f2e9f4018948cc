/*
 * Identifies whether an image comes from the back or front camera.
 */
package com.lordabex.onboarding.camera

enum class CameraType {
    BACK_CAMERA,
    FRONT_CAMERA
}
