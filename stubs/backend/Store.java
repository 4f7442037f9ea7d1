// Stand-in for the app's server (NOT the real server): the in-memory state loaded from seed.json
// and every /webapi/api call of shared/API.md, each answer computed from that state and the request.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

final class Store {
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter NO = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** Calls that need a known user (userID not 0). */
    private static final Set<String> NEED_USER = new HashSet<>(Arrays.asList(
            "/login/checkautologin", "/login/uploaduseravatar", "/setting/uploaduserdetail", "/setting/updatepassword",
            "/setting/getumoney", "/setting/getumoneydetail", "/repairshops/createorder", "/setting/getorders",
            "/setting/signinorder", "/setting/uploadinvoicepic", "/setting/usercommentorder", "/setting/getusercomments",
            "/setting/getitemorders", "/mall/createitemorder"));

    private final Map<String, List<JsonObject>> t = new HashMap<>();
    private final Path uploads;
    private int uploadSeq;

    Store(JsonObject seed, Path uploads) {
        this.uploads = uploads;
        for (String k : new String[]{"cities", "districts", "paralist", "shops", "ads", "users", "items", "orders", "comments", "itemorders"}) {
            List<JsonObject> l = new ArrayList<>();
            if (seed.has(k)) for (JsonElement e : seed.getAsJsonArray(k)) l.add(e.getAsJsonObject());
            t.put(k, l);
        }
    }

    // ---- dispatch -------------------------------------------------------------------------

    synchronized JsonObject call(String route, Backend.Req r) {
        String k = route.toLowerCase(Locale.ROOT);
        JsonObject out = checks(k, r);
        if (out == null) out = route(k, r);
        if (out != null && k.equals("/login/checkautologin") && !out.has("userdata")) out.add("userdata", new JsonObject());
        return out;
    }

    /** Token rule and user check of API.md; null when the call may go on. */
    private JsonObject checks(String k, Backend.Req r) {
        JsonObject u = byId("users", "userID", r.i("userID"));
        if (u != null && !k.equals("/login/checklogin")) {
            String tok = s(u, "token"), sent = r.s("deviceToken");
            if (!tok.isEmpty() && !sent.isEmpty() && !tok.equals(sent)) return fail("TokenChanged");
        }
        if (NEED_USER.contains(k) && u == null) return fail(r.i("userID") == 0 ? "请先登录" : "用户不存在");
        return null;
    }

    private JsonObject route(String k, Backend.Req r) {
        JsonObject u = byId("users", "userID", r.i("userID"));
        switch (k) {
            case "/login/checklogin": return checkLogin(r);
            case "/login/checkautologin": return ok("userdata", userJson(u));
            case "/login/uploaduseravatar": return uploadAvatar(u, r);
            case "/setting/uploaduserdetail": return uploadUserDetail(u, r);
            case "/setting/updatepassword": return updatePassword(u, r);
            case "/setting/resetpassword": return resetPassword(r);
            case "/setting/getumoney": return uMoney(u);
            case "/setting/getumoneydetail": return uMoneyDetail(u);
            case "/repairshops/getfanfanad": return ads(r);
            case "/mall/getcity": return ok("cities", arr(t.get("cities"), c -> pick(c, "CityID", "CityName")));
            case "/mall/getdistrictbycityid": return ok("districts", arr(filter("districts", d -> i(d, "CityID") == r.i("cityid")), d -> pick(d, "Id", "DisName")));
            case "/repairshops/getfanfanparameter": return ok("paralist", arr(t.get("paralist"), p -> pick(p, "id", "FieldName", "FieldValue")));
            case "/repairshops/getfanfanallshops": return allShops(r);
            case "/repairshops/getfanfanusercommentsbyshopid": return shopComments(r);
            case "/repairshops/getrepairshoppic": return shopPics(r);
            case "/repairshops/createorder": return createOrder(u, r);
            case "/setting/getorders": return orders(u, r);
            case "/setting/signinorder": return signIn(u, r);
            case "/setting/uploadinvoicepic": return uploadInvoice(u, r);
            case "/setting/usercommentorder": return commentOrder(u, r);
            case "/setting/getusercomments": return userComments(u, r);
            case "/setting/getitemorders": return itemOrders(u, r);
            case "/mall/getitems": return items(r);
            case "/mall/createitemorder": return createItemOrder(u, r);
            default: return null;
        }
    }

