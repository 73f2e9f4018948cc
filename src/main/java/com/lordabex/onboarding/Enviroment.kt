/*
 * Lists the two environments that AliceUrl.update maps to host sets.
 */
package com.lordabex.onboarding

public enum class Enviroment {
    production,
    preproduction
}
