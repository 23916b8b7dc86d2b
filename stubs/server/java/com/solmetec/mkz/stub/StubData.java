package com.solmetec.mkz.stub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * The stub server's own data (a few comics with chapters and placeholder pages, users) and the work
 * each endpoint does on it. Kept in memory: a server starts with the same data every time.
 */
public final class StubData {

    /** Base of the image URLs handed out; StubServer serves them under /image/. */
    public String imageBase = "http://127.0.0.1:8080/";

    final Map<String, Map<String, Object>> comics = new LinkedHashMap<>();
    final Map<String, List<Map<String, Object>>> chapters = new LinkedHashMap<>();
    final Map<String, String[]> users = new LinkedHashMap<>(); // uid -> {sign, account, password}
    final Map<String, Set<String>> favourites = new LinkedHashMap<>();
    /** Every record call received, in order: the endpoint, then its parameters. */
    public final List<Map<String, String>> records = new ArrayList<>();

    StubData() {
        addComic("1001", "Star Courier", "Lin Yue", "2001", 3, 2);
        addComic("1002", "Tea House Ghosts", "Mo Han", "2002", 4, 0);
        addComic("1003", "Iron Garden", "Qiao Wen", "2003", 2, 0);
        users.put("3001", new String[]{"sign-3001", "13800000001", "secret1"});
        users.put("3002", new String[]{"sign-3002", "13800000002", "secret2"});
    }