    // ---- account --------------------------------------------------------------------------

    private JsonObject checkLogin(Backend.Req r) {
        JsonObject u = first("users", x -> s(x, "telephone").equals(r.s("telephone")));
        if (u == null || r.s("telephone").isEmpty() || !s(u, "password").equals(r.s("password"))) return fail("手机号或密码错误");
        u.addProperty("token", r.s("deviceToken"));
        return ok("userdata", userJson(u));
    }

    private static JsonObject userJson(JsonObject u) {
        return pick(u, "userID", "telephone", "nickName", "sex", "avatarURL", "userType", "createDate", "enabled");
    }

    private JsonObject uploadAvatar(JsonObject u, Backend.Req r) {
        Backend.Part f = r.files.get("avatarURL");
        if (f == null) return fail("请选择头像图片");
        u.addProperty("avatarURL", save(f, "avatar"));
        return ok("userdata", userJson(u));
    }

    private JsonObject uploadUserDetail(JsonObject u, Backend.Req r) {
        if (r.p.containsKey("nickName")) {
            if (r.s("nickName").isEmpty()) return fail("昵称不能为空");
            u.addProperty("nickName", r.s("nickName"));
        }
        if (r.p.containsKey("sex")) u.addProperty("sex", r.i("sex") == 1 ? "1" : "0");
        Backend.Part f = r.files.get("avatarURL");
        if (f != null) u.addProperty("avatarURL", save(f, "avatar"));
        return ok("userdata", userJson(u));
    }

    private JsonObject updatePassword(JsonObject u, Backend.Req r) {
        if (!s(u, "password").equals(r.s("oldPassword"))) return fail("原密码不正确");
        if (r.s("newPassword").isEmpty()) return fail("新密码不能为空");
        u.addProperty("password", r.s("newPassword"));
        return ok();
    }

    private JsonObject resetPassword(Backend.Req r) {
        JsonObject d = r.body.has("userdata") && r.body.get("userdata").isJsonObject() ? r.body.getAsJsonObject("userdata") : new JsonObject();
        String phone = s(d, "telephone").trim(), pw = s(d, "passwordOriginal").trim();
        JsonObject u = first("users", x -> s(x, "telephone").equals(phone));
        if (phone.isEmpty() || u == null) return fail("该手机号未注册");
        if (pw.isEmpty()) return fail("新密码不能为空");
        u.addProperty("password", pw);
        return ok();
    }

    // ---- U money --------------------------------------------------------------------------

    private static double refund(JsonObject o) { return Math.round(d(o, "orderValue") * d(o, "refundTitle") * 100) / 100.0; }

    private double earned(int uid) { return filter("orders", o -> i(o, "userID") == uid).stream().mapToDouble(Store::refund).sum(); }

    private double used(int uid) { return filter("itemorders", o -> i(o, "userID") == uid).stream().mapToDouble(o -> d(o, "totalValue")).sum(); }

    private JsonObject uMoney(JsonObject u) {
        int uid = i(u, "userID");
        double e = earned(uid), us = used(uid);
        return ok("totalUMoney", num(e - us), "earnedUMoney", num(e), "usedUMoney", num(us));
    }

    private JsonObject uMoneyDetail(JsonObject u) {
        int uid = i(u, "userID");
        List<JsonObject> os = newest(filter("orders", o -> i(o, "userID") == uid && refund(o) > 0), "orderDate", "orderID");
        List<JsonObject> ios = newest(filter("itemorders", o -> i(o, "userID") == uid), "createDate", "itemOrderID");
        return ok("orders", arr(os, Store::orderJson), "itemorders", arr(ios, this::itemOrderJson));
    }

    // ---- shops ----------------------------------------------------------------------------

    private JsonObject ads(Backend.Req r) {
        return ok("ADdatas", arr(t.get("ads"), a -> {
            String link = s(a, "linkToURL");
            JsonObject o = pick(a, "imageURL");
            o.addProperty("linkToURL", link.contains("://") ? link : "http://" + r.host + "/data/" + link);
            return o;
        }));
    }

    private List<JsonObject> shopComments(int shopId) { return filter("comments", c -> i(c, "repairShopID") == shopId); }

