/*
 * Static file helpers: whole-content reads into memory, a byte write that goes through a temporary
 * file and a rename, a direct UTF-8 string write, asset copying built on that byte write, and
 * recursive deletion. Reads and copies buffer the full content in 8 KB chunks.
 */
package mitanor.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public abstract class FileUtil {

    public static byte[] readBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Decodes the stream as UTF-8 and leaves it open for the caller. An IOException is rethrown
     * through sneakyThrow, so it escapes unchanged although none is declared.
     */
    public static String readString(InputStream stream) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int read;
        byte[] data = new byte[8192];

        try {
            while ((read = stream.read(data)) > 0) {
                buffer.write(data, 0, read);
            }

            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }

    }


    /**
     * For the target "data/a.json", the bytes go to "data/a.json.tmp", then the old file is
     * deleted and the tmp file is renamed over it, so between those two steps the target does not
     * exist. A failed rename throws IllegalStateException, and the finally block removes any
     * leftover tmp file in every case.
     */
    public static void writeBytes(File file, byte[] data) throws IOException {
        // 1) 先写到同目录的临时文件，写完再替换
        File tmp = new File(file.getAbsolutePath() + ".tmp");
        try {
            File parent = tmp.getParentFile();
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(data);
            }
            // 2) 删除旧文件，然后重命名
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IllegalStateException("rename failed: " + tmp + " -> " + file);
            }
        } finally {
            // 清理可能残留的 .tmp
            if (tmp.exists()) {
                //noinspection ResultOfMethodCallIgnored
                tmp.delete();
            }
        }
    }

    /** Copies an asset to a file through writeBytes; false when the asset is missing or unreadable. */
    public static boolean copyAsset(Context context, String asset, File file) {
        // Any IOException from opening, reading or writeBytes becomes false, but an
        // IllegalStateException from a failed rename is not caught.
        try (InputStream in = context.getAssets().open(asset)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            writeBytes(file, out.toByteArray());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes straight to the target with no temporary file, creating parent directories first.
     */
    public static void writeString(File file, String data) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            //noinspection ResultOfMethodCallIgnored
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }


    /**
     * 递归删除方法
     */
    public static void deleteRecursively(File file) {
        // A null or missing file does nothing. Children go first because delete removes a
        // directory only once it is empty, and every failure is ignored.
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child); // 递归删除子文件和文件夹
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();  // 删除文件或空文件夹
    }

    // 不声明受检异常，原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the checked exception is thrown undeclared. The method never
        // returns; the return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

}
