/*
 * Wraps text recognized by Firebase ML Kit as a ProcessorResult for processor callbacks.
 */
package com.lordabex.onboarding.facedetection

import com.google.firebase.ml.vision.text.FirebaseVisionText

class TextResult (var result: FirebaseVisionText): ProcessorResult