    private int stars(JsonObject shop) {
        List<JsonObject> cs = shopComments(i(shop, "repairShopID"));
        return cs.isEmpty() ? 0 : (int) Math.round(cs.stream().mapToInt(c -> i(c, "stars")).average().orElse(0));
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject allShops(Backend.Req r) {
        String district = r.s("districtID"), type = r.s("repairshopType"), name = r.s("repairShopName");
        double lat = r.d("user_lat"), lon = r.d("user_lon");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject sh : t.get("shops")) {
            if (i(sh, "cityID") != r.i("cityID")) continue;
            if (!district.isEmpty() && i(sh, "districtID") != r.i("districtID")) continue;
            if (!type.isEmpty() && i(sh, "typeID") != r.i("repairshopType")) continue;
            if (!name.isEmpty() && !s(sh, "repairShopName").contains(name)) continue;
            JsonObject o = pick(sh, "repairShopID", "repairShopName", "address", "discount", "imageURL", "openTime", "phones", "lat", "lon");
            o.addProperty("stars", stars(sh));
            o.addProperty("usercommentcnt", shopComments(i(sh, "repairShopID")).size());
            o.addProperty("distance", Math.round(km(lat, lon, d(sh, "lat"), d(sh, "lon")) * 1000) / 1000.0);
            rows.add(o);
        }
        JsonObject sort = first("paralist", p -> !s(p, "FieldName").equals("ShopType") && s(p, "id").equals(r.s("repairSortType")));
        Comparator<JsonObject> c = Comparator.comparingInt(o -> i(o, "repairShopID"));
        switch (sort == null ? "" : s(sort, "sortBy")) {
            case "distance": c = Comparator.<JsonObject>comparingDouble(o -> d(o, "distance")).thenComparing(c); break;
            case "stars": c = Comparator.<JsonObject>comparingInt(o -> -i(o, "stars")).thenComparing(c); break;
            case "discount": c = Comparator.<JsonObject>comparingInt(o -> -i(o, "discount")).thenComparing(c); break;
            case "comments": c = Comparator.<JsonObject>comparingInt(o -> -i(o, "usercommentcnt")).thenComparing(c); break;
            default: break;
        }
        rows.sort(c);
        return ok("TotalRepairShops", rows.size(), "datas", arr(page(rows, r), o -> o));
    }

    private JsonObject shopComments(Backend.Req r) {
        return ok("data", arr(page(newest(shopComments(r.i("shopid")), "createDate", "commentID"), r), this::commentJson));
    }

    private JsonObject commentJson(JsonObject c) {
        JsonObject o = new JsonObject();
        o.add("commentdata", pick(c, "commentID", "createDate", "orderID", "repairShopID", "stars", "comment"));
        JsonObject u = byId("users", "userID", i(c, "userID"));
        o.add("userdata", u == null ? new JsonObject() : pick(u, "userID", "nickName", "avatarURL"));
        JsonObject sh = byId("shops", "repairShopID", i(c, "repairShopID"));
        o.add("repairdata", sh == null ? new JsonObject() : pick(sh, "repairShopID", "repairShopName", "imageURL"));
        o.add("commentpics", urls(c.getAsJsonArray("pics"), "pictureURL"));
        return o;
    }

    private JsonObject shopPics(Backend.Req r) {
        JsonObject sh = byId("shops", "repairShopID", r.i("shopid"));
        if (sh == null) return fail("维修站不存在");
        JsonArray out = new JsonArray();
        JsonArray ph = sh.has("photos") ? sh.getAsJsonArray("photos") : new JsonArray();
        for (int n = 0; n < ph.size(); n++) {
            JsonArray p = ph.get(n).getAsJsonArray();
            JsonObject o = new JsonObject();
            o.addProperty("id", i(sh, "repairShopID") * 100 + n + 1);
            o.addProperty("pictureURL", p.get(0).getAsString());
            o.addProperty("repairShopID", i(sh, "repairShopID"));
            o.addProperty("picComment", p.size() > 1 ? p.get(1).getAsString() : "");
            o.addProperty("enabled", true);
            out.add(o);
        }
        return ok("data", out);
    }

    // ---- orders ---------------------------------------------------------------------------

