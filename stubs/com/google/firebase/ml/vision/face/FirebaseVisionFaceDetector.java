/*
 * Stand-in for ML Kit for Firebase (see FirebaseVision): finds one face as the box around the
 * skin-toned pixels of the frame.
 */
package com.google.firebase.ml.vision.face;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionFaceDetector implements Closeable {

    /**
     * A pixel is skin-toned when its Cr and Cb fall in the usual skin ranges. A face is reported
     * when such pixels cover at least 1% of the image, boxed in the upright image.
     */
    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        // A frame it cannot read fails the task, as the library reports it.
        if (!image.isComplete()) {
            return Tasks.forException(new IllegalArgumentException("Incomplete NV21 frame"));
        }
        int width = image.getWidth();
        int height = image.getHeight();
        Rect box = null;
        int count = 0;
        // The chroma covers 2x2 pixels, so every other pixel is enough.
        for (int y = 0; y < height; y += 2) {
            for (int x = 0; x < width; x += 2) {
                int cr = image.chroma(x, y, true);
                int cb = image.chroma(x, y, false);
                if (cr >= 133 && cr <= 173 && cb >= 77 && cb <= 127) {
                    count += 4;
                    if (box == null) {
                        box = new Rect(x, y, x + 2, y + 2);
                    } else {
                        box.union(x, y, x + 2, y + 2);
                    }
                }
            }
        }
        List<FirebaseVisionFace> faces = new ArrayList<>();
        if (box != null && count * 100 >= width * height) {
            faces.add(new FirebaseVisionFace(box));
        }
        return Tasks.forResult(faces);
    }

    @Override
    public void close() {
    }
}
