package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the translation backend (its text recognition and translation are not rebuilt).
 * POST gt/translate/screen?target=&lt;lang&gt; with a PNG of the game's picture answers the text
 * regions found in it: runs of pixels that differ from the picture's background colour, grouped
 * by line. Having no text recognition, it labels each region with the target language and its
 * number. GET gt/image/policy?game=&lt;id&gt; answers the game's image policy (early hook and
 * capture), off unless the game is in {@link #IMAGE_POLICY}.
 */
public final class TranslateApi {

    /** Games whose image policy is on: both the early hook and the capture. */
    public static final Set<String> IMAGE_POLICY = ConcurrentHashMap.newKeySet();

    private TranslateApi() {
    }

    static void register(StandInServer server) {
        IMAGE_POLICY.clear();
        server.handle("/gt/image/policy", exchange -> {
            boolean on = IMAGE_POLICY.contains(StandInServer.form(exchange.getRequestURI().getRawQuery()).get("game"));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", 1);
            reply.addProperty("early_hook_allowed", on);
            reply.addProperty("early_capture_enabled", on);
            StandInServer.reply(exchange, 200, "application/json", reply.toString());
        });
        server.handle("/gt/translate/screen", exchange -> {
            String target = StandInServer.form(exchange.getRequestURI().getRawQuery()).getOrDefault("target", "");
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()));
            JsonObject reply = new JsonObject();
            if (target.isEmpty() || image == null) {
                reply.addProperty("code", 0);
                reply.addProperty("msg", target.isEmpty() ? "请先选择翻译语言" : "无法读取截图");
            } else {
                reply.addProperty("code", 1);
                reply.add("regions", regions(image, target));
            }
            StandInServer.reply(exchange, 200, "application/json", reply.toString());
        });
    }

    private static JsonArray regions(BufferedImage image, String target) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] px = image.getRGB(0, 0, w, h, null, 0, w);
        Map<Integer, Integer> counts = new HashMap<>();
        int background = px[0];
        for (int p : px) {
            int n = counts.merge(p, 1, Integer::sum);
            if (n > counts.get(background)) background = p;
        }
        JsonArray regions = new JsonArray();
        int top = -1;
        for (int y = 0; y <= h; y++) {
            boolean ink = y < h && rowHasInk(px, w, y, background);
            if (ink && top < 0) top = y;
            if (!ink && top >= 0) {
                line(px, w, top, y, background, target, regions);
                top = -1;
            }
        }
        return regions;
    }

    private static boolean rowHasInk(int[] px, int w, int y, int background) {
        for (int x = 0; x < w; x++) if (px[y * w + x] != background) return true;
        return false;
    }

    /** Splits one band of rows into regions at gaps wider than half its height. */
    private static void line(int[] px, int w, int top, int bottom, int background, String target, JsonArray out) {
        int gap = Math.max(1, (bottom - top) / 2);
        int left = -1;
        int last = -1;
        for (int x = 0; x <= w; x++) {
            boolean ink = false;
            for (int y = top; x < w && y < bottom && !ink; y++) ink = px[y * w + x] != background;
            if (ink) {
                if (left < 0) left = x;
                last = x;
            } else if (left >= 0 && (x == w || x - last > gap)) {
                JsonObject region = new JsonObject();
                region.addProperty("x", left);
                region.addProperty("y", top);
                region.addProperty("w", last + 1 - left);
                region.addProperty("h", bottom - top);
                region.addProperty("target", "[" + target + "] " + (out.size() + 1));
                out.add(region);
                left = -1;
            }
        }
    }
}
