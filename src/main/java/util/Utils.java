package util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import logging.Logger;

public final class Utils {

    /** The file's bytes, or null when it cannot be read. */
    public static byte[] readFile(String path) {
        try {
            // Only IOException gives null; an invalid path still throws.
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            Logger.error(e);
            return null;
        }
    }
}
