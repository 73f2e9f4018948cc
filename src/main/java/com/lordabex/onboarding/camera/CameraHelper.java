package com.lordabex.onboarding.camera;

import java.io.File;
import java.io.IOException;

/**
 * Files for the captures. They go in a folder of the app's temporary directory, which on Android is
 * the app's own cache.
 */
public class CameraHelper {

    /**
     * A new empty file for a capture of the given type (2 is a video), or null when it cannot be
     * made.
     */
    public static File getOutputMediaFile(int type) {
        File folder = new File(System.getProperty("java.io.tmpdir"), "onboarding");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        try {
            return type == 2 ? File.createTempFile("VID_", ".mp4", folder) : File.createTempFile("IMG_", ".jpg", folder);
        } catch (IOException e) {
            return null;
        }
    }
}
