/*
 * A single shared no-argument action whose invoke does nothing.
 */
package com.lordabex.onboarding.activities

@Suppress("PackageDirectoryMismatch")
private object ShowCustomAlertDialogAction: () -> Unit {
    override fun invoke() { }
}
