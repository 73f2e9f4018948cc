/*
 * Stand-in for ML Kit for Firebase (see FirebaseVision): the text found in an image, as blocks of
 * lines.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import java.util.List;

/**
 * Unlike the library's class, these blocks and lines carry no recognized text, only bounding
 * boxes.
 */
public class FirebaseVisionText {

    private final List<TextBlock> textBlocks;

    FirebaseVisionText(List<TextBlock> textBlocks) {
        this.textBlocks = textBlocks;
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {
        private final List<Line> lines;
        private final Rect boundingBox = new Rect();

        TextBlock(List<Line> lines) {
            this.lines = lines;
            for (Line line : lines) {
                boundingBox.union(line.getBoundingBox());
            }
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {
        private final Rect boundingBox;

        Line(Rect boundingBox) {
            this.boundingBox = boundingBox;
        }

        public Rect getBoundingBox() {
            return boundingBox;
        }
    }
}
