package com.lordabex.onboarding.utils

/**
 * Splits a camelCase name at each capital and joins the lowercased words with separator, so
 * "elapsedTime" gives "elapsed_time".
 */
fun String.snakeCased(separator: String = "_"): String = buildString {
    this@snakeCased.forEachIndexed { index, char ->
        if (char.isUpperCase() && index > 0) append(separator)
        append(char.lowercaseChar())
    }
}
