/*
 * Locates a patch font when constructed and exposes its file path and a family name for the engine
 * to use. The bundled asset is tried first, and a file already in the files folder counts only if
 * that copy does not succeed. Both fields are set together, so a non-empty path always comes with
 * a family.
 */
package mitanor.font;

import android.content.Context;

import mitanor.util.FileUtil;

import java.io.File;

/**
 * The replacement font of one target language: a TTF beside the text patch, shipped in the assets
 * (gt_translation/games/&lt;gameId&gt;/&lt;lang&gt;.ttf, copied to the files folder since the engines load
 * a font from a file path) or already in the files folder (gt_translation/&lt;gameId&gt;/&lt;lang&gt;.ttf).
 * path and family stay "" when there is none.
 */
public final class FontPatchManager {
    public volatile String path = "";
    public volatile String family = "";

    public FontPatchManager(Context context, String gameId, String language) {
        File file = new File(context.getFilesDir(), "gt_translation/" + gameId + "/" + language + ".ttf");
        // copyAsset is tried first; if it reports failure, a file already at that path is used
        // instead.
        if (FileUtil.copyAsset(context, "gt_translation/games/" + gameId + "/" + language + ".ttf", file) || file.isFile()) {
            // For example, language "en" gives the family "gt_patch_en".
            family = "gt_patch_" + language;
            path = file.getAbsolutePath();
        }
    }
}