    /** "2016年3月5日" (or "2016-03-05...") to "2016-03-05T00:00:00"; null when it is no date. */
    static String parseDate(String text) {
        Matcher m = Pattern.compile("(\\d{4})\\s*[年\\-/.]\\s*(\\d{1,2})\\s*[月\\-/.]\\s*(\\d{1,2})").matcher(text);
        if (!m.find()) return null;
        try {
            return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3))).atStartOfDay().format(TS);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject createOrder(JsonObject u, Backend.Req r) {
        JsonObject sh = byId("shops", "repairShopID", r.i("repairShopID"));
        if (sh == null) return fail("维修站不存在");
        String pre = parseDate(r.s("preorderDate"));
        if (pre == null) return fail("预约日期格式不正确");
        int id = nextId("orders", "orderID");
        LocalDateTime now = LocalDateTime.now();
        JsonObject o = new JsonObject();
        o.addProperty("orderID", id);
        o.addProperty("userID", i(u, "userID"));
        o.addProperty("repairShopID", i(sh, "repairShopID"));
        o.addProperty("orderNo", now.format(NO) + String.format("%04d", id));
        o.addProperty("orderState", 1);
        o.addProperty("orderDate", now.format(TS));
        o.addProperty("preorderDate", pre);
        for (String k : new String[]{"carBrand", "carModel", "carDescription", "contactName", "contactPhone"}) o.addProperty(k, r.s(k));
        o.addProperty("orderValue", 0);
        o.add("refundTitle", num(r.p.containsKey("refundTitle") ? r.d("refundTitle") : i(sh, "discount") / 100.0));
        o.addProperty("comment", "");
        JsonArray photos = new JsonArray();
        for (int n = 1; n <= 4; n++) if (r.files.containsKey("file" + n)) photos.add(new JsonPrimitive(save(r.files.get("file" + n), "order" + id + "_")));
        o.add("photos", photos);
        o.add("invoicePics", new JsonArray());
        t.get("orders").add(o);
        return ok("orderID", id, "orderNo", o.get("orderNo"));
    }

    private static JsonObject orderJson(JsonObject o) {
        JsonObject j = pick(o, "orderID", "userID", "repairShopID", "orderNo", "orderState", "orderDate", "preorderDate", "carBrand",
                "carModel", "orderValue", "refundTitle", "carDescription", "contactName", "contactPhone", "comment");
        j.add("refund", num(refund(o)));
        return j;
    }

    private JsonObject orders(JsonObject u, Backend.Req r) {
        int uid = i(u, "userID"), st = r.i("orderstate");
        List<JsonObject> os = newest(filter("orders", o -> i(o, "userID") == uid && (st == 0 || i(o, "orderState") == st)), "orderDate", "orderID");
        return ok("data", arr(page(os, r), o -> {
            JsonObject row = new JsonObject();
            row.add("order", orderJson(o));
            row.add("invoicePic", urls(o.getAsJsonArray("invoicePics"), "invoicePictureURL"));
            JsonObject sh = byId("shops", "repairShopID", i(o, "repairShopID"));
            row.add("repairshop", sh == null ? new JsonObject() : pick(sh, "repairShopID", "repairShopName", "discount", "imageURL", "address"));
            return row;
        }));
    }

    private JsonObject userOrder(JsonObject u, Backend.Req r) {
        return first("orders", o -> i(o, "orderID") == r.i("orderID") && i(o, "userID") == i(u, "userID"));
    }

    private JsonObject signIn(JsonObject u, Backend.Req r) {
        int shop = r.i("repairShopID");
        JsonObject o = r.i("orderID") > 0 ? userOrder(u, r)
                : first("orders", x -> i(x, "userID") == i(u, "userID") && i(x, "repairShopID") == shop && i(x, "orderState") == 1);
        if (o == null) return fail("订单不存在");
        if (i(o, "repairShopID") != shop) return fail("扫描的店铺与订单的店铺不一致");
        if (i(o, "orderState") != 1) return fail("该订单不是已预约状态，不能签到");
        o.addProperty("orderState", 2);
        return ok("order", orderJson(o));
    }

    private JsonObject uploadInvoice(JsonObject u, Backend.Req r) {
        JsonObject o = userOrder(u, r);
        if (o == null) return fail("订单不存在");
        if (i(o, "orderState") != 2 && i(o, "orderState") != 3) return fail("该订单当前不能上传发票");
        JsonArray pics = o.getAsJsonArray("invoicePics");
        for (int n = 1; n <= 8; n++) if (r.files.containsKey("img" + n)) pics.add(new JsonPrimitive(save(r.files.get("img" + n), "invoice" + i(o, "orderID") + "_")));
        if (!r.s("comment").isEmpty()) o.addProperty("comment", r.s("comment"));
        o.addProperty("orderState", 3);
        return ok();
    }

    private JsonObject commentOrder(JsonObject u, Backend.Req r) {
        JsonObject o = userOrder(u, r);
        if (o == null) return fail("订单不存在");
        if (i(o, "orderState") != 2 && i(o, "orderState") != 3) return fail("该订单当前不能评价");
        int stars = r.i("stars");
        if (stars < 1 || stars > 5) return fail("请选择1到5星");
        if (r.s("comment").isEmpty()) return fail("评价内容不能为空");
        int id = nextId("comments", "commentID");
        JsonObject c = new JsonObject();
        c.addProperty("commentID", id);
        c.addProperty("userID", i(u, "userID"));
        c.addProperty("repairShopID", i(o, "repairShopID"));
        c.addProperty("orderID", i(o, "orderID"));
        c.addProperty("stars", stars);
        c.addProperty("comment", r.s("comment"));
        c.addProperty("createDate", LocalDateTime.now().format(TS));
        JsonArray pics = new JsonArray();
        for (int n = 1; n <= 4; n++) {
            // stored as x.jpg, named x_thumb.jpg: /data serves both names
            if (r.files.containsKey("img" + n)) pics.add(new JsonPrimitive(save(r.files.get("img" + n), "comment" + id + "_").replaceFirst("(\\.\\w+)$", "_thumb$1")));
        }
        c.add("pics", pics);
        t.get("comments").add(c);
        o.addProperty("orderState", 4);
        return ok();
    }

    private JsonObject userComments(JsonObject u, Backend.Req r) {
        List<JsonObject> cs = newest(filter("comments", c -> i(c, "userID") == i(u, "userID")), "createDate", "commentID");
        return ok("totalUsercomment", cs.size(), "data", arr(page(cs, r), this::commentJson));
    }

    // ---- mall -----------------------------------------------------------------------------

    private static JsonObject itemJson(JsonObject it) { return pick(it, "itemID", "name", "price", "sold", "shipPrice", "imgURL"); }

    private JsonObject itemOrderJson(JsonObject io) {
        JsonObject o = new JsonObject();
        o.add("itemorder", pick(io, "itemOrderID", "itemOrderNo", "createDate", "itemID", "amount", "userID", "totalValue",
                "contactName", "contactPhone", "contactAddress"));
        JsonObject it = byId("items", "itemID", i(io, "itemID"));
        o.add("item", it == null ? new JsonObject() : itemJson(it));
        return o;
    }

    private JsonObject itemOrders(JsonObject u, Backend.Req r) {
        List<JsonObject> l = newest(filter("itemorders", o -> i(o, "userID") == i(u, "userID")), "createDate", "itemOrderID");
        return ok("TotalItemOrdersCnt", l.size(), "data", arr(page(l, r), this::itemOrderJson));
    }

    private JsonObject items(Backend.Req r) {
        String name = r.s("itemname");
        List<JsonObject> l = filter("items", it -> i(it, "cityID") == r.i("cityID")
                && (r.i("districtID") == 0 || i(it, "districtID") == r.i("districtID")) && s(it, "name").contains(name));
        String by = r.s("orderBy");
        if (by.startsWith("价格") || by.startsWith("购买")) {
            Comparator<JsonObject> c = Comparator.comparingInt(it -> i(it, by.startsWith("价格") ? "price" : "sold"));
            l.sort(by.endsWith("最高") || by.endsWith("最多") ? c.reversed() : c);
        }
        return ok("TotalItemsCount", l.size(), "data", arr(page(l, r), Store::itemJson));
    }

    private JsonObject createItemOrder(JsonObject u, Backend.Req r) {
        JsonObject data = r.body.has("itemorderdata") && r.body.get("itemorderdata").isJsonObject() ? r.body.getAsJsonObject("itemorderdata") : new JsonObject();
        JsonObject it = byId("items", "itemID", (int) d(data, "itemID"));
        if (it == null) return fail("商品不存在");
        int amount = (int) d(data, "amount");
        if (amount < 1) return fail("兑换数量至少为1");
        double total = data.has("totalValue") ? d(data, "totalValue") : (double) i(it, "price") * amount;
        double balance = earned(i(u, "userID")) - used(i(u, "userID"));
        if (total > balance) return fail("U币不足，当前U币余额为" + (long) Math.floor(balance));
        int id = nextId("itemorders", "itemOrderID");
        LocalDateTime now = LocalDateTime.now();
        JsonObject io = new JsonObject();
        io.addProperty("itemOrderID", id);
        io.addProperty("itemOrderNo", "UB" + now.format(NO) + String.format("%04d", id));
        io.addProperty("createDate", now.format(TS));
        io.addProperty("itemID", i(it, "itemID"));
        io.addProperty("amount", amount);
        io.addProperty("userID", i(u, "userID"));
        io.add("totalValue", num(total));
        for (String k : new String[]{"contactName", "contactPhone", "contactAddress"}) io.addProperty(k, s(data, k));
        t.get("itemorders").add(io);
        it.addProperty("sold", i(it, "sold") + amount);
        return ok("itemOrderNo", io.get("itemOrderNo"));
    }

    // ---- helpers --------------------------------------------------------------------------

    /** A successful answer with the given name/value pairs (values: JsonElement or number). */
    static JsonObject ok(Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccessful", true);
        o.addProperty("errMessage", "");
        for (int n = 0; n + 1 < kv.length; n += 2)
            o.add((String) kv[n], kv[n + 1] instanceof Number ? new JsonPrimitive((Number) kv[n + 1]) : (JsonElement) kv[n + 1]);
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("isSuccessful", false);
        o.addProperty("errMessage", msg);
        return o;
    }

    private String save(Backend.Part f, String kind) {
        String ext = f.type.contains("png") ? ".png" : f.type.contains("gif") ? ".gif" : f.type.contains("jpeg") || f.type.contains("jpg") ? ".jpg"
                : f.name.matches(".*\\.\\w{1,5}") ? f.name.substring(f.name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
        String rel = "up/" + kind + (++uploadSeq) + ext;
        try {
            Path p = uploads.resolve(rel);
            Files.createDirectories(p.getParent());
            Files.write(p, f.data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return rel;
    }

    private static JsonArray urls(JsonArray paths, String key) {
        JsonArray a = new JsonArray();
        if (paths != null) for (JsonElement e : paths) {
            JsonObject o = new JsonObject();
            o.addProperty(key, e.getAsString());
            a.add(o);
        }
        return a;
    }

    private List<JsonObject> filter(String table, Predicate<JsonObject> p) {
        return t.get(table).stream().filter(p).collect(Collectors.toList());
    }

    private JsonObject first(String table, Predicate<JsonObject> p) {
        return t.get(table).stream().filter(p).findFirst().orElse(null);
    }

    private JsonObject byId(String table, String key, int id) { return id == 0 ? null : first(table, o -> i(o, key) == id); }

    private int nextId(String table, String key) { return t.get(table).stream().mapToInt(o -> i(o, key)).max().orElse(0) + 1; }

    private static List<JsonObject> newest(List<JsonObject> l, String date, String id) {
        l.sort(Comparator.<JsonObject, String>comparing(o -> s(o, date)).thenComparingInt(o -> i(o, id)).reversed());
        return l;
    }

    private static <T> List<T> page(List<T> l, Backend.Req r) {
        int off = Math.max(0, r.i("offset")), lim = r.i("limit");
        if (off >= l.size()) return new ArrayList<>();
        return l.subList(off, lim > 0 ? Math.min(l.size(), off + lim) : l.size());
    }

    private static JsonArray arr(List<JsonObject> l, java.util.function.Function<JsonObject, JsonObject> f) {
        JsonArray a = new JsonArray();
        for (JsonObject o : l) a.add(f.apply(o));
        return a;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) if (src.has(k)) o.add(k, src.get(k));
        return o;
    }

    /** Whole numbers as JSON integers, others rounded to cents. */
    private static JsonPrimitive num(double v) {
        return v == Math.rint(v) ? new JsonPrimitive((long) v) : new JsonPrimitive(Math.round(v * 100) / 100.0);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static double d(JsonObject o, String k) {
        try { return Double.parseDouble(s(o, k).trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static int i(JsonObject o, String k) { return (int) d(o, k); }
}
