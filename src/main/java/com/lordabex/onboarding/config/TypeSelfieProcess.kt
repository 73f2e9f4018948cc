/*
 * Maps the two selfie process kinds to and from lowercase string codes. description and
 * stringToTypeSelfieProcess are inverses for the two known codes.
 */
package com.lordabex.onboarding.config

enum class TypeSelfieProcess {
    ADD_SELFIE,AUTHENTICATE;

    fun description(): String {
        return when (this) {
            ADD_SELFIE -> { "add_selfie" }
            AUTHENTICATE -> { "authenticate" }
        }
    }

}

/**
 * Any unknown string, including an empty one, falls back to ADD_SELFIE.
 */
fun stringToTypeSelfieProcess(type: String): TypeSelfieProcess {
    return when (type) {
        "authenticate" -> TypeSelfieProcess.AUTHENTICATE
        "add_selfie" -> TypeSelfieProcess.ADD_SELFIE
        else -> TypeSelfieProcess.ADD_SELFIE
    }
}
