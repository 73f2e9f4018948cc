/*
 * Counts document-check response codes across capture attempts and turns those counts into one
 * feedback category and a localized title and subtitle pair. Callers feed codes through
 * updateCounter, ask getFeedbackToShow for a FeedbackType, then pass that type to
 * getMessageToShow, while the threshold checks decide whether an alert is due at all. Counts
 * persist across calls until a reset method clears them, and getFeedbackToShow itself shrinks
 * wrongSideCount, so calling it twice can give different answers.
 */
package com.lordabex.onboarding.utils

import android.content.Context
import com.lordabex.onboarding.R
import com.lordabex.onboarding.api.DocumentSide
import com.lordabex.onboarding.api.DocumentType

class ManagerUserFeedback(var context: Context) {

    private var codeNotDetectedCount: Int = 0 //211
    private var codeNotExtractedCount: Int = 0 //212
    private var docUnmatchedCount: Int = 0 //213
    private var wrongDocCount: Int = 0 //214
    private var wrongSideCount: Int = 0 //215
    private var needsMoreImagesCount: Int = 0 //206
    /**
     * These two counters are public and no method here changes them, so callers own both their
     * increments and their resets.
     */
    var connexionErrorCount: Int = 0
    var unknownServerErrorCount: Int = 0
    /**
     * Counts codes 211 to 214 only, and it drives isNeccesaryToShowAlert.
     */
    private var knownServerErrorCount: Int  = 0

    fun updateCounter(responseCode: Int) {

        when(responseCode) {
            // 206 and 215 update their own counters but not knownServerErrorCount, so they never
            // bring the alert threshold closer.
            206 -> {
                needsMoreImagesCount += 1
            }
            211 -> {
                knownServerErrorCount += 1
                codeNotDetectedCount += 1
            }
            212 -> {
                knownServerErrorCount += 1
                codeNotExtractedCount += 1
            }
            213 -> {
                knownServerErrorCount += 1
                docUnmatchedCount += 1
            }
            214 -> {
                knownServerErrorCount += 1
                wrongDocCount += 1
            }
            215 -> {
                wrongSideCount += 1
            }
        }
    }

    /**
     * Leaves needsMoreImagesCount and the two public error counters untouched.
     */
    fun resetCounters() {
        knownServerErrorCount = 0
        codeNotDetectedCount = 0
        codeNotExtractedCount = 0
        docUnmatchedCount = 0
        wrongDocCount = 0
        wrongSideCount = 0
    }

    fun resetWrongSideCount() {
        this.wrongSideCount = 0
    }

    fun getFeedbackToShow(docType: DocumentType, docSide: DocumentSide, docCountry: String) : FeedbackType {

        // Integer division on each call weakens wrong-side hits: 7 becomes 1 and 3 becomes 0, so
        // fewer than four drop out of the ranking below.
        this.wrongSideCount /= 4

        var feedbackTypeToReturn: FeedbackType

        // When no code has been counted at all, the result is a timeout.
        if ( (this.codeNotDetectedCount + this.needsMoreImagesCount + this.codeNotExtractedCount + this.docUnmatchedCount
                    + this.wrongDocCount + this.wrongSideCount) == 0) {
            feedbackTypeToReturn = FeedbackType.TIMEOUT
        } else if (this.needsMoreImagesCount > 1) {
            feedbackTypeToReturn = FeedbackType.POOR_QUALITY
        } else {
            val mapToCheck = listOf(
                211 to codeNotDetectedCount,
                212 to codeNotExtractedCount,
                213 to docUnmatchedCount,
                214 to wrongDocCount,
                215 to wrongSideCount
            )

            // maxByOrNull keeps the first of equal maxima, so on a tie the earlier code in this
            // list wins, e.g. 211 and 214 both at 2 yield MISSING_MRZ.
            val maxValueKey = mapToCheck.maxByOrNull {it.second}?.first
            maxValueKey.also {
                feedbackTypeToReturn = when (it) {
                    211 -> FeedbackType.MISSING_MRZ
                    212 -> FeedbackType.POOR_QUALITY
                    213 -> FeedbackType.WRONG_DOC
                    214 -> FeedbackType.WRONG_DOC
                    // The front side of a Spanish residence permit reports a missing face instead
                    // of a wrong side.
                    215 -> if(docType == DocumentType.RESIDENCEPERMIT && docCountry == "ESP" && docSide == DocumentSide.FRONT) { FeedbackType.WRONG_DOC_MISSING_FACE } else { FeedbackType.WRONG_SIDE }
                    else -> FeedbackType.TIMEOUT
                }
            }
        }
        return feedbackTypeToReturn
    }

    fun getMessageToShow(docType: DocumentType, docSide: DocumentSide, docCountry: String, feedbackType: FeedbackType): Pair<String, String> {

        var title = ""
        var subtitle = ""

        when(feedbackType) {
            FeedbackType.TIMEOUT -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_timeout)
                subtitle = context.getString(R.string.onboarding_doc_capturer_alert_subtitle_timeout)
            }
            FeedbackType.POOR_QUALITY -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_poor_quality)
                subtitle = context.getString(R.string.onboarding_doc_capturer_alert_subtitle_poor_quality)
            }
            FeedbackType.MISSING_MRZ -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_missing_mrz)
                if(docType == DocumentType.PASSPORT) {
                    subtitle = context.getString(R.string.onboarding_doc_capturer_alert_subtitle_passport_missing_mrz)
                } else {
                    // The subtitle template receives the lowercased document type name and the
                    // translated country, and translateCountryName needs listOfCorrespondences set
                    // for non-three-letter codes other than "OTH".
                    subtitle = context.getString(R.string.onboarding_doc_capturer_alert_subtitle_missing_mrz, InternationalizationUtils.documentTypeToAndroidString(context, docType).lowercase(), InternationalizationUtils.translateCountryName(docCountry, context))
                }
            }
            FeedbackType.WRONG_DOC -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_wrong_doc)
                subtitle = context.getString(R.string.onboarding_doc_capturer_alert_subtitle_wrong_doc, InternationalizationUtils.documentTypeToAndroidString(context, docType).lowercase(), InternationalizationUtils.translateCountryName(docCountry, context))
            }
            FeedbackType.WRONG_DOC_MISSING_FACE -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_wrong_doc)
                subtitle = context.getString(R.string.onboarding_doc_capturer_alert_subtitle_wrong_doc_residencepermit_esp)
            }
            FeedbackType.WRONG_SIDE -> {
                title = context.getString(R.string.onboarding_doc_capturer_alert_title_wrong_side)
                // For a BOTH side, the inserted side label is empty.
                subtitle = context.getString(R.string.onboarding_doc_capturer_alert_subtitle_wrong_side, InternationalizationUtils.documentSideToAndroidString(context, docSide, docType).lowercase())
            }
        }

        return Pair(title, subtitle)
    }

    fun isNeccesaryToShowAlert() : Boolean {
        // The alert fires from the fourth known server error, while the two checks below use
        // three.
        return (knownServerErrorCount >= 4)
    }

    fun isNeccesaryShowConnexionErrorAlertView() : Boolean {
        return (connexionErrorCount >= 3)
    }

    fun isNeccesaryShowServerErrorAlertView() : Boolean {
        return (unknownServerErrorCount >= 3)
    }
}
