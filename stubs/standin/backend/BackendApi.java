// Stand-in for the SDK's backend server (which cannot be had here): its in-memory state and the answer to
// every path the SDK posts to, built from the request, that state and seed.json.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

/** State and endpoints of the backend stand-in; every public-facing method is synchronized on this object. */
final class BackendApi {
    record Upload(String type, byte[] bytes) {}

    /** A business error: code 201 (or 400 for a missing login) with a message for the user. */
    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private interface Handler {
        Object handle(Call c) throws Fail;
    }

    private record Route(boolean auth, Handler handler) {}

    /** One request: its form fields, the caller's account (null when uid/token match none) and the base URL. */
    private record Call(Map<String, String> fields, Account acc, Upload file, String base) {
        String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v.trim();
        }

        int page() {
            String p = get("page");
            return p.matches("\\d+") ? Math.max(1, Integer.parseInt(p)) : 1;
        }
    }

    private static final class Account {
        String userid, user, pass, mobile, area, token, nick, avatar, channel;
        final Map<String, String> links = new LinkedHashMap<>(); // provider -> openid
        final Map<String, Map<String, String>> roles = new LinkedHashMap<>(); // server/gid -> role report
        final List<Map<String, Object>> messages = new ArrayList<>(); // own system messages, oldest first
        final List<Map<String, Object>> applications = new ArrayList<>(); // store applications, oldest first
        int seenMessages;
    }

    private static final class WorkOrder {
        String id, orderNum, owner, title, description, images, date, state = "1";
        int unread;
        final List<Map<String, Object>> chat = new ArrayList<>();
    }

    private static final class Order {
        String id, owner, mode, date;
        BigDecimal money;
        Map<String, String> fields;
        boolean paid;
    }

    private static final Gson GSON = new Gson();

    private final JsonObject seed;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>(); // by userid
    private final Map<String, String> smsCodes = new HashMap<>(); // mobile|type -> code still to be used
    private final Map<String, String> lastSms = new HashMap<>(); // mobile -> last code issued
    private final Map<String, String> giftCodes = new HashMap<>(); // userid|gift id -> code
    private final Map<String, WorkOrder> workOrders = new LinkedHashMap<>();
    private final Map<String, Upload> images = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<String> errorReports = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 10001;

    BackendApi() {
        seed = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        // accounts
        route("/register", false, this::register);
        route("/login", false, this::login);
        route("/tourist", false, c -> logIn(create(null, null, c.get("inv"), "guest"), c));
        route("/sms", false, this::sms);
        route("/mobile", false, this::mobileLogin);
        route("/resets", false, this::resets);
        route("/loginthird", false, this::loginThird);
        route("/token", true, c -> logIn(c.acc(), c));
        route("/bind", true, this::bind);
        route("/accountList", true, this::accountList);
        route("/accountThird", true, this::accountThird);
        route("/password", true, this::password);
        route("/accountSetting", true, this::accountSetting);
        // settings
        route("/api", false, c -> seed.get("api"));
        route("/config", false, c -> withHost(seed.get("config"), c.base()));
        route("/menuRed", true, this::menuRed);
        route("/error", false, this::error);
        route("/role", true, this::role);
        // user center
        route("/package", true, c -> map("gift", withHost(seed.get("gifts"), c.base()),
                "user", map("yz", unclaimedGifts(c.acc()), "vip", vipLevel(c.acc()))));
        route("/packageGameBanner", true, c -> map("list", withHost(seed.get("banners"), c.base())));
        route("/packageReceive", true, this::packageReceive);
        route("/userMainCenter", true, this::userMainCenter);
        route("/systemMessageList", true, this::systemMessageList);
        route("/serviceWorkOrderList", true, this::workOrderList);
        route("/serviceWorkOrderChat", true, this::workOrderChat);
        route("/serviceWorkOrderSend", true, this::workOrderSend);
        route("/serviceWorkOrderAdd", true, this::workOrderAdd);
        route("/imagesUpload", false, this::imagesUpload);
        route("/transferPayList", true, this::transferPayList);
        route("/transferPayApply", true, this::transferPayApply);
        // payment
        route("/payments", false, c -> map("list", channels(money(c.get("money"))).stream()
                .map(ch -> map("payType", ch.get("payType"), "name", ch.get("name"))).toList()));
        route("/pay", true, this::pay);
        route("/payState", false, c -> map("paid", order(c.get("order")).paid));
    }

    private void route(String path, boolean auth, Handler handler) {
        routes.put(path, new Route(auth, handler));
    }

    synchronized Map<String, Object> post(String path, Map<String, String> fields, Upload file, String base) {
        Route route = routes.get(path);
        if (route == null) return envelope(404, "Unknown path " + path, null);
        Account acc = accounts.get(fields.get("uid"));
        if (acc != null && (acc.token == null || !acc.token.equals(fields.get("token")))) acc = null;
        if (route.auth() && acc == null) return envelope(400, "token expired", null);
        try {
            return envelope(200, "success", route.handler().handle(new Call(fields, acc, file, base)));
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), null);
        }
    }

    private static Map<String, Object> envelope(int code, String message, Object data) {
        return map("code", code, "message", message, "data", data);
    }

    private static Fail fail(String message) {
        return new Fail(201, message);
    }

    synchronized String smsCode(String mobile) {
        return lastSms.get(mobile);
    }

    synchronized Map<String, String> role(String userid, String key) {
        Account a = accounts.get(userid);
        return a == null ? null : a.roles.get(key);
    }

    synchronized List<String> errorReports() {
        return new ArrayList<>(errorReports);
    }

    synchronized boolean markPaid(String id) {
        Order o = orders.get(id);
        if (o == null) return false;
        o.paid = true;
        Account owner = accounts.get(o.owner);
        if (owner != null) notify(owner, "Payment received", "Order " + id + " (" + o.money.toPlainString() + ") is paid.");
        return true;
    }

    synchronized Upload image(String id) {
        return images.get(id);
    }

    // ---- accounts ----

    private Account create(String user, String pass, String channel, String prefix) {
        Account a = new Account();
        a.userid = String.valueOf(nextId++);
        a.user = user != null ? user : prefix + "_" + a.userid;
        a.pass = pass;
        a.nick = a.user;
        a.channel = channel;
        a.avatar = seed.getAsJsonObject("profile").get("userAvatarImages").getAsString();
        accounts.put(a.userid, a);
        return a;
    }

    private Account byName(String user) {
        return accounts.values().stream().filter(a -> user.equals(a.user)).findFirst().orElse(null);
    }

    private Account byMobile(String mobile) {
        return accounts.values().stream().filter(a -> mobile.equals(a.mobile)).findFirst().orElse(null);
    }

    private Account byLink(String provider, String openid) {
        return accounts.values().stream().filter(a -> openid.equals(a.links.get(provider))).findFirst().orElse(null);
    }

    /** The LogInUser JSON; every login except `/token` starts a new session (new token). */
    private Map<String, Object> logIn(Account a, Call c) {
        if (c.acc() != a) a.token = UUID.randomUUID().toString().replace("-", "");
        long time = System.currentTimeMillis() / 1000;
        JsonObject update = seed.getAsJsonObject("update");
        return map("user", a.user, "token", a.token, "userid", a.userid,
                "info", map("userid", a.userid, "time", time,
                        "sign", sha256(a.userid + time + c.get("game_key")), "msg", "success"),
                "version", update.get("version"), "force", update.get("force"),
                "download", update.get("download"), "edition", update.get("edition"));
    }

    private Object register(Call c) throws Fail {
        String user = c.get("user"), pass = c.get("pass"), verify = c.get("verify");
        if (user.isEmpty() || pass.isEmpty()) throw fail("Enter an account name and a password");
        if (!verify.isEmpty() && !verify.equals(pass)) throw fail("The two passwords are not the same");
        if (byName(user) != null) throw fail("The account name " + user + " is taken");
        return logIn(create(user, pass, c.get("inv"), null), c);
    }

    private Object login(Call c) throws Fail {
        String user = c.get("user");
        Account a = byName(user) != null ? byName(user) : byMobile(user);
        if (a == null) throw fail("No account named " + user);
        if (a.pass == null || !a.pass.equals(c.get("pass"))) throw fail("Wrong password");
        return logIn(a, c);
    }

    /** Issues a 6-digit code for a mobile and a type (login, reset, bind); `user` carries the number. */
    private Object sms(Call c) throws Fail {
        String mobile = mobile(c);
        String type = c.get("type");
        if (mobile.isEmpty()) throw fail("Enter a mobile number");
        switch (type) {
            case "login" -> { }
            case "reset" -> { if (byMobile(mobile) == null) throw fail("No account uses the mobile number " + mobile); }
            case "bind" -> {
                if (c.acc() == null) throw new Fail(400, "token expired");
                if (byMobile(mobile) != null) throw fail("The mobile number " + mobile + " is already bound");
            }
            default -> throw fail("Unknown code type " + type);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile + "|" + type, code);
        lastSms.put(mobile, code);
        System.out.println("SMS code for " + c.get("sms_area") + " " + mobile + " (" + type + "): " + code);
        return map("time", seed.get("smsWaitSeconds"), "type", type);
    }

    /** The SDK sends the mobile number as `user`; `mobile` is accepted too. */
    private static String mobile(Call c) {
        return c.fields().containsKey("user") ? c.get("user") : c.get("mobile");
    }

    private void useCode(String mobile, String type, String code) throws Fail {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile + "|" + type))) throw fail("Wrong verification code");
        smsCodes.remove(mobile + "|" + type);
    }

    private Object mobileLogin(Call c) throws Fail {
        String mobile = mobile(c);
        useCode(mobile, "login", c.get("code"));
        Account a = byMobile(mobile);
        if (a == null) {
            a = create(byName(mobile) == null ? mobile : null, null, c.get("inv"), "mobile");
            a.mobile = mobile;
            a.area = c.get("sms_area");
        }
        return logIn(a, c);
    }

    private Object resets(Call c) throws Fail {
        String mobile = mobile(c);
        Account a = byMobile(mobile);
        if (a == null) throw fail("No account uses the mobile number " + mobile);
        if (c.get("pass").isEmpty()) throw fail("Enter a new password");
        useCode(mobile, "reset", c.get("code"));
        a.pass = c.get("pass");
        return map("user", a.user);
    }

    private Object loginThird(Call c) throws Fail {
        String provider = c.get("login_type"), openid = c.get("openid_login_type");
        if (provider.isEmpty() || openid.isEmpty()) throw fail("The sign-in provider gave no account");
        Account a = byLink(provider, openid);
        if (a == null) {
            a = create(null, null, c.get("inv"), provider.toLowerCase());
            a.links.put(provider, openid);
        }
        if (!c.get("nickname").isEmpty()) a.nick = c.get("nickname");
        return logIn(a, c);
    }

    private Object bind(Call c) throws Fail {
        String mobile = mobile(c);
        Account other = byMobile(mobile);
        if (other != null && other != c.acc()) throw fail("The mobile number " + mobile + " is already bound");
        useCode(mobile, "bind", c.get("code"));
        c.acc().mobile = mobile;
        if (!c.get("sms_area").isEmpty()) c.acc().area = c.get("sms_area");
        return null;
    }

    /** Rows of seed `bindRows`; `login` "1" when bound (row 4 = mobile, others by the lowercased row name). */
    private Object accountList(Call c) {
        List<Object> rows = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("bindRows")) {
            JsonObject row = withHost(e, c.base()).getAsJsonObject();
            String id = row.get("id").getAsString();
            boolean bound = "4".equals(id) ? c.acc().mobile != null
                    : c.acc().links.containsKey(row.get("name").getAsString().toLowerCase());
            row.addProperty("login", bound ? "1" : "0");
            rows.add(row);
        }
        return map("list", rows, "questionList", seed.get("bindQuestions"));
    }

    private Object accountThird(Call c) throws Fail {
        String provider = c.get("login_type"), openid = c.get("openid_login_type");
        Account acc = c.acc();
        if ("bind".equals(c.get("type"))) {
            if (openid.isEmpty()) throw fail("The sign-in provider gave no account");
            Account other = byLink(provider, openid);
            if (other != null && other != acc) throw fail("This " + provider + " account is bound to another user");
            acc.links.put(provider, openid);
            notify(acc, "Account bound", provider + " account " + c.get("nickname") + " is now linked to your account.");
        } else if ("unbind".equals(c.get("type"))) {
            String linked = acc.links.get(provider);
            if (linked == null) throw fail("No " + provider + " account is bound");
            if (!openid.isEmpty() && !openid.equals(linked)) throw fail("This " + provider + " account is not the bound one");
            acc.links.remove(provider);
        } else {
            throw fail("Unknown type " + c.get("type"));
        }
        return null;
    }

    private Object password(Call c) throws Fail {
        Account acc = c.acc();
        if (c.get("newpass").isEmpty()) throw fail("Enter a new password");
        if (acc.pass != null && !acc.pass.equals(c.get("pass"))) throw fail("The old password is wrong");
        acc.pass = c.get("newpass");
        return null;
    }

    private Object accountSetting(Call c) throws Fail {
        String user = c.get("user");
        if (user.isEmpty() || c.get("pass").isEmpty()) throw fail("Enter an account name and a password");
        Account other = byName(user);
        if (other != null && other != c.acc()) throw fail("The account name " + user + " is taken");
        c.acc().user = user;
        c.acc().pass = c.get("pass");
        return null;
    }

    // ---- settings ----

    /** Unread counts per page id of seed `config.buttonConfigLs`: 1 gifts to claim, 2 service replies, 4 messages. */
    private Object menuRed(Call c) {
        List<Object> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonObject("config").getAsJsonArray("buttonConfigLs")) {
            int id = e.getAsJsonObject().get("id").getAsInt();
            int num = switch (id) {
                case 1 -> unclaimedGifts(c.acc());
                case 2 -> workOrdersOf(c.acc()).stream().mapToInt(w -> w.unread).sum();
                case 4 -> messagesOf(c.acc()).size() - c.acc().seenMessages;
                default -> 0;
            };
            list.add(map("id", id, "num", num));
        }
        return map("list", list);
    }

    private Object error(Call c) throws Fail {
        if (c.get("error").isEmpty()) throw fail("Empty error report");
        errorReports.add(c.get("uid") + " " + now() + "\n" + c.get("error"));
        System.out.println("Error report #" + errorReports.size() + " from uid " + c.get("uid"));
        return null;
    }

    private Object role(Call c) throws Fail {
        if (!c.get("state").matches("[123]")) throw fail("Unknown role state " + c.get("state"));
        if (c.get("gid").isEmpty()) throw fail("The role has no id");
        Map<String, String> role = new LinkedHashMap<>();
        for (String key : List.of("level", "gid", "name", "server", "area", "state")) role.put(key, c.get(key));
        c.acc().roles.put(c.get("server") + "/" + c.get("gid"), role);
        return null;
    }

    // ---- user center ----

    private int unclaimedGifts(Account acc) {
        int n = 0;
        for (JsonElement g : seed.getAsJsonArray("gifts")) {
            if (!giftCodes.containsKey(acc.userid + "|" + g.getAsJsonObject().get("id").getAsString())) n++;
        }
        return n;
    }

    /** The number of seed `vipSteps` the account's paid orders reach. */
    private int vipLevel(Account acc) {
        BigDecimal paid = paidTotal(acc);
        int level = 0;
        for (JsonElement step : seed.getAsJsonArray("vipSteps")) if (paid.compareTo(step.getAsBigDecimal()) >= 0) level++;
        return level;
    }

    private BigDecimal paidTotal(Account acc) {
        return orders.values().stream().filter(o -> o.paid && acc.userid.equals(o.owner))
                .map(o -> o.money).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private Object packageReceive(Call c) throws Fail {
        JsonObject gift = null;
        for (JsonElement g : seed.getAsJsonArray("gifts")) {
            if (g.getAsJsonObject().get("id").getAsString().equals(c.get("id"))) gift = g.getAsJsonObject();
        }
        if (gift == null) throw fail("No gift package " + c.get("id"));
        String key = c.acc().userid + "|" + c.get("id");
        if (giftCodes.containsKey(key)) throw fail("You have already claimed this gift package");
        StringBuilder code = new StringBuilder(gift.get("codePrefix").getAsString());
        for (int i = 0; i < 8; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
        giftCodes.put(key, code.toString());
        notify(c.acc(), "Gift claimed", gift.get("name").getAsString() + ": your code is " + code);
        return map("code", code.toString());
    }

    private Object userMainCenter(Call c) {
        Account acc = c.acc();
        JsonObject profile = withHost(seed.get("profile"), c.base()).getAsJsonObject();
        List<Object> rows = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("profileRows")) {
            JsonObject row = withHost(e, c.base()).getAsJsonObject();
            row.addProperty("description", row.get("description").getAsString()
                    .replace("{user}", acc.user)
                    .replace("{binds}", String.valueOf(acc.links.size() + (acc.mobile != null ? 1 : 0)))
                    .replace("{orders}", String.valueOf(workOrdersOf(acc).size())));
            rows.add(row);
        }
        return map("list", rows, "userAvatarImages", withHost(new JsonPrimitive(acc.avatar), c.base()),
                "backgroundImages", profile.get("backgroundImages"), "systemMessageImages", profile.get("systemMessageImages"),
                "messageNum", messagesOf(acc).size() - acc.seenMessages, "money", amount(paidTotal(acc)),
                "currency", profile.get("currency"), "nick", acc.nick, "uid", acc.userid);
    }

    /** The caller's own messages (newest first) followed by the seed's. */
    private List<JsonElement> messagesOf(Account acc) {
        List<JsonElement> all = new ArrayList<>();
        for (int i = acc.messages.size() - 1; i >= 0; i--) all.add(GSON.toJsonTree(acc.messages.get(i)));
        seed.getAsJsonArray("systemMessages").forEach(all::add);
        return all;
    }

    private void notify(Account acc, String title, String content) {
        acc.messages.add(map("title", title, "avatarImages", seed.getAsJsonObject("profile").get("systemMessageImages"),
                "date", now(), "content", content));
    }

    private Object systemMessageList(Call c) {
        List<JsonElement> all = messagesOf(c.acc());
        c.acc().seenMessages = all.size();
        return map("list", pageOf(all, c.page(), 10).stream().map(m -> withHost(m, c.base())).toList());
    }

    private List<WorkOrder> workOrdersOf(Account acc) {
        List<WorkOrder> own = new ArrayList<>(workOrders.values().stream().filter(w -> w.owner.equals(acc.userid)).toList());
        Collections.reverse(own);
        return own;
    }

    private WorkOrder ownWorkOrder(Call c) throws Fail {
        WorkOrder w = workOrders.get(c.get("work_id"));
        if (w == null || !w.owner.equals(c.acc().userid)) throw fail("No work order " + c.get("work_id"));
        return w;
    }

    private Object workOrderList(Call c) {
        String size = c.get("pagesize");
        List<Object> list = new ArrayList<>();
        JsonObject service = withHost(seed.get("service"), c.base()).getAsJsonObject();
        for (WorkOrder w : pageOf(workOrdersOf(c.acc()), c.page(), size.matches("\\d+") ? Integer.parseInt(size) : 10)) {
            list.add(map("orderNum", w.orderNum, "date", w.date, "description", w.description,
                    "stateName", service.getAsJsonObject("states").get(w.state), "avatarImages", service.get("avatarImages"),
                    "work_id", w.id, "state", w.state, "readNum", String.valueOf(w.unread)));
        }
        return map("list", list);
    }

    private Object workOrderChat(Call c) throws Fail {
        WorkOrder w = ownWorkOrder(c);
        w.unread = 0;
        return map("list", w.chat);
    }

    private Map<String, Object> chat(WorkOrder w, int userType, String type, String content) {
        Map<String, Object> msg = map("user_type", userType, "type", type, "content", content, "date", now());
        w.chat.add(msg);
        return msg;
    }

    /** The service side answers each user message once, from seed `service.reply`. */
    private void serviceReply(WorkOrder w, String type, String content) {
        String what = "txt".equals(type) ? "\"" + content + "\"" : "your " + ("img".equals(type) ? "image" : "video");
        chat(w, 2, "txt", seed.getAsJsonObject("service").get("reply").getAsString()
                .replace("{order}", w.orderNum).replace("{what}", what));
        w.unread++;
    }

    private Object workOrderSend(Call c) throws Fail {
        WorkOrder w = ownWorkOrder(c);
        String type = c.get("type").isEmpty() ? "txt" : c.get("type");
        if (!List.of("txt", "img", "video").contains(type)) throw fail("Unknown message type " + type);
        if (c.get("content").isEmpty()) throw fail("Enter a message");
        Map<String, Object> msg = chat(w, 1, type, c.get("content"));
        serviceReply(w, type, c.get("content"));
        return msg;
    }

    private Object workOrderAdd(Call c) throws Fail {
        if (c.get("description").isEmpty()) throw fail("Describe the problem");
        WorkOrder w = new WorkOrder();
        w.id = String.valueOf(nextId++);
        w.orderNum = "WO" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + w.id;
        w.owner = c.acc().userid;
        w.title = c.get("title");
        w.description = c.get("description");
        w.images = c.get("images");
        w.date = now();
        workOrders.put(w.id, w);
        chat(w, 1, "txt", w.title.isEmpty() ? w.description : w.title + "\n" + w.description);
        for (String url : w.images.split(",")) if (!url.isBlank()) chat(w, 1, "img", url.trim());
        serviceReply(w, "txt", w.title.isEmpty() ? w.description : w.title);
        return map("work_id", w.id);
    }

    private Object imagesUpload(Call c) throws Fail {
        if (c.file() == null || c.file().bytes().length == 0) throw fail("No file in the upload");
        String id = String.valueOf(nextId++);
        images.put(id, c.file());
        return map("url", c.base() + "/images/" + id);
    }

    private Object transferPayList(Call c) {
        List<Map<String, Object>> own = new ArrayList<>(c.acc().applications);
        Collections.reverse(own);
        return map("list", pageOf(own, c.page(), 10), "submitName", seed.getAsJsonObject("store").get("submitName"));
    }

    private Object transferPayApply(Call c) throws Fail {
        BigDecimal money = money(c.get("money"));
        if (c.get("images").isEmpty()) throw fail("Attach at least one receipt image");
        JsonObject store = seed.getAsJsonObject("store");
        Map<String, Object> app = map("orders_num", "EX" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + nextId++,
                "coinMoney", amount(money), "coinMoneyUsd", amount(money.multiply(store.get("usdRate").getAsBigDecimal())),
                "date", now(), "stateName", store.getAsJsonObject("states").get("1").getAsString(), "state", "1");
        Map<String, Object> stored = new LinkedHashMap<>(app);
        stored.put("images", c.get("images")); // kept with the application; the list shows it as an extra field
        c.acc().applications.add(stored);
        return app;
    }

    // ---- payment ----

    private static BigDecimal money(String text) throws Fail {
        try {
            BigDecimal m = new BigDecimal(text);
            if (m.signum() > 0) return m;
        } catch (NumberFormatException ignored) {
        }
        throw fail("Invalid amount " + text);
    }

    /** Seed pay channels whose min..max range holds [money]. */
    private List<JsonObject> channels(BigDecimal money) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("payChannels")) {
            JsonObject ch = e.getAsJsonObject();
            boolean fits = money.compareTo(ch.get("min").getAsBigDecimal()) >= 0
                    && money.compareTo(ch.get("max").getAsBigDecimal()) <= 0;
            if (fits) list.add(ch);
        }
        return list;
    }

    private Object pay(Call c) throws Fail {
        String payType = c.get("payType");
        BigDecimal money = money(c.get("money"));
        JsonObject channel = channels(money).stream()
                .filter(ch -> ch.get("payType").getAsString().equals(payType)).findFirst()
                .orElseThrow(() -> fail("The pay channel " + payType + " is not available for " + c.get("money")));
        Order o = newOrder(c.acc().userid, channel.get("mode").getAsString(), money, c.fields());
        return map("mode", o.mode, "url", c.base() + "/payPage?order=" + o.id, "referer", c.base() + "/", "order", o.id);
    }

    private Order newOrder(String owner, String mode, BigDecimal money, Map<String, String> fields) {
        Order o = new Order();
        o.money = money;
        o.id = "SP" + nextId++;
        o.owner = owner;
        o.mode = mode;
        o.fields = new TreeMap<>(fields);
        o.fields.keySet().removeAll(List.of("uid", "token", "game_key"));
        o.date = now();
        orders.put(o.id, o);
        return o;
    }

    /** An order by its id, else the latest one made for that game order (the custom pay page only knows that). */
    private Order order(String id) throws Fail {
        Order o = orders.get(id);
        if (o == null) {
            for (Order x : orders.values()) if (id.equals(x.fields.get("order"))) o = x; // the latest wins
        }
        if (o == null) throw fail("No order " + id);
        return o;
    }

    // ---- pages ----

    /** HTML for a GET path, or null when there is none. */
    synchronized String page(String path, Map<String, String> query, String base) {
        JsonObject pages = seed.getAsJsonObject("pages");
        switch (path) {
            case "/policy.html", "/service.html", "/register.html", "/conversion.html" -> {
                JsonObject p = pages.getAsJsonObject(path.substring(1, path.indexOf('.')));
                StringBuilder body = new StringBuilder();
                p.getAsJsonArray("body").forEach(para -> body.append("<p>").append(esc(para.getAsString())).append("</p>"));
                if (path.equals("/conversion.html")) {
                    body.append("<form action=\"/conversion\">Amount <input name=\"money\"> Item <input name=\"payId\">"
                            + " Account <input name=\"uId\"> <button>Continue</button></form>");
                }
                return html(p.get("title").getAsString(), body.toString());
            }
            case "/payPage" -> {
                Order o = orders.get(query.get("order"));
                return o == null ? null : html("Order " + o.id, orderTable(o) + "<p>Status: <b id=\"state\">"
                        + (o.paid ? "paid" : "unpaid") + "</b></p><p>This page refreshes its status on reload.</p>");
            }
            case "/conversion" -> {
                BigDecimal money;
                try {
                    money = money(query.getOrDefault("money", ""));
                } catch (Fail f) {
                    return html("Exchange", "<p>" + esc(f.getMessage()) + "</p>");
                }
                Order o = newOrder(query.getOrDefault("uId", ""), "custom", money, query);
                return html("Exchange " + o.id, orderTable(o) + "<p>Status: <b id=\"state\">unpaid</b></p><p>"
                        + esc(pages.getAsJsonObject("conversion").get("pending").getAsString()) + "</p>");
            }
            default -> {
                return null;
            }
        }
    }

    private static String orderTable(Order o) {
        StringBuilder rows = new StringBuilder("<table><tr><td>order id</td><td id=\"order\">" + esc(o.id) + "</td></tr>");
        o.fields.forEach((k, v) -> rows.append("<tr><td>").append(esc(k)).append("</td><td>").append(esc(v))
                .append("</td></tr>"));
        return rows.append("<tr><td>created</td><td>").append(o.date).append("</td></tr></table>").toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers ----

    private static <T> List<T> pageOf(List<T> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    /** A deep copy of [e] where seed-relative image paths ("/art/...") become absolute URLs on [base]. */
    private static JsonElement withHost(JsonElement e, String base) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/art/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            e.getAsJsonArray().forEach(x -> copy.add(withHost(x, base)));
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(x -> copy.add(x.getKey(), withHost(x.getValue(), base)));
            return copy;
        }
        return e;
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static String amount(BigDecimal money) {
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    private static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
