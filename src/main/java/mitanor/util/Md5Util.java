/*
 * Computes a file's MD5 digest by streaming it in 8 KB chunks and returns it as 32 lowercase hex
 * characters. Any failure, including a missing file, returns an empty string instead of throwing.
 */
package mitanor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public abstract class Md5Util {
    public static String md5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            byte[] data = digest.digest();
            StringBuilder sb = new StringBuilder(data.length * 2);
            for (byte b : data) {
                // Masking turns the signed byte into 0 to 255, and values below 16 get a leading
                // zero: byte -1 gives "ff", byte 10 gives "0a".
                int v = b & 0xff;
                if (v < 0x10) sb.append('0');
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (Exception ignored) {
            return "";
        }
    }
}
