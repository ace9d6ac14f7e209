package uk.ac.ox.well.t2d.io;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

public class StreamUtilities {
    /**
     * given an input stream computes a cksum value
     *
     * @param is {@link InputStream} to compute cksum of
     *
     * @return long representing cksum value for input stream
     *
     * @throws java.io.IOException
     */
    public static long cksum(InputStream is) throws IOException {
        Checksum cksum = new CRC32();

        cksum.reset();
        while (true) {
            int i = is.read();
            if (-1 == i) {
                break;
            }
            cksum.update(i);
        }

        return cksum.getValue();
    }

    /**
     * given in and out streams copies bytes from in stream to out stream
     *
     * @param fromStream {@link InputStream} to copy data from
     * @param os {@link OutputStream} to copy data to
     *
     * @throws java.io.IOException
     */
    public static void streamCopy(InputStream fromStream, OutputStream os) throws IOException {
        // Reads until end of stream; neither stream is flushed or closed here.
        while (true) {
            int i = fromStream.read();
            if (-1 == i) {
                break;
            }
            os.write(i);
        }
    }

    /**
     * given an input stream copies from input stream to a file
     * NB: parent directory of file must exist prior to invoking this method
     *
     * @param fromStream {@link InputStream} to read data from
     * @param toFile {@link File} to write to
     *
     * @throws java.io.IOException
     */
    public static void fileCopy(InputStream fromStream, File toFile) throws IOException {
        OutputStream os = null;
        try {
            // Buffering matters because streamCopy writes one byte per call; an existing file is
            // overwritten.
            os = new BufferedOutputStream(new FileOutputStream(toFile));
            streamCopy(fromStream, os);
            // close here, not only in finally, so that a failed final flush reaches the caller
            os.close();
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception ex) {
                    // already closed above, or an earlier error is being thrown
                }
            }
        }
    }

    /**
     * given an input stream computes total number of bytes
     *
     * @param fromStream {@link InputStream} to read
     *
     * @return long representing total number of bytes available for input stream
     *
     * @throws java.io.IOException
     */
    public static long byteCount(InputStream fromStream) throws IOException {
        // Consumes the stream; a long keeps counts past 2 GB correct.
        long count = 0;

        while (true) {
            int i = fromStream.read();
            if (-1 == i) {
                break;
            }
            count += 1;
        }

        return count;
    }

    /**
     * given a input stream computes md5 checksum.
     * NB: Caller gurarantee to close stream
     * @param is stream to check
     * @return string representation of md5 checksum of stream
     * @throws IOException if stream cannot be read
     */
    public static String md5(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The whole stream is held in memory before hashing and is read to its end but not closed.
        streamCopy(is, baos);
        baos.close();
        return md5(baos.toByteArray());
    }

    public static String md5(byte[] ba) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(ba);
            // Signum 1 makes the digest read as unsigned, so a leading byte of 0x80 or higher
            // never yields a minus sign.
            BigInteger number = new BigInteger(1, messageDigest);
            digest = number.toString(16);
            // BigInteger.toString(16) drops leading zeros, so a digest whose first byte is 0x0f
            // would print as 31 hex digits; padding restores the full 32 for the 16-byte MD5.
            while (digest.length() < 32) {
                digest = "0" + digest;
            }
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new RuntimeException(e);
        }
        return digest;
    }
}
