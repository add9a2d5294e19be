package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the channel server's API (under sdkstandard/), which is not rebuilt: login/index,
 * role/index and pay/indexnew, with state in memory. Requests and replies are JSON text (the
 * channel's codec passes text as it is); replies are {"a":1|0,"b":message,"c":data}.
 */
public class ChannelApi {

    /**
     * The usernames that the SDK server knows, accounts and sub-accounts: login/index logs in only
     * these. The SDK server's stand-in fills it.
     */
    public static final Set<String> USERS = ConcurrentHashMap.newKeySet();
    /** The token issued at each user's last login. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** Roles by "gameid/serverid/roleid", as last uploaded. */
    public static final Map<String, JsonObject> ROLES = new ConcurrentHashMap<>();
    /** Orders by order id; each keeps the request, its "orderid", "amount" (2 decimals) and "status". */
    public static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicLong ORDER_NO = new AtomicLong(1000);

    static void register(StandInServer server) {
        TOKENS.clear();
        ROLES.clear();
        ORDERS.clear();
        server.handle("/sdkstandard/login/index", exchange -> {
            JsonObject request = request(exchange);
            String username = text(request, "username");
            if (!USERS.contains(username)) {
                answer(exchange, 0, "用户不存在", null);
                return;
            }
            JsonObject user = new JsonObject();
            user.addProperty("username", username);
            user.addProperty("logintime", System.currentTimeMillis() / 1000);
            TOKENS.put(username, UUID.randomUUID().toString().replace("-", ""));
            user.addProperty("token", TOKENS.get(username));
            answer(exchange, 1, "登录成功", user);
        });
        server.handle("/sdkstandard/role/index", exchange -> {
            JsonObject role = request(exchange);
            if (text(role, "roleid").isEmpty()) {
                answer(exchange, 0, "缺少角色", null);
                return;
            }
            ROLES.put(text(role, "gameid") + "/" + text(role, "serverid") + "/" + text(role, "roleid"), role);
            answer(exchange, 1, "上传成功", null);
        });
        server.handle("/sdkstandard/pay/indexnew", exchange -> {
            JsonObject order = request(exchange);
            BigDecimal amount = order.has("amount") ? order.get("amount").getAsBigDecimal() : BigDecimal.ZERO;
            if (!USERS.contains(text(order, "username"))) {
                answer(exchange, 0, "请先登录", null);
            } else if (amount.signum() <= 0) {
                answer(exchange, 0, "金额错误", null);
            } else {
                String id = "W" + ORDER_NO.incrementAndGet();
                order.addProperty("orderid", id);
                order.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP));
                order.addProperty("status", "unpaid");
                ORDERS.put(id, order);
                answer(exchange, 1, "下单成功", order);
            }
        });
    }

    private static JsonObject request(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private static void answer(HttpExchange exchange, int a, String b, JsonObject c) throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("a", a);
        reply.addProperty("b", b);
        if (c != null) {
            reply.add("c", c);
        }
        StandInServer.reply(exchange, 200, "text/html", reply.toString());
    }
}
