/*
 * Turns onboarding enums and country codes into user-facing text: localized document type and side
 * labels, a flag string built from a two-letter region, and a localized country name. Everything
 * sits in a companion object, so callers need no instance. For codes that are not three letters,
 * translateCountryName reads the shared listOfCorrespondences, which must be assigned first or
 * Kotlin throws for the uninitialized lateinit property.
 */
package com.lordabex.onboarding.utils

import android.content.Context
import com.lordabex.onboarding.R
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentType
import com.neovisionaries.i18n.CountryCode
import java.util.Locale
import org.json.JSONObject

internal class InternationalizationUtils {

    companion object {
        /**
         * Holds display names for non-three-letter country keys; the part of each name before " -"
         * is swapped for the localized country name.
         */
        lateinit var listOfCorrespondences : JSONObject

        fun documentTypeToAndroidString(context: Context, documentType: DocumentType): String {
            var textToShow: String = ""

            documentType.also {textToShow =
                when (it) {
                    DocumentType.IDCARD -> context.getString(R.string.onboarding_stages_id_card)
                    DocumentType.DRIVERLICENSE -> context.getString(R.string.onboarding_stages_driver_license)
                    DocumentType.PASSPORT -> context.getString(R.string.onboarding_stages_passport)
                    DocumentType.RESIDENCEPERMIT -> context.getString(R.string.onboarding_stages_residence_permit)
                }
            }

            return textToShow
        }

        fun documentSideToAndroidString(context: Context,documentSide: DocumentSide, documentType: DocumentType): String {

            var textToShow: String = ""


            documentSide.also {textToShow =
                when (it) {
                    DocumentSide.FRONT -> {
                        // Passports label their front as the info page instead of a front side.
                        if(documentType == DocumentType.PASSPORT) {
                            context.getString(R.string.onboarding_sides_info_page)
                        } else {
                            context.getString(R.string.onboarding_sides_front)
                        }
                    }
                    DocumentSide.BACK -> {
                        context.getString(R.string.onboarding_sides_back)
                    }
                    // BOTH has no single-side label, so callers get an empty string.
                    DocumentSide.BOTH -> {
                        ""
                    }
                }
            }
            return textToShow
        }

        fun toFlagEmoji(country: String): String {
            // Codes longer than three characters keep their first two characters, shorter ones go
            // through CountryCode to reach the alpha-2 form, and "OTH" yields empty.
            var originalStringCountry = if (country == "OTH") { "" } else { if(country.length > 3) { country.substring(0,2) } else { CountryCode.getByCode(country).alpha2 }   }

            // An empty code returns the character for a fixed code point, and a result that is not
            // two characters long is returned unchanged.
            if(originalStringCountry.isEmpty()) {
                return String(Character.toChars(127757))
            } else if (originalStringCountry.length != 2) {
                return originalStringCountry
            }

            originalStringCountry = originalStringCountry.uppercase(Locale.getDefault())
            // Each letter moves by the same offset: for 'E', 0x45 - 0x41 = 4, plus 0x1F1E6 gives
            // 0x1F1EA.
            val firstChar = Character.codePointAt(originalStringCountry, 0) - 0x41 + 0x1F1E6
            val secondChar = Character.codePointAt(originalStringCountry, 1) - 0x41 + 0x1F1E6

            // If either character is not a letter, the uppercased code is returned as plain text.
            return if (Character.isLetter(originalStringCountry[0]) && Character.isLetter(originalStringCountry[1]))
                String(Character.toChars(firstChar)) + String(Character.toChars(secondChar))
            else originalStringCountry
        }

        fun translateCountryName(countryCode: String, context: Context): String {

            if(countryCode == "OTH") {
                return context.getString(R.string.onboarding_country_selector_other)
            }

            if(countryCode.length == 3) {
                val countryCode = CountryCode.getByCode(countryCode).alpha2
                val locale = Locale.getDefault()
                return Locale.Builder().setRegion(countryCode).build().getDisplayCountry(locale)
            } else {
                val nameOfCountry  = listOfCorrespondences.get(countryCode) as String
                val countryCode = countryCode.substring(0,2)
                val locale = Locale.getDefault()
                val countryNameTranslated =  Locale.Builder().setRegion(countryCode).build().getDisplayCountry(locale)
                // Without " -" in the stored name, substringBefore returns all of it and the whole
                // name is replaced; otherwise the suffix after the hyphen is kept.
                val nameWithSpacesAndHypen = nameOfCountry.substringBefore(" -")
                val nameOfCountryTranslated = nameOfCountry.replace(nameWithSpacesAndHypen, countryNameTranslated)
                return nameOfCountryTranslated
            }
        }

    }
}
