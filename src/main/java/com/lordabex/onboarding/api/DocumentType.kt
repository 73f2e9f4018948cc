/*
 * Lists the document types and converts them to and from lowercase names.
 */
package com.lordabex.onboarding.api

enum class DocumentType {
    IDCARD, DRIVERLICENSE, PASSPORT, RESIDENCEPERMIT;

    fun description() : String {

        return when(this) {

            IDCARD -> "idcard"

            DRIVERLICENSE -> "driverlicense"

            DocumentType.PASSPORT -> "passport"

            DocumentType.RESIDENCEPERMIT -> "residencepermit"

        }
    }

    companion object {
        /**
         * Reverses description(). Any other string, including a different case such as "PASSPORT",
         * falls back to IDCARD.
         */
        fun value(value: String) : DocumentType {
            return when (value) {
                "idcard" -> IDCARD
                "driverlicense" -> DRIVERLICENSE
                "passport" -> PASSPORT
                "residencepermit" -> RESIDENCEPERMIT
                else -> IDCARD
            }

        }
    }
}