    /** chapterCount chapters; the last paidChapters of them are VIP chapters at 30 gold each. */
    private void addComic(String id, String title, String author, String authorId, int chapterCount, int paidChapters) {
        Map<String, Object> comic = new LinkedHashMap<>();
        comic.put("comic_id", id);
        comic.put("title", title);
        comic.put("author_title", author);
        comic.put("author_id", authorId);
        comic.put("feature", title + " in one line");
        comic.put("content", "The story of " + title + ".");
        comic.put("chapter_num", String.valueOf(chapterCount));
        comic.put("is_vip", paidChapters > 0 ? "1" : "0");
        comic.put("status", "1");
        comic.put("score", "9");
        comic.put("start_time", "1500000000");
        comics.put(id, comic);
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; i <= chapterCount; i++) {
            boolean paid = i > chapterCount - paidChapters;
            Map<String, Object> chapter = new LinkedHashMap<>();
            chapter.put("chapter_id", id + "0" + i);
            chapter.put("number", i);
            chapter.put("sort", i);
            chapter.put("title", "Chapter " + i);
            chapter.put("is_vip", paid ? "1" : "0");
            chapter.put("price", paid ? 30 : 0);
            chapter.put("page_size", 3);
            chapter.put("start_time", 1500000000L + i * 86400L);
            list.add(chapter);
        }
        chapters.put(id, list);
    }

    void register(Map<String, StubServer.Endpoint> endpoints) {
        // the analytics hosts: EventTracker's config (plain JSON naming the report URL), its reports, CNZZ hits
        endpoints.put("app/", p -> {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("report_url", imageBase + "report/");
            config.put("report", "on");
            config.put("version", "1");
            return config;
        });
        endpoints.put("report/", p -> record("report", p));
        endpoints.put("stat.htm/", p -> record("stat.htm", p));
        endpoints.put("comic/info/", p -> {
            Map<String, Object> comic = comics.get(p.get("comic_id"));
            if (comic == null) {
                return error("404", "comic not found");
            }
            Map<String, Object> detail = new LinkedHashMap<>(comic);
            detail.put("cover", imageBase + "image/cover/" + comic.get("comic_id") + ".png");
            return ok(detail);
        });
        endpoints.put("chapter/", p -> chapters.containsKey(p.get("comic_id"))
                ? ok(chapters.get(p.get("comic_id"))) : error("404", "comic not found"));
        endpoints.put("collection/add/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (!comics.containsKey(p.get("comic_id"))) {
                return error("404", "comic not found");
            }
            favourites.computeIfAbsent(p.get("uid"), k -> new LinkedHashSet<>()).add(p.get("comic_id"));
            return ok(null);
        });
        endpoints.put("user/collection/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            List<Object> list = new ArrayList<>();
            for (String id : favourites.getOrDefault(p.get("uid"), new LinkedHashSet<>())) {
                list.add(comics.get(id));
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("list", list);
            page.put("count", list.size());
            return ok(page);
        });
        endpoints.put("api/comic/click/", p -> record("api/comic/click", p));
        endpoints.put("api/comic/read/", p -> record("api/comic/read", p));
        endpoints.put("chapter/read/add/", p -> record("chapter/read/add", p));

        // area: home

        // area: category

        // area: settings

        // area: detail

        // area: comments

        // area: reader
        // Reader data: each user's gold and VIP flag (3001: 100 gold; 3002: VIP, 10 gold; 3003: 10 gold), bought chapters, read tickets, auto-buy
        // flags and page comments (talk). Comic 1009 is withdrawn: off the shelf (no comic/info,
        // in no list) but its chapters are still served, and chapter/info reports status "0".
        addComic("1009", "Paper Lanterns", "Su Qing", "2009", 2, 0);
        comics.remove("1009");
        final Map<String, long[]> funds = new LinkedHashMap<>(); // uid -> {gold, vip 0/1}
        funds.put("3001", new long[]{100, 0});
        funds.put("3002", new long[]{10, 1});
        users.put("3003", new String[]{"sign-3003", "13800000003", "secret3"});
        funds.put("3003", new long[]{10, 0});
        final Map<String, Set<String>> bought = new LinkedHashMap<>(); // uid + "/" + comic -> chapter ids
        final Map<String, List<String>> tickets = new LinkedHashMap<>(); // uid -> coupon ids
        tickets.put("3001", new ArrayList<>(java.util.Arrays.asList("5001")));
        final Map<String, String> autoBuy = new LinkedHashMap<>(); // uid + "/" + comic -> "1" / "0"
        final Map<String, List<Map<String, Object>>> talks = new LinkedHashMap<>(); // comic/chapter/page -> talks
        final java.util.function.BiFunction<String, String, Map<String, Object>> findChapter = (comicId, chapterId) -> {
            for (Map<String, Object> chapter : chapters.getOrDefault(comicId, new ArrayList<>())) {
                if (chapter.get("chapter_id").equals(chapterId)) {
                    return chapter;
                }
            }
            return null;
        };
        endpoints.put("chapter/content/", p -> {
            Map<String, Object> chapter = findChapter.apply(p.get("comic_id"), p.get("chapter_id"));
            if (chapter == null) {
                return error("404", "chapter not found");
            }
            List<Object> pages = new ArrayList<>();
            for (int i = 1; i <= (Integer) chapter.get("page_size"); i++) {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("page_id", chapter.get("chapter_id") + "-" + i);
                page.put("image", imageBase + "image/page/" + chapter.get("chapter_id") + "/" + i + ".png");
                pages.add(page);
            }
            return ok(pages);
        });
        endpoints.put("chapter/info/", p -> {
            Map<String, Object> text = new LinkedHashMap<>();
            Map<String, Object> comic = comics.get(p.get("comic_id"));
            text.put("text", comic == null ? "0" : comic.get("status"));
            return ok(text);
        });
        endpoints.put("user/chapter/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            List<Object> list = new ArrayList<>();
            for (String id : bought.getOrDefault(p.get("uid") + "/" + p.get("comic_id"), new LinkedHashSet<>())) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("chapter_id", id);
                list.add(item);
            }
            return ok(list);
        });
        endpoints.put("chapter/buy/add/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Object> chapter = findChapter.apply(p.get("comic_id"), p.get("chapter_id"));
            if (chapter == null) {
                return error("404", "chapter not found");
            }
            Set<String> mine = bought.computeIfAbsent(p.get("uid") + "/" + p.get("comic_id"), k -> new LinkedHashSet<>());
            if (mine.contains(p.get("chapter_id"))) {
                return error("201", "already bought");
            }
            // the server's own price, whatever order_fee the client sends: VIP chapters are free
            // for a VIP, other paid chapters cost a VIP 80 % (rounded up)
            long[] fund = funds.computeIfAbsent(p.get("uid"), k -> new long[]{0, 0});
            int price = (Integer) chapter.get("price");
            long cost = fund[1] == 1 ? ("1".equals(chapter.get("is_vip")) ? 0 : (price * 8 + 9) / 10) : price;
            if (fund[0] < cost) {
                return error("302", "not enough gold");
            }
            fund[0] -= cost;
            mine.add(p.get("chapter_id"));
            if ("1".equals(p.get("is_auto"))) {
                autoBuy.put(p.get("uid") + "/" + p.get("comic_id"), "1");
            }
            return ok(null);
        });
        endpoints.put("comic/autobuy/set/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            autoBuy.put(p.get("uid") + "/" + p.get("comic_id"), "1".equals(p.get("auto_status")) ? "1" : "0");
            return ok(null);
        });
        endpoints.put("coupon/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            List<Object> list = new ArrayList<>();
            for (String id : tickets.getOrDefault(p.get("uid"), new ArrayList<>())) {
                Map<String, Object> ticket = new LinkedHashMap<>();
                ticket.put("coupon_id", id);
                list.add(ticket);
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("count", list.size());
            page.put("list", list);
            return ok(page);
        });
        endpoints.put("chapter/exchange/add/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Object> chapter = findChapter.apply(p.get("comic_id"), p.get("chapter_id"));
            if (chapter == null) {
                return error("404", "chapter not found");
            }
            Set<String> mine = bought.computeIfAbsent(p.get("uid") + "/" + p.get("comic_id"), k -> new LinkedHashSet<>());
            if (mine.contains(p.get("chapter_id"))) {
                return error("201", "already bought");
            }
            List<String> own = tickets.getOrDefault(p.get("uid"), new ArrayList<>());
            if (!own.remove(p.get("coupon_id"))) {
                return error("102", "no such read ticket");
            }
            mine.add(p.get("chapter_id"));
            return ok(null);
        });
        endpoints.putIfAbsent("user/funds/info/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            long[] fund = funds.computeIfAbsent(p.get("uid"), k -> new long[]{0, 0});
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("gold", fund[0]);
            info.put("ticket", 0);
            info.put("is_vip", fund[1] == 1 ? "1" : "0");
            info.put("vip_end_time", fund[1] == 1 ? 4102444800L : 0L);
            return ok(info);
        });
        endpoints.putIfAbsent("user/info/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            boolean collected = favourites.getOrDefault(p.get("uid"), new LinkedHashSet<>()).contains(p.get("comic_id"));
            info.put("is_collection", collected ? "1" : "0");
            info.put("is_auto_buy", autoBuy.getOrDefault(p.get("uid") + "/" + p.get("comic_id"), "0"));
            return ok(info);
        });
        endpoints.putIfAbsent("collection/cancel/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Set<String> mine = favourites.getOrDefault(p.get("uid"), new LinkedHashSet<>());
            for (String id : String.valueOf(p.get("comic_ids")).split(",")) {
                mine.remove(id.trim());
            }
            return ok(null);
        });
        endpoints.putIfAbsent("rengine/related/", p -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> comic : comics.values()) {
                if (!comic.get("comic_id").equals(p.get("comic_id"))) {
                    Map<String, Object> item = new LinkedHashMap<>(comic);
                    item.put("cover", imageBase + "image/cover/" + comic.get("comic_id") + ".png");
                    list.add(item);
                }
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("list", list);
            page.put("count", list.size());
            return ok(page);
        });
        endpoints.put("talk/count/", p -> {
            Map<String, Object> chapter = findChapter.apply(p.get("comic_id"), p.get("chapter_id"));
            if (chapter == null) {
                return error("404", "chapter not found");
            }
            List<Object> list = new ArrayList<>();
            for (int i = 1; i <= (Integer) chapter.get("page_size"); i++) {
                String pageId = chapter.get("chapter_id") + "-" + i;
                Map<String, Object> count = new LinkedHashMap<>();
                count.put("page_id", pageId);
                count.put("talk_count", String.valueOf(talks.getOrDefault(
                        p.get("comic_id") + "/" + p.get("chapter_id") + "/" + pageId, new ArrayList<>()).size()));
                list.add(count);
            }
            return ok(list);
        });
        endpoints.put("talk/", p -> {
            List<Map<String, Object>> list = talks.getOrDefault(
                    p.get("comic_id") + "/" + p.get("chapter_id") + "/" + p.get("page_id"), new ArrayList<>());
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("count", list.size());
            page.put("list", list);
            return ok(page);
        });
        endpoints.put("talk/add/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (findChapter.apply(p.get("comic_id"), p.get("chapter_id")) == null) {
                return error("404", "chapter not found");
            }
            if (p.get("content") == null || p.get("content").trim().isEmpty()) {
                return error("400", "empty talk");
            }
            Map<String, Object> talk = new LinkedHashMap<>();
            talk.put("uid", p.get("uid"));
            talk.put("content", p.get("content"));
            talk.put("is_vip", funds.containsKey(p.get("uid")) && funds.get(p.get("uid"))[1] == 1 ? "1" : "0");
            talk.put("avatar", "");
            talks.computeIfAbsent(p.get("comic_id") + "/" + p.get("chapter_id") + "/" + p.get("page_id"),
                    k -> new ArrayList<>()).add(talk);
            return ok(null);
        });

        // area: shelf

        // area: login
        // Accounts: each user's profile and bindings, SMS codes (each one "sent" is logged in records
        // as endpoint "sms", the way a test reads it), third-party sign-ins by openid, and the areas.
        final Map<String, Map<String, String>> profiles = new LinkedHashMap<>(); // uid -> profile
        final java.util.function.Function<String, Map<String, String>> profileOf = uid -> profiles.computeIfAbsent(uid, k -> {
            Map<String, String> profile = new LinkedHashMap<>();
            profile.put("mobile", users.get(k)[1]);
            profile.put("username", "mk_" + k);
            profile.put("nickname", "Reader " + k);
            profile.put("username_x", "1");
            profile.put("password_x", "0");
            profile.put("sex", "0");
            profile.put("qq_bind_status", "0");
            profile.put("wechat_bind_status", "0");
            profile.put("weibo_bind_status", "0");
            return profile;
        });
        final Map<String, String> smsCodes = new LinkedHashMap<>(); // purpose + "/" + mobile -> code
        final Map<String, String> openIds = new LinkedHashMap<>(); // oauth_id + "/" + openid -> uid
        final java.util.Random random = new java.util.Random();
        final java.util.function.Function<String, String> uidOfMobile = mobile -> {
            for (Map.Entry<String, String[]> user : users.entrySet()) {
                if (user.getValue()[1].equals(mobile)) {
                    return user.getKey();
                }
            }
            return null;
        };
        final java.util.function.BiFunction<String, String, Object> sendCode = (purpose, mobile) -> {
            String code = String.valueOf(100000 + random.nextInt(900000));
            smsCodes.put(purpose + "/" + mobile, code);
            Map<String, String> sms = new LinkedHashMap<>();
            sms.put("mobile", mobile);
            sms.put("code", code);
            record("sms", sms);
            Map<String, Object> expiry = new LinkedHashMap<>();
            expiry.put("expires_in", "60");
            return ok(expiry);
        };
        final java.util.function.BiPredicate<String, Map<String, String>> codeMatches = (purpose, p) ->
                p.get("code") != null && p.get("code").equals(smsCodes.get(purpose + "/" + p.get("mobile")));
        final java.util.function.Function<String, Object> account = uid -> {
            Map<String, String> profile = profileOf.apply(uid);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("uid", uid);
            info.put("sign", users.get(uid)[0]);
            for (String key : new String[]{"username", "avatar", "birthday", "mobile", "sex"}) {
                info.put(key, profile.get(key));
            }
            return ok(info);
        };
        final java.util.function.BiFunction<String, String, String> newUser = (mobile, password) -> {
            String uid = String.valueOf(3100 + users.size());
            users.put(uid, new String[]{"sign-" + uid, mobile == null ? "" : mobile, password == null ? "" : password});
            profileOf.apply(uid).put("password_x", password == null ? "1" : "0");
            return uid;
        };
        // province -> city -> district; a municipality's one city holds its districts
        final List<Object> areas = new ArrayList<>();
        final Map<String, String> areaNames = new LinkedHashMap<>(); // district id -> "city district"
        final java.util.function.Function<Object[], Map<String, Object>> area = a -> {
            Map<String, Object> node = new LinkedHashMap<>();
            node.put("id", a[0]);
            node.put("title", a[1]);
            node.put("pinyin", a[2]);
            List<Object> sons = new ArrayList<>();
            for (int i = 3; i < a.length; i++) {
                sons.add(a[i]);
            }
            node.put("son", sons);
            return node;
        };
        areas.add(area.apply(new Object[]{110000, "北京", "beijing", area.apply(new Object[]{110100, "北京市", "beijingshi",
                area.apply(new Object[]{110101, "东城区", "dongcheng"}), area.apply(new Object[]{110108, "海淀区", "haidian"})})}));
        areas.add(area.apply(new Object[]{440000, "广东省", "guangdong",
                area.apply(new Object[]{440100, "广州市", "guangzhou", area.apply(new Object[]{440106, "天河区", "tianhe"})}),
                area.apply(new Object[]{440300, "深圳市", "shenzhen", area.apply(new Object[]{440305, "南山区", "nanshan"}),
                        area.apply(new Object[]{440304, "福田区", "futian"})})}));
        areas.add(area.apply(new Object[]{330000, "浙江省", "zhejiang",
                area.apply(new Object[]{330100, "杭州市", "hangzhou", area.apply(new Object[]{330106, "西湖区", "xihu"})})}));
        for (Object province : areas) {
            for (Object city : (List<?>) ((Map<?, ?>) province).get("son")) {
                for (Object district : (List<?>) ((Map<?, ?>) city).get("son")) {
                    String cityName = ((List<?>) ((Map<?, ?>) province).get("son")).size() == 1
                            ? (String) ((Map<?, ?>) province).get("title") : (String) ((Map<?, ?>) city).get("title");
                    areaNames.put(String.valueOf(((Map<?, ?>) district).get("id")), cityName + " " + ((Map<?, ?>) district).get("title"));
                }
            }
        }
        endpoints.put("config/area/", p -> ok(areas));
        endpoints.put("login/account/", p -> {
            String uid = uidOfMobile.apply(p.get("account"));
            for (String other : users.keySet()) {
                if (uid == null && profileOf.apply(other).get("username").equals(p.get("account"))) {
                    uid = other;
                }
            }
            if (uid == null || users.get(uid)[2].isEmpty() || !users.get(uid)[2].equals(p.get("password"))) {
                return error("101", "wrong account or password");
            }
            return account.apply(uid);
        });
        endpoints.put("register/code/", p -> uidOfMobile.apply(p.get("mobile")) != null
                ? error("102", "this mobile is registered already") : sendCode.apply("register", p.get("mobile")));
        endpoints.put("register/account/", p -> {
            if (!codeMatches.test("register", p)) {
                return error("104", "wrong verification code");
            }
            if (uidOfMobile.apply(p.get("mobile")) != null) {
                return error("102", "this mobile is registered already");
            }
            smsCodes.remove("register/" + p.get("mobile"));
            return account.apply(newUser.apply(p.get("mobile"), p.get("password")));
        });
        endpoints.put("forgot/code/", p -> uidOfMobile.apply(p.get("mobile")) == null
                ? error("105", "no account with this mobile") : sendCode.apply("forgot", p.get("mobile")));
        endpoints.put("forgot/reset/", p -> {
            String uid = uidOfMobile.apply(p.get("mobile"));
            if (uid == null || !codeMatches.test("forgot", p)) {
                return error("104", "wrong verification code");
            }
            smsCodes.remove("forgot/" + p.get("mobile"));
            users.get(uid)[2] = p.get("password");
            profileOf.apply(uid).put("password_x", "0");
            return ok(null);
        });
        endpoints.put("user/password/update/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            String[] user = users.get(p.get("uid"));
            // an account with no password yet (password_x "1") sets one without the old one
            if (!"1".equals(profileOf.apply(p.get("uid")).get("password_x")) && !user[2].equals(p.get("old_password"))) {
                return error("106", "wrong old password");
            }
            user[2] = p.get("new_password");
            user[0] = "sign-" + p.get("uid") + "-" + random.nextInt(1000000);
            profileOf.apply(p.get("uid")).put("password_x", "0");
            Map<String, Object> sign = new LinkedHashMap<>();
            sign.put("sign", user[0]);
            return ok(sign);
        });
        endpoints.put("mobile/bind/code/", p -> signedIn(p) ? sendCode.apply("bind", p.get("mobile")) : error("401", "please log in"));
        endpoints.put("mobile/bind/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (!codeMatches.test("bind", p)) {
                return error("104", "wrong verification code");
            }
            smsCodes.remove("bind/" + p.get("mobile"));
            // do_types 1 checks the mobile bound now, 2 binds a new one
            if ("1".equals(p.get("do_types"))) {
                return p.get("mobile").equals(profileOf.apply(p.get("uid")).get("mobile"))
                        ? ok(null) : error("107", "not the bound mobile");
            }
            String owner = uidOfMobile.apply(p.get("mobile"));
            if (owner != null && !owner.equals(p.get("uid"))) {
                return error("102", "this mobile belongs to another account");
            }
            users.get(p.get("uid"))[1] = p.get("mobile");
            profileOf.apply(p.get("uid")).put("mobile", p.get("mobile"));
            return ok(null);
        });
        final String[] platforms = {"102", "qq", "202", "wechat", "302", "weibo"};
        final java.util.function.Function<String, String> platformOf = oauthId -> {
            for (int i = 0; i < platforms.length; i += 2) {
                if (platforms[i].equals(oauthId)) {
                    return platforms[i + 1];
                }
            }
            return null;
        };
        final java.util.function.Function<String, Map<?, ?>> oauthData = json -> {
            try {
                Map<?, ?> data = new com.google.gson.Gson().fromJson(json, Map.class);
                return data != null && data.get("openid") != null ? data : null;
            } catch (RuntimeException e) {
                return null;
            }
        };
        final java.util.function.Function<Map<?, ?>, String> nicknameOf = data ->
                String.valueOf(data.get("nickname") != null ? data.get("nickname") : data.get("name"));
        endpoints.put("login/oauth/", p -> {
            Map<?, ?> data = oauthData.apply(p.get("oauth_data"));
            if (platformOf.apply(p.get("oauth_id")) == null || data == null) {
                return error("108", "bad sign-in data");
            }
            String uid = openIds.get(p.get("oauth_id") + "/" + data.get("openid"));
            return uid == null ? error("103", "not registered") : account.apply(uid);
        });
        endpoints.put("register/oauth/", p -> {
            Map<?, ?> data = oauthData.apply(p.get("oauth_data"));
            String platform = platformOf.apply(p.get("oauth_id"));
            if (platform == null || data == null) {
                return error("108", "bad sign-in data");
            }
            String key = p.get("oauth_id") + "/" + data.get("openid");
            if (openIds.containsKey(key)) {
                return error("102", "registered already");
            }
            String uid = newUser.apply(null, null);
            openIds.put(key, uid);
            profileOf.apply(uid).put(platform + "_bind_status", "1");
            profileOf.apply(uid).put(platform + "_nickname", nicknameOf.apply(data));
            profileOf.apply(uid).put("nickname", nicknameOf.apply(data));
            return account.apply(uid);
        });
        endpoints.put("oauth/bind/", p -> {
            Map<?, ?> data = oauthData.apply(p.get("oauth_data"));
            String platform = platformOf.apply(p.get("oauth_id"));
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (platform == null || data == null) {
                return error("108", "bad sign-in data");
            }
            String key = p.get("oauth_id") + "/" + data.get("openid");
            if (openIds.containsKey(key) && !openIds.get(key).equals(p.get("uid"))) {
                return error("102", "bound to another account");
            }
            openIds.put(key, p.get("uid"));
            profileOf.apply(p.get("uid")).put(platform + "_bind_status", "1");
            profileOf.apply(p.get("uid")).put(platform + "_nickname", nicknameOf.apply(data));
            return ok(null);
        });
        endpoints.put("oauth/unbind/", p -> {
            String platform = platformOf.apply(p.get("oauth_id"));
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (platform == null) {
                return error("108", "bad sign-in data");
            }
            openIds.values().removeIf(p.get("uid")::equals);
            profileOf.apply(p.get("uid")).put(platform + "_bind_status", "0");
            profileOf.apply(p.get("uid")).remove(platform + "_nickname");
            return ok(null);
        });
        endpoints.put("user/update/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, String> profile = profileOf.apply(p.get("uid"));
            if (p.containsKey("username")) {
                if (!"1".equals(profile.get("username_x"))) {
                    return error("109", "the username can be changed once only");
                }
                for (Map<String, String> other : profiles.values()) {
                    if (other != profile && p.get("username").equals(other.get("username"))) {
                        return error("102", "this username is taken");
                    }
                }
                profile.put("username_x", "0");
            }
            if (p.containsKey("citycode")) {
                if (!areaNames.containsKey(p.get("citycode"))) {
                    return error("110", "no such area");
                }
                profile.put("cityname", areaNames.get(p.get("citycode")));
            }
            for (String key : new String[]{"username", "nickname", "sex", "birthday", "citycode", "description", "avatar"}) {
                if (p.containsKey(key)) {
                    profile.put(key, p.get(key));
                }
            }
            return ok(null);
        });
        endpoints.put("user/avatar/upload/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (p.get("image") == null) {
                return error("111", "no image");
            }
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("url", imageBase + "image/avatar/" + p.get("uid") + "-" + random.nextInt(1000000) + ".png");
            return ok(image);
        });
        final StubServer.Endpoint comicUserInfo = endpoints.get("user/info/");
        // one path for the profile (and fans/follow counts) and, with a comic_id, the reader's own
        endpoints.put("user/info/", p -> {
            if (p.containsKey("comic_id") && comicUserInfo != null) {
                return comicUserInfo.handle(p);
            }
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Object> info = new LinkedHashMap<>(profileOf.apply(p.get("uid")));
            info.keySet().removeIf(key -> key.endsWith("_bind_status") || key.endsWith("_nickname"));
            info.put("fans_count", "0");
            info.put("attentions_count", "0");
            return ok(info);
        });
        endpoints.put("user/oauth/info/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Object> info = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : profileOf.apply(p.get("uid")).entrySet()) {
                if (entry.getKey().endsWith("_bind_status") || entry.getKey().endsWith("_nickname") || entry.getKey().equals("email")) {
                    info.put(entry.getKey(), entry.getValue());
                }
            }
            return ok(info);
        });

        // area: social

        // area: mine
    }

    boolean signedIn(Map<String, String> p) {
        String[] user = users.get(p.get("uid"));
        return user != null && user[0].equals(p.get("sign"));
    }

    Object record(String endpoint, Map<String, String> p) {
        Map<String, String> record = new LinkedHashMap<>(p);
        record.put("endpoint", endpoint);
        records.add(record);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", 200);
        reply.put("message", "ok");
        return reply;
    }

    String userList() {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String[]> user : users.entrySet()) {
            list.append(list.length() == 0 ? "" : ", ").append("uid ").append(user.getKey())
                    .append(" sign ").append(user.getValue()[0])
                    .append(" account ").append(user.getValue()[1]).append('/').append(user.getValue()[2]);
        }
        return list.toString();
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "200");
        reply.put("message", "ok");
        if (data != null) {
            reply.put("data", data);
        }
        return reply;
    }

    static Map<String, Object> error(String code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        return reply;
    }

    /** A small one-colour PNG, its grey picked from the path so pages differ. */
    static byte[] placeholderPng(String path) {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        int grey = 96 + Math.floorMod(path.hashCode(), 128);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(grey, grey, grey));
        g.fillRect(0, 0, 60, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
