package com.lordabex.onboarding.utils

/**
 * Describes a camera frame: its size as delivered, the quarter turns that make it upright, and the
 * camera it came from.
 */
class FrameMetadata private constructor(val width: Int, val height: Int, val rotation: Int, val cameraFacing: Int) {

    class Builder {
        private var width = 0
        private var height = 0
        private var rotation = 0
        private var cameraFacing = 0

        fun setWidth(width: Int) = apply { this.width = width }
        fun setHeight(height: Int) = apply { this.height = height }
        fun setRotation(rotation: Int) = apply { this.rotation = rotation }
        fun setCameraFacing(cameraFacing: Int) = apply { this.cameraFacing = cameraFacing }
        fun build() = FrameMetadata(width, height, rotation, cameraFacing)
    }
}
