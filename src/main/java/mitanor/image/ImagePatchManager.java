/*
 * Builds a map at construction from each game asset path to the copied patch file by walking the
 * language's asset folder recursively, then answers lookups against it. Walking and copying happen
 * on the constructing thread. entries is assigned once, after the walk, even if the walk stops
 * early.
 */
package mitanor.image;

import android.content.Context;

import mitanor.log.ErrorLog;
import mitanor.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The replacement images of one target language. Each file under the assets folder
 * gt_translation/games/&lt;gameId&gt;/&lt;lang&gt;/ replaces the game asset at the same relative path
 * (e.g. .../en/res/ui/title.png replaces res/ui/title.png); the files are copied to the files folder
 * so that the engine can load them by path.
 */
public final class ImagePatchManager {
    /** Raw asset path → patched image file. */
    public volatile Map<String, String> entries;

    public ImagePatchManager(Context context, String gameId, String language) {
        // Filled completely before it is published to the volatile field.
        Map<String, String> found = new HashMap<>();
        try {
            collect(context, "gt_translation/games/" + gameId + "/" + language, "",
                    new File(context.getFilesDir(), "gt_translation/" + gameId + "/" + language), found);
        } catch (IOException e) {
            ErrorLog.log(e, new StringBuilder("image patch unavailable: "));
        }
        entries = found;
    }

    private static void collect(Context context, String asset, String raw, File file, Map<String, String> found) throws IOException {
        // An empty or null listing marks a file or a missing path, since only folders have
        // children.
        String[] names = context.getAssets().list(asset);
        if (names == null || names.length == 0) {
            // A file (or nothing at all, for a language without images).
            if (!raw.isEmpty() && FileUtil.copyAsset(context, asset, file)) {
                found.put(raw, file.getAbsolutePath());
            }
            return;
        }
        for (String name : names) {
            // The asset path, raw key and target file grow together: from the root, raw becomes
            // "res", then "res/ui", then "res/ui/title.png", while the file mirrors that path
            // under the files folder.
            collect(context, asset + "/" + name, raw.isEmpty() ? name : raw + "/" + name, new File(file, name), found);
        }
    }

    /** The patched image's path for a raw asset path, or "" when it has none. */
    public String resolve(String path) {
        // The match is exact: "res/ui/title.png" hits, but "/res/ui/title.png" and
        // "./res/ui/title.png" do not.
        String file = path == null ? null : entries.get(path);
        return file == null ? "" : file;
    }
}
