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

        // area: shelf
        // purchases, gold, auto-buy and reading history of the stub's users
        Map<String, Set<String>> bought = new LinkedHashMap<>();       // uid -> chapter ids
        Map<String, Integer> gold = new LinkedHashMap<>();              // uid -> balance
        gold.put("3001", 100);
        gold.put("3002", 10);
        Map<String, Set<String>> autoBuy = new LinkedHashMap<>();       // uid -> comic ids
        Map<String, Map<String, Map<String, Object>>> history = new LinkedHashMap<>(); // uid -> comic id -> entry
        java.util.function.BiFunction<String, String, Map<String, Object>> findChapter = (comicId, chapterId) -> {
            for (Map<String, Object> chapter : chapters.getOrDefault(comicId, new ArrayList<>())) {
                if (chapter.get("chapter_id").equals(chapterId)) {
                    return chapter;
                }
            }
            return null;
        };
        endpoints.put("chapter/size/", p -> {
            if (!chapters.containsKey(p.get("comic_id"))) {
                return error("404", "comic not found");
            }
            List<Object> sizes = new ArrayList<>();
            for (Map<String, Object> chapter : chapters.get(p.get("comic_id"))) {
                Map<String, Object> size = new LinkedHashMap<>();
                size.put("chapter_id", chapter.get("chapter_id"));
                size.put("size", String.valueOf((Integer) chapter.get("page_size") * 100L * Integer.parseInt(p.getOrDefault("width", "800"))));
                sizes.add(size);
            }
            return ok(sizes);
        });
        endpoints.putIfAbsent("chapter/content/", p -> {
            Map<String, Object> chapter = findChapter.apply(p.get("comic_id"), p.get("chapter_id"));
            if (chapter == null) {
                return error("404", "chapter not found");
            }
            if ((Integer) chapter.get("price") > 0 && !(signedIn(p)
                    && bought.getOrDefault(p.get("uid"), new LinkedHashSet<>()).contains(p.get("chapter_id")))) {
                return error("403", "chapter not bought");
            }
            List<Object> pages = new ArrayList<>();
            for (int i = 1; i <= (Integer) chapter.get("page_size"); i++) {
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("page_id", p.get("chapter_id") + "-" + i);
                page.put("image", imageBase + "image/page/" + p.get("chapter_id") + "/" + i + ".png");
                pages.add(page);
            }
            return ok(pages);
        });
        endpoints.putIfAbsent("user/chapter/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> chapter : chapters.getOrDefault(p.get("comic_id"), new ArrayList<>())) {
                if (bought.getOrDefault(p.get("uid"), new LinkedHashSet<>()).contains(chapter.get("chapter_id"))) {
                    list.add(java.util.Collections.singletonMap("chapter_id", chapter.get("chapter_id")));
                }
            }
            return ok(list);
        });
        endpoints.putIfAbsent("chapter/buy/add/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Object> chapter = findChapter.apply(p.get("comic_id"), p.get("chapter_id"));
            if (chapter == null) {
                return error("404", "chapter not found");
            }
            Set<String> mine = bought.computeIfAbsent(p.get("uid"), k -> new LinkedHashSet<>());
            if (mine.contains(p.get("chapter_id"))) {
                return error("202", "already bought");
            }
            // the server's own price, whatever fee the client sends
            int price = (Integer) chapter.get("price");
            int balance = gold.getOrDefault(p.get("uid"), 0);
            if (balance < price) {
                return error("402", "not enough gold");
            }
            gold.put(p.get("uid"), balance - price);
            mine.add(p.get("chapter_id"));
            if ("1".equals(p.get("is_auto"))) {
                autoBuy.computeIfAbsent(p.get("uid"), k -> new LinkedHashSet<>()).add(p.get("comic_id"));
            }
            return ok(null);
        });
        endpoints.put("user/comic/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> comic : chapters.entrySet()) {
                int count = 0;
                for (Map<String, Object> chapter : comic.getValue()) {
                    if (bought.getOrDefault(p.get("uid"), new LinkedHashSet<>()).contains(chapter.get("chapter_id"))) {
                        count++;
                    }
                }
                if (count > 0) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("comic_id", comic.getKey());
                    item.put("title", comics.get(comic.getKey()).get("title"));
                    item.put("cover", imageBase + "image/cover/" + comic.getKey() + ".png");
                    item.put("chapter_title", comic.getValue().get(comic.getValue().size() - 1).get("title"));
                    item.put("buy_chapter_count", count);
                    item.put("auto_status", autoBuy.getOrDefault(p.get("uid"), new LinkedHashSet<>()).contains(comic.getKey()) ? "1" : "0");
                    list.add(item);
                }
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("list", list);
            page.put("count", list.size());
            return ok(page);
        });
        endpoints.put("comic/autobuy/set/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Set<String> mine = autoBuy.computeIfAbsent(p.get("uid"), k -> new LinkedHashSet<>());
            if ("1".equals(p.get("auto_status"))) {
                mine.add(p.get("comic_id"));
            } else {
                mine.remove(p.get("comic_id"));
            }
            return ok(null);
        });
        endpoints.put("collection/cancel/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            String ids = p.containsKey("comic_ids") ? p.get("comic_ids") : p.get("comic_id");
            for (String id : ids == null ? new String[0] : ids.split(",")) {
                favourites.getOrDefault(p.get("uid"), new LinkedHashSet<>()).remove(id);
            }
            return ok(null);
        });
        endpoints.putIfAbsent("comic/look/set/", p -> signedIn(p) ? ok(null) : error("401", "please log in"));
        endpoints.put("history/sync/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Map<String, Object>> mine = history.computeIfAbsent(p.get("uid"), k -> new LinkedHashMap<>());
            List<Map<String, Object>> sent = new com.google.gson.Gson().fromJson(p.getOrDefault("data", "[]"),
                    new com.google.gson.reflect.TypeToken<List<Map<String, Object>>>() { }.getType());
            for (Map<String, Object> entry : sent) {
                String id = String.valueOf(entry.get("comic_id"));
                if ("0".equals(entry.get("status"))) {
                    mine.remove(id);
                } else if (comics.containsKey(id) && (!mine.containsKey(id) || Long.parseLong(String.valueOf(entry.get("read_time")))
                        >= Long.parseLong(String.valueOf(mine.get(id).get("read_time"))))) {
                    mine.put(id, entry);
                }
            }
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> entry : mine.values()) {
                String id = String.valueOf(entry.get("comic_id"));
                Map<String, Object> comic = new LinkedHashMap<>(comics.get(id));
                comic.put("cover", imageBase + "image/cover/" + id + ".png");
                comic.put("chapter_id", entry.get("chapter_id"));
                comic.put("page_id", entry.get("page_id"));
                comic.put("read_time", Long.parseLong(String.valueOf(entry.get("read_time"))));
                Map<String, Object> read = findChapter.apply(id, String.valueOf(entry.get("chapter_id")));
                comic.put("chapter_title", read == null ? "" : read.get("title"));
                list.add(comic);
            }
            return ok(list);
        });

        // area: login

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
