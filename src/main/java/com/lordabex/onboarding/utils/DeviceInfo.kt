/*
 * Reads the platform, OS version and device model from android.os.Build and joins them into a
 * user-agent string. For example, component "sdk" at version "2.0" on API 30 with release "11",
 * manufacturer "xyz" and model "M1" gives "sdk/2.0 (Android; 30 (11)) Xyz M1".
 */
package com.lordabex.onboarding.utils

import android.os.Build
import java.util.Locale
import kotlin.text.startsWith

internal class DeviceInfo {
    companion object {
        val platform: String
            get() = "Android"

        val platformVersion: String
            get() {
                val version = Build.VERSION.RELEASE
                return "${Build.VERSION.SDK_INT} ($version)"
            }

        val SDKVersion: Int
            get() = Build.VERSION.SDK_INT

        val model: String
            get() {
                val manufacturer = Build.MANUFACTURER
                val model = Build.MODEL
                // The case-insensitive compare stops the maker appearing twice: with manufacturer
                // "xyz" and model "XYZ M1" the result is just "XYZ M1".
                return if (model.lowercase(Locale.ENGLISH).startsWith(manufacturer.lowercase(Locale.ENGLISH))) {
                    capitalize(model)
                } else {
                    "${capitalize(manufacturer)} $model"
                }
            }

        /**
         * A null name or version is written out as the text "null".
         */
        fun getUserAgent(componentName: String?, componentVersion: String?): String {
            return "$componentName/$componentVersion ($platform; $platformVersion) $model"
        }

        /**
         * Only the first character is upper-cased and the rest stays as it is. A null or empty
         * input gives "".
         */
        private fun capitalize(str: String?): String {
            if (str == null || str.isEmpty()) {
                return ""
            }
            val first = str[0]

            return if (Character.isUpperCase(first)) {
                str
            } else {
                Character.toUpperCase(first).toString() + str.substring(1)
            }
        }
    }
}
