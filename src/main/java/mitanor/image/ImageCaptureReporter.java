/*
 * While capture is on, collects the first sighting of each image path the game loads, with its
 * size, into an append-only text file. The policy flag is read once, at construction; capturing is
 * volatile, so another thread may switch it later. Duplicates are filtered in memory for this
 * instance only, so a fresh run appends paths that are already in the file again.
 */
package mitanor.image;

import android.content.Context;

import mitanor.log.ErrorLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Records the image assets the game loads while capturing, one line each (path, width, height) in
 * cache/gt_translation/image_capture/assets.txt, from which image patches are made. Capture is on
 * when the stored image patch policy enables it.
 */
public final class ImageCaptureReporter {
    public volatile boolean capturing;
    private final File file;
    /**
     * Paths already written by this instance.
     */
    private final Set<String> reported = new HashSet<>();

    public ImageCaptureReporter(Context context) {
        file = new File(context.getCacheDir(), "gt_translation/image_capture/assets.txt");
        capturing = context.getSharedPreferences("gt_image_patch_policy", Context.MODE_PRIVATE)
                .getBoolean("early_capture_enabled", false);
    }

    public synchronized void reportAsset(String path, int width, int height) {
        // add runs only while capturing, so a path loaded while capture is off can still be
        // recorded after capture is turned on; a null path is ignored.
        if (!capturing || path == null || !reported.add(path)) {
            return;
        }
        // Creates the folders on every write; if that fails, opening the file below throws and the
        // error is logged.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file, true)) {
            // One tab-separated line: path res/ui/title.png with width 512 and height 256 becomes
            // res/ui/title.png, tab, 512, tab, 256, newline.
            out.write((path + "\t" + width + "\t" + height + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The path stays in reported, so a failed write is not retried for it.
            ErrorLog.log(e, new StringBuilder("image capture not written: "));
        }
    }
}
