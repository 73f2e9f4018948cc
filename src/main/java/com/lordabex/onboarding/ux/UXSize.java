package com.lordabex.onboarding.ux;

/**
 * A width and a height in pixels.
 */
public class UXSize {

    private final int width;
    private final int height;

    public UXSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
