/*
 * Maps 0, 90, 180 and 270 degrees to indexes 0 to 3. Any other value, such as 45, gives 3.
 */
package com.lordabex.onboarding.utils

internal fun getAliceImageRotation(hardwareOrientation: Int) = when (hardwareOrientation) {
    0 -> 0
    90 -> 1
    180 -> 2
    270 -> 3
    else -> 3
}
