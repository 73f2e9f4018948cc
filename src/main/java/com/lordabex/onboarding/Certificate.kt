/*
 * Holds two sha256 pin strings, a main one and a staging one.
 */
package com.lordabex.onboarding

class Certificate {

    companion object {
        val pin = "sha256/S0mHTmqv2QhJEfy5vyPVERSnyMEliJzdC8RXduOjhAs="
        val stagingPin = "sha256/amMeV6gb9QNx0Zf7FtJ19Wa/t2B7KpCF/1n2Js3UuSU="
    }
}
