package com.lordabex.onboarding.stages

/** The enum class TypeStage is used to specify the type of stage of an onboarding stage */
internal enum class TypeStage{
    /**
     * Constants are parcelled by name and restored with valueOf, so renaming one breaks restoring.
     */
    STATUS,
    FACE,
    IDCARD,
    DRIVERLICENSE,
    RESIDENCE_PERMIT,
    PASSPORT
}
