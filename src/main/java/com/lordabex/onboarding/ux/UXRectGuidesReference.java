package com.lordabex.onboarding.ux;

/**
 * Helper enum with the guide states shown on the screen.
 */
public enum UXRectGuidesReference {
    /**
     * Declaration order fixes ordinal() and compareTo results, so new states belong at the end.
     */
    UX_RECT_OK, UX_RECT_TOO_FAR, UX_RECT_TOO_CLOSE, UX_RECT_OUT_OF_THE_MASK, UX_MORE_THAN_ONE_FACE, UX_FACE_DETECTED, UX_NO_FACE_DETECTED, UX_NO_TEXT_DETECTED, UX_TEXT_WITHOUT_FACE, UX_WRONG_YAW_ANGLE, UX_INCORRECT_INCLINATION
}
