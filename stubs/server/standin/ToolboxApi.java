package standin;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Stand-in for the toolbox's config backend: GET /toolbox/config?package=&game=&engine= answers
 * the speed settings kept for that package ({"code":0,"data":{...}}), or code 1 when none are.
 * Settings live in memory; {@link #set} changes them, and one package is seeded (twice the speed)
 * with each server.
 */
public final class ToolboxApi {
    private static final Map<String, JsonObject> CONFIGS = new java.util.concurrent.ConcurrentHashMap<>();

    private ToolboxApi() {
    }

    /** Sets (or with null removes) the settings served for a package. */
    public static void set(String packageName, JsonObject config) {
        if (config == null) CONFIGS.remove(packageName);
        else CONFIGS.put(packageName, config);
    }

    static void register(StandInServer server) {
        JsonObject seed = new JsonObject();
        seed.addProperty("speedMode", "H5_JS_TIME");
        seed.addProperty("maxSpeed", 5.0);
        seed.addProperty("defaultSpeed", 2.0);
        seed.addProperty("autoEnableSpeed", false);
        CONFIGS.clear();
        CONFIGS.put("com.almevio.wsdk", seed);
        server.handle("/toolbox/config", exchange -> {
            Map<String, String> query = StandInServer.form(exchange.getRequestURI().getRawQuery());
            JsonObject config = CONFIGS.get(query.getOrDefault("package", ""));
            JsonObject reply = new JsonObject();
            reply.addProperty("code", config == null ? 1 : 0);
            if (config == null) reply.addProperty("msg", "no config for package");
            else reply.add("data", config);
            StandInServer.reply(exchange, 200, "application/json", reply.toString());
        });
    }
}
