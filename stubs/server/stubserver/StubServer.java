// Stands in for the app's own server (shop, accounts, orders and the car-wash module): a small
// HTTP server on 127.0.0.1 whose state is held in memory, seeded from seed.json beside this file.
// Pages and images are plain files under www/. Paths and fields follow the app's callers.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.function.Supplier;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    /** Page size of every paged list (the car module's AppConstant.PAGESIZE). */
    static final int PAGE = 10;
    /** Washers within this many metres count as nearby. */
    static final double NEARBY = 10000;
    static final String EXPIRED = "登录已失效，请重新登录";
    /** Per-user lists, kept out of the UserInfo the server hands out. */
    static final String[] LISTS = {"cart", "collections", "addresses", "coupons", "records", "carNos"};
    /** Paths whose callers show `result` when isValid is false; elsewhere it is "" then. */
    static final Set<String> ECHO = Set.of("order!addShopCart.action", "user!editUserInfo.action");
    static final Set<String> URL_KEYS = Set.of("imgUrl", "logo", "headerPath", "url");

    private static StubServer shared;
    private final HttpServer http;
    private final String base;
    private final JsonArray categories, shops, goods, resources, comments, coupons, washers, staffComments,
            versions, users;
    private final JsonArray orders = new JsonArray(), carOrders = new JsonArray(), joins = new JsonArray(),
            feedbacks = new JsonArray();
    private final String washPrice;
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Set<String> unreachable = new HashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    /** The last request to each path ("METHOD /fruit/path?query") and its pageNo, and the paths that answer 500. */
    private final Map<String, String> requests = new HashMap<>();
    private final Map<String, String> pages = new HashMap<>();
    private final Set<String> failingOnce = new HashSet<>();
    private long seq = 10000;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/fruit/";
        JsonObject seed;
        try (Reader in = new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), UTF_8)) {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        }
        absolute(seed);
        categories = seed.getAsJsonArray("categories");
        shops = seed.getAsJsonArray("shops");
        goods = seed.getAsJsonArray("goods");
        resources = seed.getAsJsonArray("resources");
        comments = seed.getAsJsonArray("comments");
        coupons = seed.getAsJsonArray("coupons");
        washers = seed.getAsJsonArray("washers");
        staffComments = seed.getAsJsonArray("staffComments");
        versions = seed.getAsJsonArray("versions");
        users = seed.getAsJsonArray("users");
        washPrice = seed.get("washPrice").getAsString();
        for (JsonObject g : objs(goods)) g.addProperty("intro", base + "intro/" + s(g, "id") + ".html");
        for (JsonObject u : objs(users)) if (!u.has("coupons")) u.add("coupons", coupons.deepCopy());
        http.createContext("/fruit/", this::handle);
        // Started from a daemon thread so that the server's own thread is a daemon too and
        // never keeps a test JVM alive; main() keeps the process running itself.
        Thread t = new Thread(http::start);
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The one server of this JVM/classloader; the first call starts it and sets colorful.server. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            shared = start(0);
            System.setProperty("colorful.server", shared.baseUrl());
        }
        return shared;
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        new CountDownLatch(1).await();
    }

    /** e.g. http://127.0.0.1:PORT/fruit/ */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        synchronized (StubServer.class) {
            if (shared == this) shared = null;
        }
    }

    /** The last SMS code issued to tel by user!getAuthCode (null if none is pending). */
    public synchronized String lastAuthCode(String tel) {
        return codes.get(tel);
    }

    /** The account with this id as the server holds it, its lists (cart, collections, addresses…) included. */
    public synchronized JsonObject account(String id) {
        JsonObject u = find(users, "id", id);
        return u == null ? null : u.deepCopy();
    }

    /** The server's own side, which the app never sends: a money ("2") or point ("1") record of the user. */
    public synchronized void addRecord(String userId, String moneyType, String totAmount, String source) {
        list(find(users, "id", userId), "records").add(obj("moneyType", moneyType, "totAmount", totAmount,
                "source", source, "addTime", now()));
    }

    /**
     * The shop's or washer's side of an order, which the app never sends: moves a shop order
     * (3 unpaid, 4 paid, 0 on its way, 2 delivered, 1 done, -2 cancelled, -3 refunded) or a car order
     * (2 waiting, 1 accepted, 4 washed, 3 to rate, 0 finished) to a state. A car order leaving state 2
     * gets the nearest washer.
     */
    public synchronized void setOrderState(String orderId, int state) {
        JsonObject o = find(orders, "id", orderId);
        if (o != null) {
            o.addProperty("state", state);
            track(o, state);
            return;
        }
        o = find(carOrders, "id", orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (state != 2 && o.getAsJsonObject("staff").size() == 0) {
            JsonObject order = o;
            objs(washers).stream().min(Comparator.comparingDouble(w -> metres(order, w)))
                    .ifPresent(w -> order.add("staff", w.deepCopy()));
        }
        o.addProperty("state", state);
    }

    /** What join!join.action ("joins") or user!feedback.action ("feedbacks") received, oldest first. */
    public synchronized JsonArray received(String what) {
        return ("joins".equals(what) ? joins : feedbacks).deepCopy();
    }

    /** The publisher's side, which the app never sends: the version offered for appType. */
    public synchronized void publishVersion(String appType, String versionCode, String isforce) {
        JsonObject v = find(versions, "appType", appType);
        v.addProperty("versionCode", versionCode);
        v.addProperty("isforce", isforce);
    }

    /** A server error for one call: the next call of the path answers HTTP 500, which the app takes as a failed request. */
    public synchronized void failNext(String path) {
        failingOnce.add(path);
    }

    /** The pageNo of the last call of the path (null when it sent none). */
    public synchronized String lastPage(String path) {
        return pages.get(path);
    }

    /** How the last request to path came, e.g. "POST /fruit/user!login.action" (null if none came). */
    public synchronized String lastRequest(String path) {
        return requests.get(path);
    }

    /** A lost network for one path (e.g. "car/order!delOrder.action"): while down, its requests get no answer. */
    public synchronized void down(String path, boolean down) {
        if (down) unreachable.add(path);
        else unreachable.remove(path);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        Req r = new Req(x);
        String path = x.getRequestURI().getPath().substring("/fruit/".length());
        JsonObject res = null;
        byte[] out;
        synchronized (this) {
            if (unreachable.contains(path)) {
                x.close(); // the connection closes before any answer
                return;
            }
            requests.put(path, x.getRequestMethod() + " " + x.getRequestURI());
            pages.put(path, r.p("pageNo"));
            if (failingOnce.remove(path)) {
                x.sendResponseHeaders(500, -1);
                x.close();
                return;
            }
            if (path.startsWith("car/")) res = call(path.substring(4), () -> car(path.substring(4), r));
            else if (path.endsWith(".action") || path.equals("takeOrder")) res = call(path, () -> shop(path, r));
            out = res != null ? res.toString().getBytes(UTF_8) : file(path);
        }
        int code = out == null ? 404 : 200;
        if (out == null) out = "not found".getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", res != null ? "application/json;charset=UTF-8"
                : code == 404 ? "text/plain" : mime(path));
        x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    private JsonObject call(String action, Supplier<JsonObject> f) {
        try {
            return f.get();
        } catch (Fail e) {
            return env(false, e.getMessage(), ECHO.contains(action) ? e.getMessage() : "");
        } catch (RuntimeException e) {
            e.printStackTrace();
            return env(false, "请求参数错误", "");
        }
    }

    private byte[] file(String path) throws IOException {
        if (path.isEmpty() || path.endsWith("/")) return null;
        if (path.startsWith("upload/")) return files.get(path.split("/")[1]);
        if (path.startsWith("intro/") && path.endsWith(".html")) {
            JsonObject g = find(goods, "id", path.substring(6, path.length() - 5));
            return g == null ? null : ("<html><head><meta charset=\"utf-8\"><title>" + s(g, "name")
                    + "</title></head><body><h3>" + s(g, "name") + "</h3><p>￥" + s(g, "price") + " / "
                    + s(g, "amount") + "个装，" + s(g, "weight") + "克</p><img width=\"100%\" src=\""
                    + s(g, "imgUrl") + "\"></body></html>").getBytes(UTF_8);
        }
        try (InputStream in = StubServer.class.getResourceAsStream("www/" + path)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    static String mime(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "html": return "text/html;charset=UTF-8";
            case "png": return "image/png";
            case "jpg": case "jpeg": return "image/jpeg";
            case "amr": return "audio/amr";
            default: return "application/octet-stream";
        }
    }

    /** A request: query parameters, then form parameters of a url-encoded body, and the raw body. */
    static final class Req {
        final Map<String, String> params = new HashMap<>();
        final byte[] body;
        final String type;

        Req(HttpExchange x) throws IOException {
            body = x.getRequestBody().readAllBytes();
            type = x.getRequestHeaders().getFirst("Content-Type");
            parse(x.getRequestURI().getRawQuery());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, UTF_8));
        }

        void parse(String q) {
            if (q == null) return;
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty())
                    params.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        static String dec(String s) {
            try {
                return URLDecoder.decode(s, UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }

        String p(String k) {
            return params.get(k);
        }

        /** The file of a multipart body (the part with a filename, else the first), or the body. */
        byte[] upload() {
            int b = type == null ? -1 : type.indexOf("boundary=");
            if (b < 0) return body;
            String mark = "--" + type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            String all = new String(body, ISO_8859_1);
            byte[] first = null;
            for (int at = all.indexOf(mark); at >= 0; ) {
                int head = all.indexOf("\r\n\r\n", at), end = head < 0 ? -1 : all.indexOf("\r\n" + mark, head);
                if (end < 0) break;
                byte[] part = all.substring(head + 4, end).getBytes(ISO_8859_1);
                if (all.substring(at, head).contains("filename=")) return part;
                if (first == null) first = part;
                at = end + 2;
            }
            return first == null ? new byte[0] : first;
        }
    }

    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message, null, false, false);
        }
    }

    // ---------------------------------------------------------------- shop (ColorfulRestClient paths)

    private JsonObject shop(String a, Req r) {
        JsonObject u;
        switch (a) {
            case "takeOrder":
                return takeOrder(JsonParser.parseString(new String(r.body, UTF_8)).getAsJsonArray());
            case "user!login.action": {
                String name = r.p("username");
                for (JsonObject x : objs(users))
                    if (!empty(name) && Arrays.asList(s(x, "id"), s(x, "tel"), s(x, "nickName")).contains(name)
                            && s(x, "password").equals(r.p("password"))) {
                        // the session token stays: the splash loads addresses with the cached one while it logs in
                        if (!x.has("token")) x.addProperty("token", token());
                        return ok(profile(x));
                    }
                throw new Fail("用户名或密码错误");
            }
            case "user!register.action":
                return ok(profile(register(r)));
            case "user!getAuthCode.action": {
                String tel = or(r.p("tel"), "");
                if (!tel.matches("1\\d{10}")) return ok("4010");
                if (find(users, "tel", tel) != null) throw new Fail("该手机号已注册");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(tel, code);
                System.out.println("[stub server] SMS code for " + tel + ": " + code);
                return ok("500");
            }
            case "user!verifyCode.action": {
                String tel = r.p("tel");
                if (tel == null || !or(r.p("authCode"), "").equals(codes.get(tel))) return ok("404");
                codes.remove(tel);
                verified.add(tel);
                return ok("500");
            }
            case "user!editUserInfo.action": {
                // the older full form sends userId "" and no token: its user is the one of tel and password,
                // and it reads the updated user as result
                boolean form = "".equals(r.p("userId"));
                u = form ? null : user(r, "userId");
                if (form) for (JsonObject x : filter(users, "tel", r.p("tel")))
                    if (s(x, "password").equals(r.p("password"))) u = x;
                if (u == null) throw new Fail("用户名或密码错误");
                String nick = r.p("nickname") != null ? r.p("nickname") : r.p("username");
                if (nick != null) u.addProperty("nickName", nick);
                for (String k : new String[]{"tel", "email", "realName", "sex", "birthDay", "password"})
                    if (r.p(k) != null) u.addProperty(k, r.p(k));
                return ok(form ? profile(u) : "修改成功");
            }
            case "push!addDeviceToken.action":
                u = user(r, "alias");
                u.addProperty("deviceToken", or(r.p("deviceToken"), ""));
                u.addProperty("osType", or(r.p("osType"), ""));
                return ok("设备已绑定");
            case "user!feedback.action":
                need(r.p("content"), "请输入吐槽内容");
                feedbacks.add(obj("username", r.p("username"), "fType", r.p("fType"), "content", r.p("content"),
                        "from", r.p("from"), "addTime", now()));
                return ok("感谢您的反馈");
            case "join!join.action":
                need(r.p("name"), "请输入姓名");
                need(r.p("tel"), "请输入联系电话");
                joins.add(obj("company", r.p("company"), "name", r.p("name"), "tel", r.p("tel"), "desc", r.p("desc"),
                        "addTime", now()));
                return ok("提交成功，我们会尽快与您联系");
            case "version!getVersionInfo.action": {
                JsonObject v = find(versions, "appType", r.p("appType"));
                if (v == null) throw new Fail("暂无版本信息");
                return ok(v);
            }
            case "category!list.action":
                return ok(categories);
            case "goods!list.action":
                return ok(page(goodsList(r), r));
            case "resource!list.action":
                return ok(arr(filter(resources, "linkId", r.p("linkId"))));
            case "goods!getCommentList.action": {
                List<JsonObject> cs = newest(filter(comments, "gid", r.p("gid")));
                JsonObject res = ok(page(cs, r));
                res.add("score", obj("tot_score", avg(cs, "score"), "avg_qualityScore", avg(cs, "qualityScore"),
                        "avg_serviceScore", avg(cs, "serviceScore"), "avg_transportScore", avg(cs, "transportScore"),
                        "avg_weightScore", avg(cs, "weightScore")));
                return res;
            }
            case "shop!list.action": {
                String area = prefix(r.p("areaCode"));
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject x : objs(shops)) if (s(x, "areaCode").startsWith(area)) l.add(x);
                return ok(page(l, r));
            }
            // cart: rows {cartId, gid, num, addTime}; the client knows a row by its goods id
            case "order!getShopCartCount.action":
                return ok(String.valueOf(list(user(r, "userId"), "cart").size()));
            case "order!addShopCart.action": {
                JsonArray cart = list(user(r, "userId"), "cart");
                String gid = or(r.p("gid"), "");
                if ("0".equals(r.p("flag"))) {
                    Set<String> ids = new HashSet<>(Arrays.asList(gid.split(",")));
                    removeIf(cart, c -> ids.contains(s(c, "gid")));
                    return ok("删除成功");
                }
                if (find(goods, "id", gid) == null) throw new Fail("商品不存在");
                int n = num(r.p("amount"), 1);
                if (n < 1) throw new Fail("数量不正确");
                JsonObject row = find(cart, "gid", gid);
                if (row == null) cart.add(row = obj("cartId", next(), "gid", gid, "num", "0", "addTime", now()));
                row.addProperty("num", String.valueOf(num(s(row, "num"), 0) + n));
                return ok("添加成功");
            }
            case "order!getShopCart.action": {
                Map<String, JsonObject> byShop = new LinkedHashMap<>();
                for (JsonObject row : objs(list(user(r, "userId"), "cart"))) {
                    JsonObject v = goodsView(find(goods, "id", s(row, "gid")));
                    for (String k : new String[]{"cartId", "gid", "num", "addTime"}) v.add(k, row.get(k));
                    v.addProperty("type", 0);
                    JsonObject shop = v.getAsJsonObject("shopInfo");
                    v.addProperty("shopId", s(shop, "id"));
                    v.addProperty("shopName", s(shop, "shopName"));
                    v.remove("shopInfo");
                    byShop.computeIfAbsent(s(shop, "id"), k -> obj("shopId", k, "shopName", s(shop, "shopName"),
                            "goodsList", new JsonArray())).getAsJsonArray("goodsList").add(v);
                }
                return ok(arr(byShop.values()));
            }
            case "order!editAmount.action": {
                int n = num(r.p("amount"), 0);
                if (n < 1) throw new Fail("数量不正确");
                for (JsonObject x : objs(users)) {
                    JsonObject row = find(list(x, "cart"), "cartId", r.p("cartId"));
                    if (row != null) {
                        row.addProperty("num", String.valueOf(n));
                        return ok("修改成功");
                    }
                }
                throw new Fail("购物车中没有该商品");
            }
            case "order!clearShopCart.action":
                user(r, "userId").add("cart", new JsonArray());
                return ok("购物车已清空");
            // addresses
            case "order!getUserAddressList.action":
                return ok(list(user(r, "userId"), "addresses"));
            case "order!addAddress.action":
            case "order!editUserAddress.action": {
                JsonArray all = list(u = user(r, "userId"), "addresses");
                boolean edit = a.startsWith("order!edit");
                JsonObject ad = edit ? find(all, "id", r.p("addressId")) : obj("id", next(), "addTime", now(), "deltype", 0);
                if (ad == null) throw new Fail("地址不存在");
                String[] keys = {"contactMan", "contactTel", "areaCode", "detailAddress"};
                for (String k : keys) need(r.p(k), "请填写完整的收货地址");
                for (String k : keys) ad.addProperty(k, r.p(k));
                ad.addProperty("defaultAddr", "1".equals(r.p("defaultAddr")) ? "1" : "0");
                ad.addProperty("type", num(r.p("type"), 1));
                if (!edit) all.add(ad);
                if ("1".equals(s(ad, "defaultAddr")))
                    for (JsonObject x : objs(all)) if (x != ad) x.addProperty("defaultAddr", "0");
                return ok(edit ? "修改成功" : "添加成功");
            }
            case "order!deleteAddress.action":
                if (removeIf(list(user(r, "userId"), "addresses"), x -> s(x, "id").equals(r.p("addressId"))) == 0)
                    throw new Fail("地址不存在");
                return ok("删除成功");
            // money
            case "user!getCouponList.action": {
                String tot = or(r.p("totAmount"), "");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : objs(list(user(r, "userId"), "coupons")))
                    if (tot.isEmpty() || d(c, "condition") <= dbl(tot)) l.add(c);
                return ok(arr(l));
            }
            case "user!getMyMoneyRecord.action":
                return ok(page(newest(filter(list(user(r, "userId"), "records"), "moneyType", r.p("moneyType"))), r));
            case "order!recharge.action": {
                user(r, "userId");
                double amount = empty(r.p("amount")) ? 0 : dbl(r.p("amount").trim());
                if (!(amount > 0)) throw new Fail("请输入正确的充值金额");
                need(r.p("payChannel"), "请选择支付方式");
                return ok(charge("R" + next(), amount, r.p("payChannel"), "账户充值"));
            }
            // collections
            case "user!hasCollected.action":
                return ok(String.valueOf(find(list(user(r, "userId"), "collections"), "gid", r.p("gid")) != null));
            case "user!updateMyCollection.action": {
                JsonArray all = list(user(r, "userId"), "collections");
                String gid = r.p("gid");
                if ("0".equals(r.p("flag"))) {
                    removeIf(all, c -> s(c, "gid").equals(gid));
                    return ok("已取消收藏");
                }
                if (find(goods, "id", gid) == null) throw new Fail("商品不存在");
                if (find(all, "gid", gid) == null) all.add(obj("gid", gid, "collectTime", now()));
                return ok("收藏成功");
            }
            case "user!getMyCollection.action": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject c : newest(objs(list(user(r, "userId"), "collections")))) {
                    JsonObject v = goodsView(find(goods, "id", s(c, "gid")));
                    v.add("collectTime", c.get("collectTime"));
                    v.addProperty("type", 0);
                    l.add(v);
                }
                return ok(page(l, r));
            }
            // orders
            case "order!getOrderList.action": {
                String id = s(u = user(r, "userId"), "id"), state = or(r.p("state"), "");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject o : newest(filter(orders, "orderUserId", id)))
                    if (state.isEmpty() || state.equals(s(o, "state"))) l.add(orderView(o));
                return ok(page(l, r));
            }
            case "order!getOrderDetail.action":
                return ok(orderView(order(r)));
            case "order!delOrder.action": {
                JsonObject o = order(r);
                removeIf(orders, x -> x == o);
                return ok("订单已删除");
            }
            case "order!getTransportInfo.action":
                return ok(arr(newest(objs(order(r).getAsJsonArray("transport")))));
            case "goods!getGoodsByOrderId.action": {
                JsonArray l = new JsonArray();
                for (JsonObject x : objs(order(r).getAsJsonArray("goodsList")))
                    l.add(obj("id", s(x, "gid"), "name", s(x, "name"), "price", s(x, "price"), "amount", s(x, "num"),
                            "imgUrl", s(x, "imgUrl"), "type", 0));
                return ok(l);
            }
            case "goods!commentGoods.action": {
                JsonObject o = order(r);
                u = find(users, "id", r.p("userId"));
                if (!"2".equals(s(o, "state"))) throw new Fail("该订单暂不能评价");
                JsonArray in = JsonParser.parseString(or(r.p("commentDataStr"), "[]")).getAsJsonArray();
                if (in.size() == 0) throw new Fail("请选择要评价的商品");
                for (JsonObject c : objs(in))
                    if (find(o.getAsJsonArray("goodsList"), "gid", s(c, "gid")) == null)
                        throw new Fail("订单中没有该商品");
                for (JsonObject c : objs(in)) {
                    JsonObject x = obj("id", next(), "gid", s(c, "gid"), "gname", s(find(goods, "id", s(c, "gid")), "name"),
                            "orderId", s(o, "id"), "userId", s(u, "id"), "userName", s(u, "nickName"), "commentTime", now());
                    for (String k : new String[]{"content", "qualityScore", "serviceScore", "transportScore",
                            "weightScore", "score"})
                        x.addProperty(k, s(c, k));
                    comments.add(x);
                }
                o.addProperty("state", 1);
                track(o, 1);
                return ok("评价成功");
            }
            case "user!getMyComment.action":
                return ok(page(newest(filter(comments, "userId", s(user(r, "userId"), "id"))), r));
            default:
                return null;
        }
    }

    private JsonObject register(Req r) {
        String plat = or(r.p("plateform"), "fruit"), tel = or(r.p("tel"), ""), uid = r.p("userId");
        need(r.p("password"), "请输入密码");
        JsonObject u = null;
        if ("fruit".equals(plat)) {
            if (find(users, "tel", tel) != null) throw new Fail("该手机号已注册");
            if (!verified.remove(tel)) throw new Fail("请先验证手机号");
        } else {
            need(uid, "第三方账号无效");
            for (JsonObject x : objs(users)) if (plat.equals(s(x, "plateform")) && uid.equals(s(x, "uid"))) u = x;
        }
        if (u == null) {
            u = obj("id", next(), "uid", or(uid, ""), "plateform", plat, "tel", tel, "password", r.p("password"),
                    "nickName", or(r.p("nickname"), ""), "realName", "", "email", "", "birthDay", "", "sex", "0",
                    "level", "普通会员", "score", 0, "balance", "0.00", "invitorCode", or(r.p("invitorCode"), ""),
                    "coupons", coupons.deepCopy());
            users.add(u);
        }
        u.addProperty("token", token());
        return u;
    }

    private List<JsonObject> goodsList(Req r) {
        String area = prefix(r.p("areaCode")), cat = or(r.p("categoryId"), ""), kw = or(r.p("keyword"), "");
        String sort = or(r.p("sortName"), ""), shop = or(r.p("shopId"), "");
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : objs(goods)) {
            JsonObject v = goodsView(g);
            String c = s(g, "categoryId");
            if (s(v, "areaCode").startsWith(area) && (s(v, "name").contains(kw) || s(v, "cname").contains(kw))
                    && (cat.isEmpty() || cat.equals(c) || cat.equals(s(find(categories, "id", c), "parentId")))
                    && (shop.isEmpty() || shop.equals(s(g, "shopId")))) l.add(v);
        }
        if (Set.of("commentNum", "price", "sales").contains(sort)) {
            l.sort(Comparator.comparingDouble(v -> d(v, sort)));
            if ("desc".equals(r.p("orderBy"))) Collections.reverse(l);
        }
        return l;
    }

    /** A goods as the app reads it: with its shop, the shop's place, category name and comment figures. */
    private JsonObject goodsView(JsonObject g) {
        JsonObject v = g.deepCopy(), shop = find(shops, "id", s(g, "shopId"));
        List<JsonObject> cs = filter(comments, "gid", s(g, "id"));
        v.add("shopInfo", obj("id", s(shop, "id"), "shopName", s(shop, "shopName")));
        v.add("xpos", shop.get("xpos"));
        v.add("ypos", shop.get("ypos"));
        v.add("areaCode", shop.get("areaCode"));
        v.addProperty("cname", s(find(categories, "id", s(g, "categoryId")), "name"));
        v.addProperty("commentNum", String.valueOf(cs.size()));
        v.addProperty("score", Double.parseDouble(avg(cs, "score")));
        return v;
    }

    /** New orders (one per shop) from the app's TakeOrder list, or a charge for `[{"id":…}]`. */
    private JsonObject takeOrder(JsonArray in) {
        if (in.size() == 1 && !in.get(0).getAsJsonObject().has("goodsList")) {
            JsonObject o = find(orders, "id", s(in.get(0).getAsJsonObject(), "id"));
            if (o == null) throw new Fail("订单不存在");
            if (!"3".equals(s(o, "state"))) throw new Fail("该订单无需支付");
            return ok(charge(s(o, "orderNo"), d(o, "totAmount"), s(o, "payChannel"), s(o, "gname")));
        }
        if (in.size() == 0) throw new Fail("请选择商品");
        JsonObject t0 = in.get(0).getAsJsonObject(), u = find(users, "id", s(t0, "orderUserId"));
        List<JsonObject> made = new ArrayList<>();
        Map<String, Integer> bought = new HashMap<>();
        double sum = 0;
        for (JsonObject t : objs(in)) {
            if (u == null || !s(u, "id").equals(s(t, "orderUserId"))) throw new Fail("用户不存在");
            if (!s(u, "token").equals(s(t, "token"))) throw new Fail(EXPIRED);
            JsonObject addr = find(list(u, "addresses"), "id", s(t, "addressId"));
            if (addr == null) throw new Fail("请选择配送地址");
            JsonArray lines = new JsonArray();
            double tot = 0;
            JsonObject shop = null;
            for (JsonObject l : objs(t.has("goodsList") ? t.getAsJsonArray("goodsList") : new JsonArray())) {
                String gid = s(l, "gid").isEmpty() ? s(l, "id") : s(l, "gid");
                JsonObject g = find(goods, "id", gid);
                int n = num(s(l, "num"), 1);
                if (g == null || n < 1) throw new Fail("商品不存在");
                lines.add(obj("gid", gid, "name", s(g, "name"), "price", s(g, "price"), "num", String.valueOf(n),
                        "imgUrl", s(g, "imgUrl")));
                tot += d(g, "price") * n;
                shop = find(shops, "id", s(g, "shopId"));
                bought.merge(gid, n, Integer::sum);
            }
            if (lines.size() == 0) throw new Fail("请选择商品");
            sum += tot;
            JsonObject first = lines.get(0).getAsJsonObject();
            made.add(obj("id", next(), "orderNo", orderNo(), "trackNo", "ST" + seq, "orderUserId", s(u, "id"),
                    "shopId", s(shop, "id"), "shopName", s(shop, "shopName"), "state", 3, "payChannel", s(t, "payChannel"),
                    "remark", Req.dec(s(t, "remark")), "deliveryTime", s(t, "deliveryTime"), "isWait", (int) d(t, "isWait"),
                    "couponId", s(t, "couponId"), "orderTime", now(),
                    "gname", s(first, "name") + (lines.size() > 1 ? "等" + lines.size() + "件" : ""),
                    "imgUrl", s(first, "imgUrl"), "totAmount", tot, "goodsList", lines, "address", addr.deepCopy(),
                    "transport", new JsonArray()));
        }
        // coupon, points and freight go on the first order, as the app reckons them for the whole
        int points = s(t0, "score").isEmpty() ? 0 : (int) Double.parseDouble(s(t0, "score"));
        if (points > d(u, "score")) throw new Fail("积分不足");
        JsonObject coupon = find(list(u, "coupons"), "id", s(t0, "couponId"));
        double off = 0;
        if (!s(t0, "couponId").isEmpty()) {
            if (coupon == null) throw new Fail("优惠券不可用");
            if (d(coupon, "condition") > sum) throw new Fail("订单金额未满足该优惠券使用条件");
            off += d(coupon, "faceValue");
            removeIf(list(u, "coupons"), c -> c == coupon);
        }
        if (points > 0) {
            off += points * 0.1;
            u.addProperty("score", (int) d(u, "score") - points);
            list(u, "records").add(obj("moneyType", "1", "totAmount", "-" + points, "source", "订单积分抵扣",
                    "addTime", now()));
        }
        double freight = sum - off < 69 ? 8 : 0;
        for (JsonObject o : made) {
            o.addProperty("totAmount", money(Math.max(0, d(o, "totAmount") - off + freight)));
            off = freight = 0;
            track(o, 3);
            orders.add(o);
        }
        removeIf(list(u, "cart"), c -> bought.containsKey(s(c, "gid")));
        bought.forEach((gid, n) -> {
            JsonObject g = find(goods, "id", gid);
            g.addProperty("sales", (int) d(g, "sales") + n);
        });
        return ok(made.size() > 1 ? "下单成功，共" + made.size() + "个订单" : "下单成功");
    }

    private JsonObject order(Req r) {
        JsonObject u = user(r, "userId"), o = find(orders, "id", r.p("orderId"));
        if (o == null || !s(o, "orderUserId").equals(s(u, "id"))) throw new Fail("订单不存在");
        return o;
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonArray t = (JsonArray) v.remove("transport");
        v.addProperty("transportMsg", t.size() == 0 ? "" : s(t.get(t.size() - 1).getAsJsonObject(), "tip"));
        return v;
    }

    private void track(JsonObject o, int state) {
        String tip;
        switch (state) {
            case 3: tip = "订单已提交，等待付款"; break;
            case 4: tip = "订单已付款，等待商家发货"; break;
            case 0: tip = s(o, "shopName") + "已发货，正在配送"; break;
            case 2: tip = "商品已送达，请评价"; break;
            case 1: tip = "交易完成"; break;
            case -3: tip = "订单已退款"; break;
            default: tip = "订单已取消";
        }
        o.getAsJsonArray("transport").add(obj("tip", tip, "addTime", now(), "trackNo", s(o, "trackNo")));
    }

    private JsonObject charge(String orderNo, double amount, String channel, String subject) {
        return obj("id", "ch_" + next(), "object", "charge", "created", System.currentTimeMillis() / 1000,
                "livemode", false, "paid", false, "app", "app_stub", "channel", channel, "order_no", orderNo,
                "amount", Math.round(amount * 100), "currency", "cny", "subject", subject, "body", subject,
                "credential", new JsonObject());
    }

    // ---------------------------------------------------------------- car module (APP_WS_URL = base + "car")

    private JsonObject car(String a, Req r) {
        JsonObject u, o;
        switch (a) {
            case "user!getMyCarNo.action":
                return ok(list(user(r, "userId"), "carNos"));
            case "user!addCarNo.action": {
                JsonArray all = list(user(r, "userId"), "carNos");
                String no = or(r.p("carNo"), "").trim();
                need(no, "请输入车牌号");
                if (!all.contains(new JsonPrimitive(no))) all.add(no);
                return ok("添加成功");
            }
            case "map!getNearbyStaff.action": {
                JsonObject me = obj("latitude", dbl(r.p("latitude")), "longitude", dbl(r.p("longitude")));
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject w : objs(washers))
                    if (metres(me, w) <= NEARBY)
                        l.add(obj("latitude", w.get("latitude"), "longitude", w.get("longitude"),
                                "distance", Math.round(metres(me, w)), "staff", w.deepCopy()));
                l.sort(Comparator.comparingDouble(x -> d(x, "distance")));
                return ok(arr(l));
            }
            case "map!getServiceStaffLoc.action": {
                JsonObject w = find(washers, "id", r.p("staffId"));
                if (w == null) throw new Fail("洗车员不存在");
                JsonArray loc = new JsonArray();
                loc.add(w.get("longitude"));
                loc.add(w.get("latitude"));
                JsonObject res = obj("location", loc);
                if (r.p("latitude") != null && r.p("longitude") != null)
                    res.addProperty("distance", Math.round(metres(obj("latitude", dbl(r.p("latitude")),
                            "longitude", dbl(r.p("longitude"))), w)));
                return ok(res);
            }
            case "user!getUserCommentList.action":
                return ok(page(newest(filter(staffComments, "staffId", r.p("staffId"))), r));
            case "order!getPrice.action":
                return ok(washPrice);
            case "takeOrder": {
                u = user(r, "userId");
                need(r.p("address"), "请选择服务地址");
                need(r.p("carNo"), "请输入车牌号");
                o = obj("id", next(), "orderNo", orderNo(), "addTime", now(), "address", r.p("address"),
                        "longitude", dbl(r.p("longitude")), "latitude", dbl(r.p("latitude")), "carNo", r.p("carNo"),
                        "remark", or(r.p("remark"), ""), "fileName", or(r.p("fileName"), ""), "totAmount", washPrice,
                        "state", 2, "payChannel", "", "orderUser", obj("id", s(u, "id"), "nickName", s(u, "nickName"),
                                "tel", s(u, "tel")), "staff", new JsonObject());
                // fileName is "null" when the order has no recording
                if (!empty(r.p("fileName")) && !"null".equals(r.p("fileName")) && r.body.length > 0)
                    store(s(o, "id"), r.p("fileName"), Base64.getMimeDecoder().decode(r.body));
                carOrders.add(o);
                return ok(s(o, "id"));
            }
            case "order!delOrder.action": {
                u = user(r, "userId");
                List<JsonObject> l = new ArrayList<>();
                for (String id : or(r.p("orderId"), "").split(",")) {
                    o = carOrder(u, id);
                    int st = o.get("state").getAsInt();
                    if (st == 1 || st == 4) throw new Fail("服务进行中的订单不能取消");
                    l.add(o);
                }
                removeIf(carOrders, x -> l.contains(x));
                return ok("订单已删除");
            }
            case "order!getUserOrderList.action": {
                u = user(r, "userId");
                String st = or(r.p("state"), "");
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject x : newest(objs(carOrders))) {
                    // state 1 lists the unfinished orders (2 waiting, 1 accepted, 4 washed), 0 the finished (3, 0)
                    int k = x.get("state").getAsInt();
                    boolean in = st.isEmpty() || ("1".equals(st) ? k == 1 || k == 2 || k == 4
                            : "0".equals(st) ? k == 0 || k == 3 : st.equals(String.valueOf(k)));
                    if (in && s(x.getAsJsonObject("orderUser"), "id").equals(s(u, "id"))) l.add(x);
                }
                return ok(page(l, r));
            }
            case "order!userComment.action": {
                u = user(r, "userId");
                o = carOrder(u, r.p("orderId"));
                if (o.get("state").getAsInt() != 3) throw new Fail("该订单暂不能评价");
                double score = dbl(r.p("score"));
                if (score < 0 || score > 5) throw new Fail("评分不正确");
                String staffId = s(o.getAsJsonObject("staff"), "id");
                JsonObject c = obj("id", next(), "staffId", staffId, "orderId", s(o, "id"), "userId", s(u, "id"),
                        "userName", s(u, "nickName"), "content", or(r.p("content"), ""), "score", score, "commentTime", now());
                staffComments.add(c);
                o.addProperty("state", 0);
                JsonObject w = find(washers, "id", staffId);
                if (w != null) // the washer's rating is the mean of the reviews' scores
                    w.addProperty("totScore", Math.round(Double.parseDouble(avg(filter(staffComments, "staffId", staffId), "score"))));
                return ok(s(c, "id"));
            }
            case "res!upload.action": {
                byte[] data = r.upload();
                if (data.length == 0) throw new Fail("上传文件为空");
                return ok(store(or(r.p("linkId"), ""), or(r.p("fileName"), ""), data));
            }
            case "pay": {
                o = carOrder(user(r, "userId"), r.p("orderId"));
                if (o.get("state").getAsInt() != 4) throw new Fail("订单当前无需支付");
                need(r.p("payChannel"), "请选择支付方式");
                o.addProperty("payChannel", r.p("payChannel"));
                return ok(charge(s(o, "orderNo"), d(o, "totAmount"), r.p("payChannel"), "上门洗车"));
            }
            default:
                return null;
        }
    }

    private JsonObject carOrder(JsonObject u, String id) {
        JsonObject o = find(carOrders, "id", id);
        if (o == null || !s(o.getAsJsonObject("orderUser"), "id").equals(s(u, "id"))) throw new Fail("订单不存在");
        return o;
    }

    /** Keeps an uploaded file; it is listed by resource!list under linkId and served under upload/. */
    private String store(String linkId, String fileName, byte[] data) {
        String id = next();
        files.put(id, data);
        resources.add(obj("id", id, "linkId", linkId, "index", 0, "fileName", fileName,
                "imgUrl", base + "upload/" + id + "/" + URLEncoder.encode(fileName, UTF_8)));
        return id;
    }

    // ---------------------------------------------------------------- helpers

    /** The user named by param key; a token, when the call sends one, must be that user's. */
    private JsonObject user(Req r, String key) {
        JsonObject u = find(users, "id", r.p(key));
        if (u == null) throw new Fail("用户不存在，请先登录");
        if (r.p("token") != null && !r.p("token").equals(s(u, "token"))) throw new Fail(EXPIRED);
        return u;
    }

    private static JsonObject profile(JsonObject u) {
        JsonObject p = u.deepCopy();
        for (String k : LISTS) p.remove(k);
        return p;
    }

    private static JsonArray list(JsonObject u, String key) {
        if (!u.has(key)) u.add(key, new JsonArray());
        return u.getAsJsonArray(key);
    }

    private void absolute(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) absolute(x);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
            JsonElement v = en.getValue();
            if (URL_KEYS.contains(en.getKey()) && v.isJsonPrimitive() && !v.getAsString().startsWith("http"))
                en.setValue(new JsonPrimitive(base + v.getAsString()));
            else absolute(v);
        }
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private String orderNo() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + next();
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** A district, city ("440300") or province ("440000") code as the prefix its districts share. */
    static String prefix(String code) {
        String c = or(code, "");
        while (c.length() > 2 && c.endsWith("00")) c = c.substring(0, c.length() - 2);
        return c;
    }

    /** Great-circle distance in metres between two objects with latitude/longitude. */
    static double metres(JsonObject a, JsonObject b) {
        double la1 = Math.toRadians(d(a, "latitude")), la2 = Math.toRadians(d(b, "latitude"));
        double dLa = la2 - la1, dLo = Math.toRadians(d(b, "longitude") - d(a, "longitude"));
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static String avg(List<JsonObject> l, String key) {
        double sum = 0;
        for (JsonObject x : l) sum += d(x, key);
        return String.format(Locale.ROOT, "%.1f", l.isEmpty() ? 0 : sum / l.size());
    }

    /** Page pageNo (from 1) of PAGE rows; without pageNo the whole list. */
    static JsonArray page(List<JsonObject> l, Req r) {
        if (empty(r.p("pageNo"))) return arr(l);
        int n = num(r.p("pageNo"), 1);
        if (n < 1) throw new Fail("页码错误");
        long from = Math.min(l.size(), (long) (n - 1) * PAGE);
        return arr(l.subList((int) from, (int) Math.min(l.size(), from + PAGE)));
    }

    static JsonObject ok(Object result) {
        return env(true, "", result);
    }

    static JsonObject env(boolean valid, String errorMsg, Object result) {
        return obj("isValid", valid, "errorMsg", errorMsg, "result", result);
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean
                    ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonArray arr(Iterable<JsonObject> l) {
        JsonArray a = new JsonArray();
        for (JsonObject x : l) a.add(x);
        return a;
    }

    static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    static List<JsonObject> newest(List<JsonObject> l) {
        Collections.reverse(l);
        return l;
    }

    static JsonObject find(JsonArray a, String key, String value) {
        if (value != null) for (JsonElement e : a) if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    static List<JsonObject> filter(JsonArray a, String key, String value) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : objs(a)) if (s(x, key).equals(value)) l.add(x);
        return l;
    }

    static int removeIf(JsonArray a, Predicate<JsonObject> p) {
        int n = 0;
        for (int i = a.size() - 1; i >= 0; i--) if (p.test(a.get(i).getAsJsonObject())) { a.remove(i); n++; }
        return n;
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double d(JsonObject o, String key) {
        try {
            return Double.parseDouble(s(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NullPointerException | NumberFormatException e) {
            throw new Fail("参数格式错误");
        }
    }

    static int num(String v, int def) {
        if (empty(v)) return def;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail("参数格式错误");
        }
    }

    static void need(String v, String message) {
        if (empty(v)) throw new Fail(message);
    }

    static boolean empty(String v) {
        return v == null || v.trim().isEmpty();
    }

    static String or(String v, String def) {
        return v == null ? def : v;
    }
}
