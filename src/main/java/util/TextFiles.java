package util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes whole text files in a named character set.
 */
public final class TextFiles {
    private TextFiles() {
    }

    /**
     * Writes text to the stream and flushes it; the stream stays open.
     */
    public static void writeText(OutputStream stream, String charsetName, String text) throws IOException {
        // An unknown charset name throws UnsupportedEncodingException, which is an IOException.
        stream.write(text.getBytes(charsetName));
        stream.flush();
    }

    public static String readText(File file, String charsetName) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoding once, after the whole file is read, keeps a multi-byte character that spans
            // two 8 KB reads intact.
            return out.toString(charsetName);
        }
    }
}
