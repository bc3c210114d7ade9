/*
 * Guesses a file's extension from its first four bytes by comparing them with known signatures. It
 * returns "bin" when the file is short, unreadable or unmatched. The constructor ignores its
 * context.
 */
package media;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** Tells a file's type from its first bytes. */
public final class FileTypeDetector {
    public FileTypeDetector(Context context) {
    }

    public static String detectExtension(File file) {
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            // If a single read returns fewer than four bytes, or an IOException occurs, the result
            // is "bin".
            if (in.read(head) < 4) {
                return "bin";
            }
        } catch (IOException e) {
            return "bin";
        }
        // Masking with 0xff makes each byte unsigned, so the signed byte -119 becomes 137 and can
        // match 0x89.
        int b0 = head[0] & 0xff, b1 = head[1] & 0xff, b2 = head[2] & 0xff, b3 = head[3] & 0xff;
        if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {
            return "png";
        }
        // JPEG is matched on three bytes only; the fourth byte is not checked.
        if (b0 == 0xff && b1 == 0xd8 && b2 == 0xff) {
            return "jpg";
        }
        if (b0 == 'G' && b1 == 'I' && b2 == 'F' && b3 == '8') {
            return "gif";
        }
        if (b0 == '%' && b1 == 'P' && b2 == 'D' && b3 == 'F') {
            return "pdf";
        }
        // Any file starting with PK\3\4 returns "zip", including other formats that are zip
        // archives inside.
        if (b0 == 'P' && b1 == 'K' && b2 == 3 && b3 == 4) {
            return "zip";
        }
        return "bin";
    }
}
