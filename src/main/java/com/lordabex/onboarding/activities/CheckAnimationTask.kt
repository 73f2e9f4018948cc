/*
 * Adapts a no-argument callback to Runnable; run only invokes it.
 */
package com.lordabex.onboarding.activities

@Suppress("PackageDirectoryMismatch")
private class CheckAnimationTask(private val callback: () -> Unit): Runnable {
    override fun run(){
        callback.invoke()
    }
}
