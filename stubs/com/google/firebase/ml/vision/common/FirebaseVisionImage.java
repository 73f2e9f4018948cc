/*
 * Stand-in for ML Kit for Firebase (see FirebaseVision): an NV21 frame, read pixel by pixel in its
 * upright orientation.
 */
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImage {

    private final byte[] data;
    private final int width;
    private final int height;
    private final int rotation;

    private FirebaseVisionImage(byte[] data, FirebaseVisionImageMetadata metadata) {
        this.data = data;
        this.width = metadata.width;
        this.height = metadata.height;
        this.rotation = ((metadata.rotation % 4) + 4) % 4;
    }

    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(data, metadata);
    }

    /** Whether the frame holds all the NV21 bytes that its metadata declares. */
    public boolean isComplete() {
        return data.length >= width * height * 3 / 2;
    }

    /** Width of the upright image. */
    public int getWidth() {
        return rotation % 2 == 0 ? width : height;
    }

    /** Height of the upright image. */
    public int getHeight() {
        return rotation % 2 == 0 ? height : width;
    }

    /** Brightness (Y) of the upright pixel (x, y). */
    public int luma(int x, int y) {
        return data[frameY(x, y) * width + frameX(x, y)] & 0xff;
    }

    /** Red (Cr, when red) or blue (Cb) difference of the upright pixel (x, y). */
    public int chroma(int x, int y, boolean red) {
        // NV21 keeps one V,U pair for each 2x2 block, after the Y plane.
        int index = width * height + (frameY(x, y) / 2) * width + (frameX(x, y) & ~1);
        return data[red ? index : index + 1] & 0xff;
    }

    // Where the upright pixel (x, y) lies in the frame, which is turned clockwise by rotation.
    private int frameX(int x, int y) {
        switch (rotation) {
            case 1: return y;
            case 2: return width - 1 - x;
            case 3: return width - 1 - y;
            default: return x;
        }
    }

    private int frameY(int x, int y) {
        switch (rotation) {
            case 1: return height - 1 - x;
            case 2: return height - 1 - y;
            case 3: return x;
            default: return y;
        }
    }
}
