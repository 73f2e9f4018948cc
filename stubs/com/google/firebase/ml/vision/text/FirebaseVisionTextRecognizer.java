/*
 * Stand-in for ML Kit for Firebase (see FirebaseVision): finds text lines as bands of rows that
 * hold dark pixels in the upright image.
 */
package com.google.firebase.ml.vision.text;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionTextRecognizer implements Closeable {

    private static final int DARK = 60;

    /**
     * A row belongs to a line when at least 2% of its pixels are dark. Consecutive such rows make
     * one line, boxed around their dark pixels. A run of blank rows ends the line, and a run longer
     * than 4% of the image height also ends the block.
     */
    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        // A frame it cannot read fails the task, as the library reports it.
        if (!image.isComplete()) {
            return Tasks.forException(new IllegalArgumentException("Incomplete NV21 frame"));
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int blockGap = Math.max(2, height / 25);
        List<FirebaseVisionText.TextBlock> blocks = new ArrayList<>();
        List<FirebaseVisionText.Line> lines = new ArrayList<>();
        Rect line = null;
        int gap = 0;
        for (int y = 0; y <= height; y++) {
            Rect row = y < height ? darkRow(image, y, width) : null;
            if (row != null) {
                if (line == null && !lines.isEmpty() && gap > blockGap) {
                    blocks.add(new FirebaseVisionText.TextBlock(lines));
                    lines = new ArrayList<>();
                }
                if (line == null) {
                    line = row;
                } else {
                    line.union(row);
                }
                gap = 0;
            } else {
                if (line != null) {
                    lines.add(new FirebaseVisionText.Line(line));
                    line = null;
                }
                gap++;
            }
        }
        if (!lines.isEmpty()) {
            blocks.add(new FirebaseVisionText.TextBlock(lines));
        }
        return Tasks.forResult(new FirebaseVisionText(blocks));
    }

    private static Rect darkRow(FirebaseVisionImage image, int y, int width) {
        int count = 0;
        int left = width;
        int right = 0;
        for (int x = 0; x < width; x++) {
            if (image.luma(x, y) < DARK) {
                count++;
                left = Math.min(left, x);
                right = x + 1;
            }
        }
        return count * 50 >= width && count > 0 ? new Rect(left, y, right, y + 1) : null;
    }

    @Override
    public void close() {
    }
}
