/*
 * Enum of document sides; description() maps each one to a lowercase name.
 */
package com.lordabex.onboarding.api

enum class DocumentSide {
    FRONT, BACK, BOTH;

    fun description() : String {

        return when(this) {

            DocumentSide.FRONT -> "front"

            DocumentSide.BACK -> "back"

            DocumentSide.BOTH -> "both"
        }
    }
}
