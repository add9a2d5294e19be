/*
 * Loads the translation patch for one game and target language, choosing between a copy bundled in
 * the app assets and a copy in the app's private files directory. loadPatch parses both candidates
 * through parsePatch, keeps the one with the higher version, and memoizes it per target language
 * in a concurrent map. parsePatch accepts either an entries array with per-entry ignore flags or a
 * flat object mapping sources to targets.
 */
package mitanor.patch;

import android.content.Context;

import mitanor.log.ErrorLog;
import mitanor.util.DebugLog;
import mitanor.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PatchLoader {
    public final Context context;
    public final String gameId;
    public final String sourceLanguage;
    /**
     * Only successful loads are stored, so a language with no patch is looked up again on every
     * call.
     */
    public final ConcurrentHashMap<String, Patch> cache = new ConcurrentHashMap<>();

    public PatchLoader(Context context, String gameId, String sourceLanguage) {
        this.context = context.getApplicationContext();
        this.gameId = gameId;
        this.sourceLanguage = sourceLanguage;
    }

    public final Patch loadPatch(String targetLanguage) {
        Patch cached = this.cache.get(targetLanguage);
        if (cached != null) {
            return cached;
        }
        String assetPath = "gt_translation/games/" + this.gameId + "/" + targetLanguage + ".json";
        Patch patch = null;
        try {
            InputStream is = this.context.getAssets().open(assetPath);
            try {
                patch = parsePatch(is, targetLanguage);
                if (is != null) {
                    is.close();
                }
            } catch (Throwable t) {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Throwable ignored) {
                    }
                }
                throw t;
            }
        } catch (Exception ignored) {
            patch = null;
        }
        File cacheDir = new File(this.context.getFilesDir(), "gt_translation/" + this.gameId);
        // The result of mkdirs is not checked; if the directory is missing, the cached file simply
        // is not found.
        cacheDir.mkdirs();
        File cacheFile = new File(cacheDir, targetLanguage + ".json");
        Patch cachePatch = null;
        if (cacheFile.exists()) {
            try {
                InputStream cis = new FileInputStream(cacheFile);
                try {
                    cachePatch = parsePatch(cis, targetLanguage);
                    cis.close();
                } catch (Throwable t) {
                    try {
                        cis.close();
                    } catch (Throwable ignored) {
                    }
                    throw t;
                }
            } catch (Exception ex) {
                cachePatch = null;
                // Unlike asset failures, a cached file that cannot be read or parsed is logged,
                // then treated as absent.
                ErrorLog.log(ex, new StringBuilder("Failed to read cached patch: "));
            }
        }
        Patch result = patch;
        // The asset wins only when it exists and the cached copy is absent or older: asset v4 with
        // cache v3 gives the asset, while equal versions such as v3 and v3, or a missing asset,
        // give the cached copy.
        if (patch != null && (cachePatch == null || cachePatch.version < patch.version)) {
            result = patch;
        } else if (cachePatch != null) {
            result = cachePatch;
        }
        if (result != null) {
            this.cache.put(targetLanguage, result);
            StringBuilder sb = new StringBuilder("Patch ready ");
            sb.append(this.gameId).append("/").append(targetLanguage);
            sb.append(" v").append(result.version);
            // The count covers exact, pattern and ignored entries but skips both normalized
            // collections, which hold normalized forms of entries already counted.
            sb.append(" entries=").append(result.exactTranslations.size() + result.patterns.size() + result.ignoredSources.size() + result.ignoredPatterns.size());
            DebugLog.info(sb.toString());
        } else {
            DebugLog.info("No patch for " + this.gameId + "/" + targetLanguage);
        }
        return result;
    }

    public final Patch parsePatch(InputStream is, String targetLanguage) throws JSONException {
        JSONObject json = new JSONObject(FileUtil.readString(is));
        // A missing version becomes 0, so any file with a positive version beats it in loadPatch.
        int version = json.optInt("version", 0);
        Patch patch = new Patch(version);
        JSONArray entries = json.optJSONArray("entries");
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                JSONObject item = entries.optJSONObject(i);
                if (item != null) {
                    // Items lacking a source or target are skipped, even when they are marked
                    // ignored.
                    String source = item.optString("source", null);
                    String target = item.optString("target", null);
                    if (source != null && target != null) {
                        // Any of three markers flags an entry as ignored: a true ignored field,
                        // status "ignored", or key "__ignored__".
                        boolean isIgnored = item.optBoolean("ignored", false) 
                            || "ignored".equals(item.optString("status", "")) 
                            || "__ignored__".equals(item.optString("key", ""));
                        // An item whose construction or insertion throws is dropped while the
                        // remaining items continue to load.
                        try {
                            patch.addEntry(new Entry(source, target, isIgnored));
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        } else {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // In the flat form every top-level key except the four metadata names is a source
                // string and its value is the target; such entries are never ignored.
                if (!"gameId".equals(key) && !"sourceLanguage".equals(key) && !"targetLanguage".equals(key) && !"version".equals(key)) {
                    String value = json.optString(key, null);
                    if (value != null) {
                        patch.addEntry(new Entry(key, value, false));
                    }
                }
            }
        }
        return patch;
    }
}
