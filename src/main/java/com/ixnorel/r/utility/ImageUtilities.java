/*
 * Turns stored image names into loadable URLs, streams image bytes into a file and picks the
 * folder that such files go in. The methods are independent and keep no state between calls.
 */
package com.ixnorel.r.utility;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image URL building and the working folder for profile photos.
 */
public class ImageUtilities {

    /**
     * Joins base and file name with one '/'. A full URL as file name is used as it is; no file
     * name gives null (nothing to load).
     */
    public static String formUrl(String baseUrl, String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        if (fileName.startsWith("http://") || fileName.startsWith("https://") || TextUtils.isEmpty(baseUrl)) {
            return fileName;
        }
        return baseUrl.replaceAll("/+$", "") + "/" + fileName.replaceAll("^/+", "");
    }

    public static void copyImage(InputStream in, File destination) throws IOException {
        // Both streams are closed when the copy ends or fails, and that includes the caller's
        // input stream.
        try (InputStream source = in; OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = source.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }

    public static File getImageFilePath() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "GPR");
        // When the public Pictures folder can neither be found nor created, a GPR folder under the
        // JVM temp directory is returned instead.
        if (!dir.exists() && !dir.mkdirs()) {
            dir = new File(System.getProperty("java.io.tmpdir"), "GPR");
            dir.mkdirs();
        }
        return dir;
    }
}
