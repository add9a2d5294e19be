package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the UI SDK's server (the calls of com.selroza.sdk.util.GetDataImpl), which is not
 * rebuilt. One path a call under /wancms/; bodies and replies are gzip'd JSON (the protocol codec is
 * the identity). State lives in memory and starts again with each server: accounts, SMS codes it
 * issues and then checks, phones, real names, sub-accounts per user and game, gifts and their codes,
 * coupons, messages, notices, bills (of paid orders) and rebate claims (pending when sent),
 * platform-coin balances and top-up orders, a recovered-account flag per account. The top-up page
 * answers unpaid until /standin/paid (PayApi) settles the order. Tests read an issued code from
 * {@link #codes}, as the phone would.
 */
public class SdkApi {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** SMS codes issued: "type:phone" to the code. */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    public static final Map<String, Account> accounts = new LinkedHashMap<>();
    public static final Map<String, Game> games = new LinkedHashMap<>();
    static final Map<String, List<Sub>> subs = new LinkedHashMap<>();
    static final Map<String, String> giftCodes = new LinkedHashMap<>();
    static final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    static int nextId;
    static final Random random = new Random();

    public static class Account {
        public String username, password, phone = "", realName = "", idCard = "", avatar = "";
        public String uid;
        public boolean isRz, recovery;
        public String recoveryMessage = "";
        public int age = -1;
        public double ptb, flb, djq;
        final List<String> coupons = new ArrayList<>();
        public final List<Map<String, Object>> messages = new ArrayList<>();
        final List<Map<String, Object>> bills = new ArrayList<>();
        final List<Map<String, Object>> claims = new ArrayList<>();
    }

    public static class Game {
        public String gid, gamename;
        /** The init reply's GameInfo switches, by field name. */
        public final Map<String, Object> switches = new LinkedHashMap<>();
        public final Map<String, Object> gm = new LinkedHashMap<>();
        public final List<Map<String, Object>> gifts = new ArrayList<>();
        final List<Map<String, Object>> coupons = new ArrayList<>();
        public final List<Map<String, Object>> notices = new ArrayList<>();
    }

    static class Sub {
        String id, username, nickname, uid, gid, addtime;
    }

    static synchronized void register(StandInServer server) {
        reset();
        server.handle("/wancms/", SdkApi::serve);
    }

    static void reset() {
        ChannelApi.USERS.clear();
        codes.clear();
        accounts.clear();
        games.clear();
        subs.clear();
        giftCodes.clear();
        orders.clear();
        nextId = 1;
        Game game = new Game();
        game.gid = "1001";
        game.gamename = "示例游戏";
        for (String key : new String[]{"cancellation_show", "haveCoupon", "haveGift", "toolboxTranslateEnabled",
                "toolboxSpeedEnabled", "toolboxClickEnabled", "toolboxRecordEnabled"}) {
            game.switches.put(key, true);
        }
        game.switches.put("is_hw", false);
        game.switches.put("sdkXfcIcon", "");
        game.gm.put("isSpeed", false);
        game.gm.put("isShowFloat", true);
        String[] kinds = {"普通礼包", "充值礼包", "等级礼包"};
        for (int type = 1; type <= 3; type++) {
            game.gifts.add(map("giftid", "" + type, "type", type, "name", kinds[type - 1], "excerpt", "金币x1000，体力x10",
                    "card_context", "在游戏设置中输入兑换码", "card_num", 100, "is_vip", 0, "is_tx", 0));
        }
        long end = System.currentTimeMillis() / 1000 + 30 * 86400;
        game.coupons.add(map("id", "1", "name", "新人券", "type", "全游戏通用", "coupon_money", "5", "pay_money", "30",
                "end_time", "" + end, "is_djq", "1", "is_split", 0, "is_tx", 0, "is_vip", false, "unlimited", false));
        game.coupons.add(map("id", "2", "name", "可拆分券", "type", "本游戏(可拆分)", "coupon_money", "10", "pay_money", "0",
                "end_time", "" + end, "is_djq", "0", "is_split", 1, "is_tx", 0, "is_vip", false, "unlimited", true));
        game.notices.add(map("id", "1", "post_title", "开服活动", "tag", "活动公告", "time", "2024-05-01",
                "post_content", "开服七天，每天登录领取奖励。"));
        games.put(game.gid, game);

        Account player = account("player1", "123456");
        player.phone = "13800000001";
        player.isRz = true;
        player.age = 25;
        player.ptb = 100;
        Sub sub = addSub(player, game.gid, "小号1");
        player.bills.add(map("d", "2024-05-01", "paytype", "微信", "b", 30.0, "gid", game.gid, "xiaohao", sub.username));
        account("test001", "123456");
    }

    static Account account(String username, String password) {
        Account a = new Account();
        a.username = username;
        a.password = password;
        a.uid = "" + nextId++;
        a.messages.add(map("id", nextId++, "title", "欢迎", "time", today(), "message", "欢迎来到游戏！", "status", 0,
                "msgtype", 1, "url", "", "uid", Integer.parseInt(a.uid), "username", username));
        accounts.put(username, a);
        ChannelApi.USERS.add(username);
        return a;
    }

    static Sub addSub(Account a, String gid, String nickname) {
        Sub s = new Sub();
        s.id = "" + nextId++;
        s.username = a.username + "_" + s.id;
        s.nickname = nickname;
        s.uid = a.uid;
        s.gid = gid;
        s.addtime = "" + now();
        subs.computeIfAbsent(a.username + "|" + gid, k -> new ArrayList<>()).add(s);
        ChannelApi.USERS.add(s.username);
        return s;
    }

    static void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/wancms/".length());
        if (path.equals("page") || path.equals("ptbpage")) {
            String html;
            synchronized (SdkApi.class) {
                html = page(path, StandInServer.form(exchange.getRequestURI().getRawQuery()));
            }
            StandInServer.reply(exchange, 200, "text/html", html);
            return;
        }
        JsonObject req;
        try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            req = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/wancms/";
        Object answer;
        synchronized (SdkApi.class) {
            answer = answer(path, req, base);
        }
        if (answer == null) {
            StandInServer.reply(exchange, 404, "text/plain", "no such call: " + path);
            return;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(zipped)) {
            out.write(GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        }
        exchange.sendResponseHeaders(200, zipped.size());
        try (OutputStream out = exchange.getResponseBody()) {
            zipped.writeTo(out);
        }
    }

    static Object answer(String path, JsonObject q, String base) {
        Game game = games.get(s(q, "gameid").isEmpty() ? s(q, "d") : s(q, "gameid"));
        Account user = accounts.get(s(q, "username"));
        switch (path) {
            case "init":
                if (game == null) return map("z", 0, "b", "游戏不存在");
                return map("z", 1, "b", "", "c", game.switches, "gm", game.gm, "androidid", false);
            case "login": return login(q);
            case "register": return register(q);
            case "onekeyregister": {
                String name;
                do {
                    name = "u" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(name));
                return map("z", 1, "b", name, "c", "");
            }
            case "mobileregister": return mobileRegister(q);
            case "identifycode": return identifyCode(q);
            case "identify": return identify(q);
            case "forgetpassword": {
                Account a = byPhone(s(q, "phone"));
                if (a == null) return map("code", "0", "msg", "该手机号未绑定账号");
                if (!useCode("5", s(q, "phone"), s(q, "yzm"))) return map("code", "0", "msg", "验证码错误");
                if (s(q, "password").length() < 6 || !s(q, "password").equals(s(q, "repassword"))) {
                    return map("code", "0", "msg", "两次密码不一致或少于6位");
                }
                a.password = s(q, "password");
                return map("code", "1", "msg", "修改成功");
            }
            case "changepassword":
                if (user == null || !user.password.equals(s(q, "oldpassword"))) return map("a", "0", "b", "原密码错误");
                if (s(q, "newpassword").length() < 6) return map("a", "0", "b", "新密码至少6位");
                user.password = s(q, "newpassword");
                return map("a", "1", "b", "修改成功");
            case "bindphone":
                if (user == null) return map("a", "0", "b", "用户不存在");
                if (byPhone(s(q, "phone")) != null) return map("a", "0", "b", "该手机号已绑定其他账号");
                if (!useCode("4", s(q, "phone"), s(q, "code"))) return map("a", "0", "b", "验证码错误");
                user.phone = s(q, "phone");
                return map("a", "1", "b", "绑定成功");
            case "phoneunbind": {
                Account a = accounts.values().stream().filter(x -> x.uid.equals(s(q, "uid"))).findFirst().orElse(null);
                if (a == null || a.phone.isEmpty()) return map("code", 0, "msg", "未绑定手机");
                if (!useCode("7", a.phone, s(q, "code"))) return map("code", 0, "msg", "验证码错误");
                a.phone = "";
                return map("code", 1, "msg", "解绑成功");
            }
            case "gettrumpet":
            case "addtrumpet":
            case "renametrumpet": return trumpet(path, q);
            case "groupinfo":
                if (game == null) return map("a", "0", "b", "游戏不存在");
                return map("a", "1", "b", "", "c", map("gameurl", base + "page?id=share", "qrcode", ""));
            case "fanlitext":
                if (game == null) return map("code", 0, "msg", "游戏不存在");
                return map("code", 1, "msg", "", "data", map("fanliText", "单日充值满100元返10%，请在充值次日申请。", "fanliMode", 0));
            case "activitylist":
                if (game == null) return map("now_page", 1, "total_page", 1, "lists", new ArrayList<>());
                List<Map<String, Object>> notices = new ArrayList<>();
                for (Map<String, Object> n : game.notices) {
                    Map<String, Object> row = new LinkedHashMap<>(n);
                    row.put("url", base + "page?id=" + n.get("id"));
                    notices.add(row);
                }
                return page(notices, s(q, "page"), "lists", map());
        }
        if (user == null) return null;
        switch (path) {
            case "userinfo": return userInfo(user, game);
            case "homeamount":
                return map("data", map("uinfo", map("ptb", String.format("%.2f", user.ptb), "flb", String.format("%.2f", user.flb))));
            case "listnews": return map("code", "1", "msg", "", "data", page(user.messages, s(q, "page"), "lists", map()));
            case "messagelist": return map("a", "1", "b", "", "c", page(user.messages, s(q, "page"), "lists", map()));
            case "chargerecord": return page(user.bills, s(q, "page"), "data", map("code", "1"));
            case "deductionlist": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : game == null ? new ArrayList<Map<String, Object>>() : game.coupons) {
                    Map<String, Object> row = new LinkedHashMap<>(c);
                    row.put("is_get", user.coupons.contains(game.gid + "|" + c.get("id")) ? "1" : "0");
                    list.add(row);
                }
                return map("code", 1, "msg", "", "data", list);
            }
            case "mydeduction": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> c : game == null ? new ArrayList<Map<String, Object>>() : game.coupons) {
                    if (user.coupons.contains(game.gid + "|" + c.get("id")) && PayApi.left(user, game, c) > 0) list.add(c);
                }
                return map("code", 1, "msg", "", "data", page(list, s(q, "page"), "lists", map()));
            }
            case "voucher": {
                Map<String, Object> c = game == null ? null : find(game.coupons, "id", s(q, "couponid"));
                if (c == null) return map("code", 0, "msg", "优惠券不存在", "data", "");
                if (user.coupons.contains(game.gid + "|" + c.get("id"))) return map("code", 0, "msg", "已领取过该优惠券", "data", "");
                user.coupons.add(game.gid + "|" + c.get("id"));
                return map("code", 1, "msg", "领取成功", "data", "");
            }
            case "ptbwxpay":
            case "ptbalipayh5": {
                double amount = q.has("amount") ? q.get("amount").getAsDouble() : 0;
                if (amount <= 0) return map("code", 0, "msg", "金额错误", "data", "");
                String id = s(q, "orderid");
                orders.put(id, map("orderid", id, "username", user.username, "amount", amount, "gid", game == null ? "" : game.gid,
                        "type", path.equals("ptbwxpay") ? "微信" : "支付宝", "productname", s(q, "productname"), "paid", false));
                return map("code", 1, "msg", "", "data", base + "ptbpage?orderid=" + id);
            }
            case "giftlist": return giftList(user, game, s(q, "xiaohao"), q.has("type") ? q.get("type").getAsInt() : 1, s(q, "page"));
            case "giftreceive": {
                Map<String, Object> gift = game == null ? null : find(game.gifts, "giftid", s(q, "giftid"));
                if (gift == null) return map("a", 0, "b", "礼包不存在");
                String key = s(q, "xiaohao") + "|" + game.gid + "|" + gift.get("giftid");
                if (giftCodes.containsKey(key)) return map("a", 0, "b", "您已领取过该礼包");
                if (remain(game, gift) <= 0) return map("a", 0, "b", "礼包已领完");
                giftCodes.put(key, "GIFT-" + Integer.toHexString(key.hashCode() & 0xffff).toUpperCase() + "-" + nextId++);
                return map("a", 1, "b", "领取成功", "c", map("code", giftCodes.get(key)));
            }
            case "allcode": {
                int claimed = 0;
                for (Map<String, Object> gift : game == null ? new ArrayList<Map<String, Object>>() : game.gifts) {
                    String key = s(q, "xiaohao") + "|" + game.gid + "|" + gift.get("giftid");
                    if (!giftCodes.containsKey(key) && remain(game, gift) > 0) {
                        giftCodes.put(key, "GIFT-" + Integer.toHexString(key.hashCode() & 0xffff).toUpperCase() + "-" + nextId++);
                        claimed++;
                    }
                }
                return claimed > 0 ? map("code", "1", "msg", "一键领取成功") : map("code", "0", "msg", "没有可领取的礼包");
            }
            case "mygifts": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> gift : game == null ? new ArrayList<Map<String, Object>>() : game.gifts) {
                    String code = giftCodes.get(s(q, "xiaohao") + "|" + game.gid + "|" + gift.get("giftid"));
                    if (code != null) {
                        list.add(map("id", Integer.parseInt((String) gift.get("giftid")), "name", gift.get("name"),
                                "card_info", code, "card_context", gift.get("card_context"), "excerpt", gift.get("excerpt"),
                                "gamename", game.gamename, "xiaohao", s(q, "xiaohao")));
                    }
                }
                return map("code", "1", "msg", "", "data", list);
            }
            case "fanlilist": return fanliList(user, game, q.has("select") ? q.get("select").getAsInt() : 0);
            case "fanlisubmit": {
                Map<String, Object> bill = null;
                for (Map<String, Object> b : user.bills) {
                    if (b.get("d").equals(s(q, "time")) && b.get("xiaohao").equals(s(q, "xiaohao")) && find(user.claims, "bill", b) == null) bill = b;
                }
                if (bill == null) return map("a", "0", "b", "没有可申请的充值");
                if (s(q, "servername").isEmpty() || s(q, "roleid").isEmpty() || s(q, "rolename").isEmpty()) {
                    return map("a", "0", "b", "请填写区服和角色信息");
                }
                user.claims.add(map("bill", bill, "state", 0, "zonename", s(q, "servername"), "roleid", s(q, "roleid"),
                        "rolename", s(q, "rolename"), "ext_pt", s(q, "remark")));
                return map("a", "1", "b", "申请已提交");
            }
        }
        return PayApi.answer(path, q, user, game, base);
    }

    static Object login(JsonObject q) {
        Account a = accounts.get(s(q, "z"));
        if (a == null) a = byPhone(s(q, "z"));
        boolean ok = a != null && (s(q, "tk").isEmpty() ? a.password.equals(s(q, "b")) : token(a).equals(s(q, "tk")));
        if (!ok) return map("z", 0, "x", a == null ? "用户不存在" : "密码错误");
        return loginReply(a, "", "登录成功");
    }

    static Map<String, Object> loginReply(Account a, String password, String msg) {
        long time = now();
        return map("z", 1, "b", a.username, "c", password, "token", token(a), "d", md5(a.username + time),
                "age", a.age, "isRz", a.isRz, "sid", "", "mobile", a.phone, "avatar", a.avatar, "e", "" + time, "x", msg);
    }

    static Object register(JsonObject q) {
        String name = s(q, "z"), password = s(q, "b");
        if (!name.matches("[A-Za-z0-9_]{4,20}")) return map("z", 0, "d", "用户名为4-20位字母或数字");
        if (accounts.containsKey(name) || byPhone(name) != null) return map("z", 0, "d", "用户名已存在");
        if (password.length() < 6) return map("z", 0, "d", "密码至少6位");
        account(name, password);
        return map("z", 1, "b", name, "c", password, "d", "注册成功", "e", "" + now());
    }

    static Object mobileRegister(JsonObject q) {
        String phone = s(q, "z");
        if (accounts.containsKey(phone) || byPhone(phone) != null) return map("z", -7, "e", "", "x", "此手机号已经注册过");
        if (!useCode("4", phone, s(q, "i"))) return map("z", 0, "e", "", "x", "验证码错误");
        String password = "" + (100000 + random.nextInt(900000));
        Account a = account(phone, password);
        a.phone = phone;
        return loginReply(a, password, "注册成功");
    }

    static Object identifyCode(JsonObject q) {
        String phone = s(q, "b"), type = s(q, "c");
        if (!phone.matches("1[3-9]\\d{9}")) return map("z", 0, "b", "手机号格式错误");
        if (type.equals("5") && byPhone(phone) == null) return map("z", 0, "b", "该手机号未绑定账号");
        if (type.equals("7") && byPhone(phone) == null) return map("z", 0, "b", "该手机号未绑定");
        if (!type.matches("[457]")) return map("z", 0, "b", "参数错误");
        codes.put(type + ":" + phone, "" + (100000 + random.nextInt(900000)));
        return map("z", 1, "b", "发送成功", "c", "");
    }

    /** Names and 18-character id numbers (birth date inside) pass; the age comes from the date. */
    static Object identify(JsonObject q) {
        Account a = accounts.get(s(q, "i"));
        String id = s(q, "id").toUpperCase();
        if (a == null) return map("z", 0, "b", "用户不存在");
        if (s(q, "r").trim().length() < 2) return map("z", 0, "b", "请填写真实姓名");
        LocalDate birth;
        try {
            if (!id.matches("\\d{17}[\\dX]")) throw new IllegalArgumentException();
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return map("z", 0, "b", "身份证号码格式错误");
        }
        a.realName = s(q, "r");
        a.idCard = id;
        a.isRz = true;
        a.age = java.time.Period.between(birth, LocalDate.now()).getYears();
        return map("z", 1, "b", "认证成功", "c", a.age, "isRz", true);
    }

    static Object trumpet(String path, JsonObject q) {
        Account a = accounts.get(s(q, "z"));
        if (a == null) return map("code", "0", "msg", "用户不存在", "data", new ArrayList<>());
        String gid = s(q, "c");
        List<Sub> list = subs.computeIfAbsent(a.username + "|" + gid, k -> new ArrayList<>());
        String msg = "";
        if (path.equals("gettrumpet") && list.isEmpty()) {
            addSub(a, gid, "小号1");
        } else if (path.equals("addtrumpet")) {
            if (s(q, "x").trim().isEmpty()) return map("code", "0", "msg", "昵称不能为空", "data", new ArrayList<>());
            if (list.size() >= 10) return map("code", "0", "msg", "每个游戏最多创建10个小号", "data", new ArrayList<>());
            addSub(a, gid, s(q, "x"));
            msg = "添加成功";
        } else if (path.equals("renametrumpet")) {
            Sub sub = list.stream().filter(x -> x.username.equals(s(q, "y"))).findFirst().orElse(null);
            if (sub == null || s(q, "x").trim().isEmpty()) return map("code", "0", "msg", "修改失败", "data", new ArrayList<>());
            sub.nickname = s(q, "x");
            msg = "修改成功";
        }
        long time = now();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Sub sub : list) {
            rows.add(map("id", sub.id, "username", sub.username, "nickname", sub.nickname, "uid", sub.uid, "gid", sub.gid,
                    "addtime", sub.addtime, "login_time", "" + time, "sign", md5(sub.username + time)));
        }
        return map("code", "1", "msg", msg, "data", rows);
    }

    static Object userInfo(Account a, Game game) {
        long unread = a.messages.stream().filter(m -> Integer.valueOf(0).equals(m.get("status"))).count();
        Map<String, Object> ginfo = map("gid", game == null ? "" : game.gid, "gamename", game == null ? "" : game.gamename,
                "is_flb", a.flb > 0, "dyEscalation", false, "haveCoupon", game != null && !game.coupons.isEmpty(),
                "haveGift", game != null && !game.gifts.isEmpty());
        Map<String, Object> uinfo = map("uid", a.uid, "nicename", a.username, "phone", a.phone,
                "mobile", a.phone.isEmpty() ? "0" : "1", "id_card", a.isRz ? "1" : "0", "avatar", a.avatar,
                "weidu", unread, "ptb", a.ptb, "flb", a.flb, "djq", a.djq, "ldydjq", 0);
        return map("a", "1", "b", "", "c", map("referer", "", "anxinwanRecovery", a.recovery, "anxinwanMessage", a.recoveryMessage,
                "ginfo", ginfo, "post", map(), "uinfo", uinfo));
    }

    static Object giftList(Account a, Game game, String xiaohao, int type, String page) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> gift : game == null ? new ArrayList<Map<String, Object>>() : game.gifts) {
            if (!gift.get("type").equals(type)) continue;
            Map<String, Object> row = new LinkedHashMap<>(gift);
            String code = giftCodes.get(xiaohao + "|" + game.gid + "|" + gift.get("giftid"));
            row.put("status", code == null ? "0" : "1");
            row.put("code", code == null ? "" : code);
            row.put("remain_num", remain(game, gift));
            rows.add(row);
        }
        return map("a", 1, "b", "", "c", page(rows, page, "lists", map()));
    }

    static int remain(Game game, Map<String, Object> gift) {
        String suffix = "|" + game.gid + "|" + gift.get("giftid");
        return (Integer) gift.get("card_num") - (int) giftCodes.keySet().stream().filter(k -> k.endsWith(suffix)).count();
    }

    /** select 0: the user's charges in this game not claimed yet; 1: the claims sent. */
    static Object fanliList(Account a, Game game, int select) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> bill : a.bills) {
            if (game == null || !game.gid.equals(bill.get("gid"))) continue;
            Map<String, Object> claim = find(a.claims, "bill", bill);
            if ((claim == null) != (select == 0)) continue;
            Map<String, Object> row = map("time", bill.get("d"), "user_amount", bill.get("b"), "xiaohao", bill.get("xiaohao"),
                    "gid", game.gid, "gamename", game.gamename, "nickname", a.username, "image", "", "state", select,
                    "addition", 0, "game_limit", 0, "h5", 0);
            if (claim != null) {
                row.putAll(claim);
                row.remove("bill");
            }
            rows.add(row);
        }
        return map("a", 1, "b", "", "c", rows);
    }

    static String page(String path, Map<String, String> query) {
        String body;
        if (path.equals("ptbpage")) {
            Map<String, Object> order = orders.get(query.get("orderid"));
            body = order == null ? "订单不存在" : "订单 " + order.get("orderid") + "：充值 " + order.get("amount") + " 元，"
                    + (Boolean.TRUE.equals(order.get("paid")) ? "已支付" : "未支付");
        } else {
            Map<String, Object> notice = null;
            for (Game g : games.values()) {
                if (notice == null) notice = find(g.notices, "id", query.get("id"));
            }
            body = notice == null ? "分享游戏" : notice.get("post_title") + "<p>" + notice.get("post_content");
        }
        return "<html><body><h3>" + body + "</h3></body></html>";
    }

    /** A coin top-up waiting for pay is paid: 10 platform coins a yuan, billed to its user. */
    static boolean topUpPaid(String id) {
        Map<String, Object> order = id == null ? null : orders.get(id);
        if (order == null || Boolean.TRUE.equals(order.get("paid"))) return false;
        order.put("paid", true);
        Account a = accounts.get((String) order.get("username"));
        a.ptb += 10 * (Double) order.get("amount");
        bill(a, (String) order.get("gid"), (String) order.get("type"), (Double) order.get("amount"), "");
        return true;
    }

    /** Books a paid charge, newest first. */
    public static void bill(Account a, String gid, String paytype, double amount, String xiaohao) {
        a.bills.add(0, map("d", today(), "paytype", paytype, "b", amount, "gid", gid, "xiaohao", xiaohao));
    }

    /** Ten rows a page; page from 1. */
    static Map<String, Object> page(List<Map<String, Object>> all, String page, String key, Map<String, Object> into) {
        int n = page.matches("\\d+") ? Math.max(1, Integer.parseInt(page)) : 1;
        int total = Math.max(1, (all.size() + 9) / 10);
        into.put("now_page", n);
        into.put("total_page", total);
        into.put(key, new ArrayList<>(all.subList(Math.min(all.size(), (n - 1) * 10), Math.min(all.size(), n * 10))));
        return into;
    }

    static boolean useCode(String type, String phone, String code) {
        return !code.isEmpty() && codes.remove(type + ":" + phone, code);
    }

    static Account byPhone(String phone) {
        if (phone.isEmpty()) return null;
        return accounts.values().stream().filter(a -> a.phone.equals(phone)).findFirst().orElse(null);
    }

    /** The login token: changes with the password. */
    static String token(Account a) {
        return md5(a.username + ":" + a.password);
    }

    /** The first row whose key holds the value (the same object, for a row). */
    static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
        for (Map<String, Object> m : list) {
            if (value instanceof Map ? m.get(key) == value : String.valueOf(m.get(key)).equals(value)) return m;
        }
        return null;
    }

    static String s(JsonObject q, String key) {
        return q.has(key) && !q.get(key).isJsonNull() ? q.get(key).getAsString() : "";
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String today() {
        return LocalDate.now().toString();
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
