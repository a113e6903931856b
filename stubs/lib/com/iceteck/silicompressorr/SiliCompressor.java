package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * Stand-in for SiliCompressor (com.iceteck, not served by any registry here). No video codec is
 * at hand, so "compressing" copies the video unchanged into the destination folder and returns
 * the new file's path, as the library does with its compressed copy.
 */
public class SiliCompressor {
    private static SiliCompressor instance;

    public static SiliCompressor with(Context context) {
        if (instance == null) {
            instance = new SiliCompressor();
        }
        return instance;
    }

    public String compressVideo(String videoFilePath, String destinationDir) throws URISyntaxException {
        File source = new File(videoFilePath);
        if (!source.isFile()) {
            throw new URISyntaxException(videoFilePath, "no such video");
        }
        File target = new File(destinationDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            throw new URISyntaxException(videoFilePath, e.getMessage());
        }
        return target.getAbsolutePath();
    }
}
