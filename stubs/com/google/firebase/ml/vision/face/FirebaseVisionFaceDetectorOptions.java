/*
 * Stand-in for ML Kit for Firebase (see FirebaseVision): face detector options, which the stand-in
 * detector does not need.
 */
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {

    public static final int FAST = 1;
    public static final int NO_CLASSIFICATIONS = 1;
    public static final int NO_LANDMARKS = 1;

    public static class Builder {
        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions();
        }
    }
}
