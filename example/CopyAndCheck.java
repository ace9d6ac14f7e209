import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import uk.ac.ox.well.t2d.io.StreamUtilities;

/**
 * Example: copies each named file into a folder with {@link StreamUtilities#fileCopy} and prints
 * the copy's byte count, CRC32 (in hex) and MD5, each read back through {@link StreamUtilities}.
 *
 * Usage: java -cp target/classes example/CopyAndCheck.java FOLDER FILE...
 */
public class CopyAndCheck {
    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: CopyAndCheck FOLDER FILE...");
            System.exit(2);
        }
        File folder = new File(args[0]);
        for (int i = 1; i < args.length; i++) {
            File from = new File(args[i]);
            File copy = new File(folder, from.getName());
            try (InputStream is = open(from)) {
                StreamUtilities.fileCopy(is, copy);
            }
            long bytes;
            long crc;
            String md5;
            try (InputStream is = open(copy)) {
                bytes = StreamUtilities.byteCount(is);
            }
            try (InputStream is = open(copy)) {
                crc = StreamUtilities.cksum(is);
            }
            try (InputStream is = open(copy)) {
                md5 = StreamUtilities.md5(is);
            }
            System.out.printf("%s\tbytes %d\tcrc32 %08x\tmd5 %s%n", copy, bytes, crc, md5);
        }
    }

    /**
     * the helpers read one byte per call, so the file is read through a buffer
     */
    private static InputStream open(File file) throws IOException {
        return new BufferedInputStream(new FileInputStream(file));
    }
}
