/*
 * Stand-in for ML Kit for Firebase (see FirebaseVision): a detected face, facing the camera.
 */
package com.google.firebase.ml.vision.face;

import android.graphics.Rect;

public class FirebaseVisionFace {

    private final Rect boundingBox;

    FirebaseVisionFace(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public float getHeadEulerAngleY() {
        return 0f;
    }

    public float getHeadEulerAngleZ() {
        return 0f;
    }
}
