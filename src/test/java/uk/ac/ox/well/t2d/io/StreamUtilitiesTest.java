/*
 * JUnit 4 tests for StreamUtilities that check its CRC-32 checksum, stream-to-stream and
 * stream-to-file copying, byte counting and MD5 hex digests against in-memory inputs and standard
 * known values. File tests write under a TemporaryFolder rule, and allBytes supplies all 256 byte
 * values so copying and counting are checked across the whole byte range.
 */
package uk.ac.ox.well.t2d.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StreamUtilitiesTest {
    /**
     * As a Rule, JUnit creates this folder before each test and deletes it afterwards, so file
     * tests never see one another's output.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * every byte value from 0x00 to 0xff, so that no byte is mistaken for the end of stream
     */
    private static byte[] allBytes() {
        byte[] ba = new byte[256];
        for (int i = 0; i < ba.length; i++) {
            // The cast wraps 128..255 to -128..-1, so 255 is stored as -1 and must still come back
            // from read() as 255, not as end of stream.
            ba[i] = (byte) i;
        }
        return ba;
    }

    private static ByteArrayInputStream in(String s) {
        // US-ASCII gives exactly one byte per character, so "123456789" becomes nine bytes, as the
        // standard check values assume.
        return new ByteArrayInputStream(s.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void cksumIsCrc32OfStream() throws IOException {
        // 0xcbf43926 is the standard CRC-32 check value for ASCII "123456789", written as a long
        // so it stays positive.
        assertEquals(0xcbf43926L, StreamUtilities.cksum(in("123456789")));
    }

    @Test
    public void streamCopyCopiesEveryByteAndClosesNeitherStream() throws IOException {
        // The anonymous subclasses record close() calls here, because the locals they capture must
        // be effectively final.
        final boolean[] closed = new boolean[2];
        ByteArrayInputStream is = new ByteArrayInputStream(allBytes()) {
            @Override
            public void close() {
                closed[0] = true;
            }
        };
        ByteArrayOutputStream os = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed[1] = true;
            }
        };

        StreamUtilities.streamCopy(is, os);

        assertArrayEquals(allBytes(), os.toByteArray());
        assertFalse(closed[0]);
        assertFalse(closed[1]);
    }

    @Test
    public void fileCopyWritesStreamBytesToFile() throws IOException {
        File file = new File(folder.getRoot(), "copy");
        StreamUtilities.fileCopy(new ByteArrayInputStream(allBytes()), file);
        assertArrayEquals(allBytes(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void fileCopyOverwritesLongerFileWithNoTailLeft() throws IOException {
        // The file first holds 256 bytes, so a five-byte copy passes only if fileCopy truncates it
        // rather than overwriting just its start.
        File file = folder.newFile();
        Files.write(file.toPath(), allBytes());
        StreamUtilities.fileCopy(in("short"), file);
        assertEquals("short", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));
    }

    @Test(expected = FileNotFoundException.class)
    public void fileCopyIntoMissingFolderThrows() throws IOException {
        // The parent folder "missing" is never created, so the output file can't be opened.
        File file = new File(new File(folder.getRoot(), "missing"), "copy");
        StreamUtilities.fileCopy(in("data"), file);
    }

    /**
     * /dev/full fails every write as a full disk would; the few bytes fit the buffer, so only the
     * final flush on close fails
     */
    @Test(expected = IOException.class)
    public void fileCopyReportsFailedFinalFlush() throws IOException {
        File full = new File("/dev/full");
        // assumeTrue skips the test, rather than failing it, where /dev/full doesn't exist.
        assumeTrue(full.exists());
        StreamUtilities.fileCopy(in("data"), full);
    }

    @Test
    public void byteCountCountsEveryByte() throws IOException {
        // An empty stream must count as zero, not fail.
        assertEquals(0L, StreamUtilities.byteCount(in("")));
        assertEquals(256L, StreamUtilities.byteCount(new ByteArrayInputStream(allBytes())));
    }

    @Test
    public void md5OfStreamAndBytesAgreeWithKnownDigest() throws IOException {
        String abc = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(abc, StreamUtilities.md5(in("abc")));
        assertEquals(abc, StreamUtilities.md5("abc".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void md5KeepsLeadingZeroAndHasNoMinusSign() {
        // The digest of "a" begins with a zero digit, so formatting that drops leading zeros or
        // goes through a signed number would break this check.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", StreamUtilities.md5(new byte[] {'a'}));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", StreamUtilities.md5(new byte[0]));
    }
}
