package com.pingan.ai.facelog.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Face log files (UTF-8 text) in the upload folder.
 */
public class LogFileUtil {

    public static boolean write(String content, String dir, String fileName) {
        File folder = new File(dir);
        // Missing parent folders are created too. Returns false if the folder can't be made.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        try {
            // An existing file of that name is overwritten.
            Files.write(new File(folder, fileName).toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return the file's text, or "" when it can't be read
     */
    public static String read(String dir, String fileName) {
        try {
            return new String(Files.readAllBytes(new File(dir, fileName).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing file also gives "", so callers can't tell it from an empty one.
            return "";
        }
    }
}
