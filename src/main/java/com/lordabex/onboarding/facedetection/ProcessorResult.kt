package com.lordabex.onboarding.facedetection

/**
 * Interface between outputs of diferent processors
 */
interface ProcessorResult {}
