package standin;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK server's cashier and for billing, which are not rebuilt. The cashier's calls
 * come under /wancms/ through SdkApi (paychannels, pay, payquery) for the channel's orders
 * (ChannelApi.ORDERS): platform coins (10 a yuan) and vouchers are spent here, coupons lower the
 * price (a split coupon keeps what is left), and Alipay and WeChat get the H5 pay page. That page
 * answers unpaid: only the stand-in-only request /standin/paid?orderid=..., which the app never
 * makes, marks an order (or a coin top-up of SdkApi) paid (a test's own call). Paid orders are billed.
 */
public class PayApi {

    /** The channels that the cashier offers: PayType ids and names. */
    static final Object[] CHANNELS = {SdkApi.map("channelId", 1, "channelName", "平台币"),
            SdkApi.map("channelId", 4, "channelName", "代金券"), SdkApi.map("channelId", 2, "channelName", "支付宝"),
            SdkApi.map("channelId", 3, "channelName", "微信")};
    /** What is left of a user's coupon, by "username|gid|couponid"; none yet is the whole coupon. */
    static final Map<String, Double> left = new ConcurrentHashMap<>();
    /** Orders sent to the H5 pay page, waiting: the user, the coupon and the price. */
    static final Map<String, Object[]> waiting = new ConcurrentHashMap<>();

    static void register(StandInServer server) {
        left.clear();
        waiting.clear();
        server.handle("/wancms/paypage", exchange -> {
            String id = StandInServer.form(exchange.getRequestURI().getRawQuery()).get("orderid");
            JsonObject order = id == null ? null : ChannelApi.ORDERS.get(id);
            String body = order == null ? "订单不存在" : "订单 " + id + "：" + order.get("goodsname").getAsString() + " "
                    + order.get("amount").getAsString() + " 元，" + ("paid".equals(SdkApi.s(order, "status")) ? "已支付" : "未支付");
            StandInServer.reply(exchange, 200, "text/html", "<html><body><h3>" + body + "</h3></body></html>");
        });
        server.handle("/standin/paid", exchange -> {
            String id = StandInServer.form(exchange.getRequestURI().getRawQuery()).get("orderid");
            boolean ok;
            synchronized (SdkApi.class) {
                Object[] w = id == null ? null : waiting.remove(id);
                ok = w != null || SdkApi.topUpPaid(id);
                if (w != null) paid(ChannelApi.ORDERS.get(id), (SdkApi.Account) w[0], (SdkApi.Game) w[1],
                        (Map<String, Object>) w[2], (Double) w[3], (String) w[4]);
            }
            StandInServer.reply(exchange, ok ? 200 : 404, "text/plain", ok ? "paid" : "no such order");
        });
    }

    static Object answer(String path, JsonObject q, SdkApi.Account user, SdkApi.Game game, String base) {
        String id = SdkApi.s(q, "orderid");
        JsonObject order = ChannelApi.ORDERS.get(id);
        if (order == null || game == null) {
            return path.matches("paychannels|pay|payquery") ? fail("订单不存在") : null;
        }
        double amount = order.get("amount").getAsDouble();
        switch (path) {
            case "paychannels": {
                List<Map<String, Object>> coupons = new ArrayList<>();
                for (Map<String, Object> c : game.coupons) {
                    double rest = left(user, game, c);
                    if (!user.coupons.contains(game.gid + "|" + c.get("id")) || rest <= 0) continue;
                    coupons.add(SdkApi.map("id", c.get("id"), "av", usable(c, amount) ? "1" : "0", "type", c.get("type"),
                            "coupon_name", c.get("name"), "coupon_money", String.valueOf(rest), "pay_money", c.get("pay_money"),
                            "is_split", c.get("is_split"), "end_time", c.get("end_time"),
                            "av_time", date((String) c.get("end_time"))));
                }
                return SdkApi.map("code", "1", "msg", "", "data", SdkApi.map("ttb", user.ptb, "djq", user.djq,
                        "ldydjq", 0, "channels", CHANNELS, "coupons", coupons));
            }
            case "pay": {
                if ("paid".equals(SdkApi.s(order, "status"))) return fail("订单已支付");
                Map<String, Object> coupon = null;
                double price = amount;
                if (!SdkApi.s(q, "couponid").isEmpty()) {
                    coupon = SdkApi.find(game.coupons, "id", SdkApi.s(q, "couponid"));
                    if (coupon == null || !user.coupons.contains(game.gid + "|" + coupon.get("id"))
                            || left(user, game, coupon) <= 0 || !usable(coupon, amount)) {
                        return fail("优惠券不可用");
                    }
                    price = Math.max(0, amount - left(user, game, coupon));
                }
                int type = q.has("paytype") ? q.get("paytype").getAsInt() : 0;
                if (type == 1 || type == 4) {
                    double cost = type == 1 ? price * 10 : price;
                    if ((type == 1 ? user.ptb : user.djq) < cost - 1e-9) return fail(type == 1 ? "平台币余额不足" : "代金券余额不足");
                    if (type == 1) user.ptb -= cost; else user.djq -= cost;
                    paid(order, user, game, coupon, price, String.valueOf(type));
                    return SdkApi.map("code", 1, "msg", "支付成功", "data", "");
                }
                if (type != 2 && type != 3) return fail("不支持的支付方式");
                waiting.put(id, new Object[]{user, game, coupon, price, String.valueOf(type)});
                return SdkApi.map("code", 1, "msg", "", "data", base + "paypage?orderid=" + id);
            }
            case "payquery":
                return "paid".equals(SdkApi.s(order, "status")) ? SdkApi.map("code", 1, "msg", "支付成功", "data", "")
                        : fail("订单未支付");
        }
        return null;
    }

    /**
     * The order is paid at the price and billed to the user: the coupon is used (a split one by the
     * part it paid).
     */
    static void paid(JsonObject order, SdkApi.Account user, SdkApi.Game game, Map<String, Object> coupon, double price,
                     String type) {
        order.addProperty("status", "paid");
        order.addProperty("paytype", type);
        order.addProperty("price", price);
        for (Object channel : CHANNELS) {
            if (type.equals(String.valueOf(((Map<?, ?>) channel).get("channelId")))) {
                SdkApi.bill(user, game.gid, (String) ((Map<?, ?>) channel).get("channelName"),
                        order.get("amount").getAsDouble(), SdkApi.s(order, "username"));
            }
        }
        if (coupon != null) {
            double amount = order.get("amount").getAsDouble();
            double rest = left(user, game, coupon);
            left.put(user.username + "|" + game.gid + "|" + coupon.get("id"),
                    Integer.valueOf(1).equals(coupon.get("is_split")) ? rest - Math.min(rest, amount) : 0);
        }
    }

    static double left(SdkApi.Account user, SdkApi.Game game, Map<String, Object> coupon) {
        Double rest = left.get(user.username + "|" + game.gid + "|" + coupon.get("id"));
        return rest != null ? rest : Double.parseDouble((String) coupon.get("coupon_money"));
    }

    /** Not expired, and the order reaches the coupon's threshold. */
    static boolean usable(Map<String, Object> coupon, double amount) {
        return Long.parseLong((String) coupon.get("end_time")) > SdkApi.now()
                && amount >= Double.parseDouble((String) coupon.get("pay_money"));
    }

    static String date(String seconds) {
        return Instant.ofEpochSecond(Long.parseLong(seconds)).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    static Map<String, Object> fail(String msg) {
        return SdkApi.map("code", 0, "msg", msg, "data", "");
    }
}
