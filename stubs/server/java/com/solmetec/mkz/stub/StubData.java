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
import java.util.concurrent.CopyOnWriteArrayList;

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
    final Map<String, Set<String>> updatesSeen = new LinkedHashMap<>(); // uid -> favourites whose update was seen
    final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<>(); // comic -> comments, newest first
    final Map<String, Map<String, Object>> withdrawn = new LinkedHashMap<>(); // off the shelf: comic/info only
    /** Every record call received, in order: the endpoint, then its parameters. Tests read it while the server adds. */
    public final List<Map<String, String>> records = new CopyOnWriteArrayList<>();

    StubData() {
        addComic("1001", "Star Courier", "Lin Yue", "2001", 3, 2);
        addComic("1002", "Tea House Ghosts", "Mo Han", "2002", 4, 0);
        addComic("1003", "Iron Garden", "Qiao Wen", "2003", 2, 0);
        comics.get("1002").put("type", "2"); // the reader offers page mode for it, reel mode for all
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
        comic.put("type", "1");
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
            chapter.put("title_alias", String.valueOf(i));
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
            Map<String, Object> comic = comics.getOrDefault(p.get("comic_id"), withdrawn.get(p.get("comic_id")));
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
                Map<String, Object> comic = new LinkedHashMap<>(comics.get(id));
                comic.put("cover", imageBase + "image/cover/" + id + ".png");
                comic.put("is_update", updatesSeen.getOrDefault(p.get("uid"), new LinkedHashSet<>()).contains(id) ? "0" : "1");
                list.add(comic);
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("list", list);
            page.put("count", list.size());
            return ok(page);
        });
        endpoints.put("api/comic/click/", p -> record("api/comic/click", p));
        endpoints.put("api/comic/read/", p -> record("api/comic/read", p));
        endpoints.put("chapter/read/add/", p -> record("chapter/read/add", p));

        // home screens
        // Home data: per comic {read count, monthly tickets, update weekday (0 Sunday .. 6
        // Saturday), exclusive 1/0, theme id}; the home, update, rank and VIP lists are drawn from
        // the comics above with these, the adverts below, the favourites and the searches recorded.
        final Map<String, String[]> homeInfo = new LinkedHashMap<>();
        homeInfo.put("1001", new String[]{"5000", "30", "1", "1", "1"});
        homeInfo.put("1002", new String[]{"8000", "10", "3", "1", "2"});
        homeInfo.put("1003", new String[]{"2000", "50", "1", "0", "3"});
        final String[] noHomeInfo = {"0", "0", "-1", "0", ""};
        // the detail (comic/info/) sends each comic's themes as these lists do
        homeInfo.forEach((id, info) -> comics.get(id).put("theme_id", info[4]));
        final java.util.function.Function<String, Map<String, Object>> homeComic = id -> {
            Map<String, Object> comic = new LinkedHashMap<>(comics.get(id));
            String[] info = homeInfo.getOrDefault(id, noHomeInfo);
            comic.put("cover", imageBase + "image/cover/" + id + ".png");
            comic.put("cover_lateral", imageBase + "image/lateral/" + id + ".png");
            comic.put("read_count", info[0]);
            comic.put("amount", info[1]);
            int collected = 0;
            for (Set<String> mine : favourites.values()) {
                collected += mine.contains(id) ? 1 : 0;
            }
            comic.put("collection_count", String.valueOf(collected));
            List<Map<String, Object>> list = chapters.get(id);
            comic.put("chapter_title", list.get(list.size() - 1).get("title"));
            return comic;
        };
        // the comics whose ids pass, ordered by the given value, highest first
        final java.util.function.BiFunction<java.util.function.Predicate<String>, java.util.function.ToLongFunction<Map<String, Object>>, List<Map<String, Object>>> homeList = (keep, order) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String id : comics.keySet()) {
                if (keep.test(id)) {
                    list.add(homeComic.apply(id));
                }
            }
            list.sort((a, b) -> Long.compare(order.applyAsLong(b), order.applyAsLong(a)));
            return list;
        };
        // one page of a list (page_num from 1), with the section's json id for the callers that read it
        final java.util.function.BiFunction<List<Map<String, Object>>, Map<String, String>, Object> homePage = (list, p) -> {
            int size = Integer.parseInt(p.getOrDefault("page_size", "15"));
            int from = Math.min(list.size(), (Integer.parseInt(p.getOrDefault("page_num", "1")) - 1) * size);
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("list", new ArrayList<>(list.subList(from, Math.min(list.size(), from + size))));
            page.put("count", list.size());
            Map<String, Object> reply = ok(page);
            reply.put("jsonid", "home-" + p.get("endpoint"));
            return reply;
        };
        final java.util.function.ToLongFunction<Map<String, Object>> byReads = c -> Long.parseLong((String) c.get("read_count"));
        final java.util.function.Predicate<String> anyComic = id -> true;
        final java.util.function.Predicate<String> vip = id -> "1".equals(comics.get(id).get("is_vip"));
        final String[][] homeAdverts = {{"Star Courier returns", "1001"}, {"Tea House Ghosts", "1002"}};
        final java.util.function.Supplier<List<Map<String, Object>>> adverts = () -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (String[] row : homeAdverts) {
                Map<String, Object> advert = new LinkedHashMap<>();
                advert.put("title", row[0]);
                advert.put("image", imageBase + "image/advert/" + row[1] + ".png");
                advert.put("link", "xmtj://mkz/comic/detail?id=" + row[1]);
                list.add(advert);
            }
            return list;
        };
        java.util.function.BiConsumer<String, java.util.function.Function<Map<String, String>, List<Map<String, Object>>>> homeEndpoint = (path, lister) ->
                endpoints.put(path, p -> {
                    Map<String, String> q = new LinkedHashMap<>(p);
                    q.put("endpoint", path);
                    return homePage.apply(lister.apply(p), q);
                });
        endpoints.put("advert/app/slide/", p -> ok(adverts.get()));
        endpoints.put("advert/app/vip/slide/", p -> ok(adverts.get().subList(0, 1)));
        endpoints.put("advert/app/banner/", p -> {
            Map<String, Object> banner = adverts.get().get(1);
            banner.put("remark", "cooperation");
            return ok(banner);
        });
        endpoints.put("advert/app/vip/recom/", p -> {
            Map<String, Object> recommend = new LinkedHashMap<>();
            recommend.put("sort", "1");
            recommend.put("style", "1");
            recommend.put("records", adverts.get());
            return ok(recommend);
        });
        homeEndpoint.accept("recom/fine/", p -> homeList.apply(anyComic, c -> -Long.parseLong((String) c.get("comic_id"))));
        homeEndpoint.accept("recom/poster/app/", p -> homeList.apply(anyComic, byReads));
        homeEndpoint.accept("top/popular/", p -> homeList.apply(anyComic, byReads));
        homeEndpoint.accept("top/exclusive/", p -> homeList.apply(id -> "1".equals(homeInfo.getOrDefault(id, noHomeInfo)[3]), byReads));
        homeEndpoint.accept("category/exclusive/", p -> homeList.apply(id -> "1".equals(homeInfo.getOrDefault(id, noHomeInfo)[3]), byReads));
        homeEndpoint.accept("top/latest/", p -> homeList.apply(anyComic, c -> Long.parseLong((String) c.get("start_time"))
                + ((List<?>) chapters.get(c.get("comic_id"))).size()));
        homeEndpoint.accept("top/ticket/", p -> homeList.apply(anyComic, c -> Long.parseLong((String) c.get("amount"))));
        homeEndpoint.accept("top/collection/", p -> homeList.apply(anyComic, c -> Long.parseLong((String) c.get("collection_count"))));
        // rising: the most read per chapter
        homeEndpoint.accept("top/ascension/", p -> homeList.apply(anyComic, c -> Long.parseLong((String) c.get("read_count"))
                / Long.parseLong((String) c.get("chapter_num"))));
        homeEndpoint.accept("top/cooperation/", p -> homeList.apply(id -> "0".equals(homeInfo.getOrDefault(id, noHomeInfo)[3]), byReads));
        homeEndpoint.accept("top/popular/vip/", p -> homeList.apply(vip, byReads));
        homeEndpoint.accept("top/popular/finish/vip/", p -> homeList.apply(vip, byReads));
        homeEndpoint.accept("top/latest/vip/", p -> homeList.apply(vip, c -> Long.parseLong((String) c.get("start_time"))));
        // the weekly schedule: week_num 0 (Sunday) .. 6; today is this machine's weekday
        homeEndpoint.accept("daily/week/", p -> homeList.apply(id -> homeInfo.getOrDefault(id, noHomeInfo)[2].equals(p.get("week_num")), byReads));
        homeEndpoint.accept("daily/today/", p -> homeList.apply(id -> homeInfo.getOrDefault(id, noHomeInfo)[2].equals(String.valueOf(
                java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) - 1)), byReads));
        // search: title or author containing the keyword; a search that finds something is recorded
        // by the app (search/keyword/add), and the hot list puts the comics searched most first
        final java.util.function.BiPredicate<String, String> matches = (id, keyword) -> keyword != null && !keyword.isEmpty()
                && (((String) comics.get(id).get("title")).toLowerCase().contains(keyword.toLowerCase())
                || ((String) comics.get(id).get("author_title")).toLowerCase().contains(keyword.toLowerCase()));
        endpoints.put("search/keyword/", p -> {
            Map<String, Object> page = (Map<String, Object>) ((Map<String, Object>) homePage.apply(
                    homeList.apply(id -> matches.test(id, p.get("keyword")), byReads), p)).get("data");
            page.put("latest", new ArrayList<>());
            return ok(page);
        });
        endpoints.put("search/keyword/add/", p -> p.get("keyword") == null || p.get("keyword").trim().isEmpty()
                ? error("400", "empty keyword") : record("search/keyword/add", p));
        homeEndpoint.accept("recom/search/app/", p -> homeList.apply(anyComic, c -> {
            long searched = 0;
            for (Map<String, String> record : records) {
                if ("search/keyword/add".equals(record.get("endpoint")) && matches.test((String) c.get("comic_id"), record.get("keyword"))) {
                    searched++;
                }
            }
            return searched * 1000000 + byReads.applyAsLong(c);
        }));
        // guess-you-like: groups of one comic (style 1) and of three (style 2), page_size groups;
        // action 2 ("change a batch") moves on to the next comics
        final int[] personalOffset = {0};
        endpoints.put("recommend/personal/", p -> {
            if ("2".equals(p.get("action"))) {
                personalOffset[0]++;
            }
            List<Map<String, Object>> list = homeList.apply(anyComic, byReads);
            List<Map<String, Object>> groups = new ArrayList<>();
            int size = Integer.parseInt(p.getOrDefault("page_size", "4"));
            for (int g = 0; g < size; g++) {
                Map<String, Object> group = new LinkedHashMap<>();
                List<Map<String, Object>> members = new ArrayList<>();
                int count = g % 2 == 0 ? 1 : 3;
                for (int i = 0; i < count; i++) {
                    members.add(list.get((personalOffset[0] + g + i) % list.size()));
                }
                group.put("list", members);
                group.put("style", count == 1 ? 1 : 2);
                groups.add(group);
            }
            Map<String, Object> reply = ok(groups);
            reply.put("jsonid", "home-personal");
            return reply;
        });

        // category browsing
        {
            // Category filter (search/filter/): each comic's theme, finish state (1 ongoing, 2
            // finished), price class (1 free, 2 paid, 3 VIP), heat and update time. "order" 1 lists
            // the hottest first, 2 the newest; a filter of "0" leaves that property open. No comic
            // is of the paid class, so that category has none.
            final Map<String, String[]> catalog = new LinkedHashMap<>(); // id -> {theme, finish, price, heat, update}
            catalog.put("1001", new String[]{"1", "1", "3", "900", "1500300000"});
            catalog.put("1002", new String[]{"2", "2", "1", "500", "1500100000"});
            catalog.put("1003", new String[]{"1", "1", "1", "700", "1500500000"});
            // the themes' names (config/theme/), for the theme ids here and in the home data
            final String[][] themes = {{"1", "热血"}, {"2", "恋爱"}, {"3", "搞笑"}};
            endpoints.put("config/theme/", p -> {
                List<Object> list = new ArrayList<>();
                for (String[] theme : themes) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("id", theme[0]);
                    item.put("title", theme[1]);
                    list.add(item);
                }
                return ok(list);
            });
            endpoints.put("search/filter/", p -> {
                List<String> ids = new ArrayList<>();
                for (Map.Entry<String, String[]> entry : catalog.entrySet()) {
                    String[] c = entry.getValue();
                    boolean match = ("0".equals(p.getOrDefault("theme_id", "0")) || c[0].equals(p.get("theme_id")))
                            && ("0".equals(p.getOrDefault("finish", "0")) || c[1].equals(p.get("finish")))
                            && (!"1".equals(p.get("is_free")) || "1".equals(c[2]))
                            && (!"1".equals(p.get("is_fee")) || "2".equals(c[2]))
                            && (!"1".equals(p.get("is_vip")) || "3".equals(c[2]));
                    if (match) {
                        ids.add(entry.getKey());
                    }
                }
                final int key = "2".equals(p.get("order")) ? 4 : 3;
                ids.sort((a, b) -> Long.compare(Long.parseLong(catalog.get(b)[key]), Long.parseLong(catalog.get(a)[key])));
                int size = Integer.parseInt(p.getOrDefault("page_size", "20"));
                int from = Math.min(ids.size(), (Integer.parseInt(p.getOrDefault("page_num", "1")) - 1) * size);
                List<Object> list = new ArrayList<>();
                for (String id : ids.subList(from, Math.min(ids.size(), from + size))) {
                    Map<String, Object> comic = new LinkedHashMap<>(comics.get(id));
                    comic.put("cover", imageBase + "image/cover/" + id + ".png");
                    comic.put("theme_id", catalog.get(id)[0]);
                    comic.put("finish", catalog.get(id)[1]);
                    list.add(comic);
                }
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("list", list);
                page.put("count", ids.size());
                return ok(page);
            });
        }

        // settings, about, help, browser, feedback, update
        {
            // Update check (version/info/): the latest build is inside version 155, downloaded from
            // download/mkz.apk/ (a placeholder file, not an installable package). Feedback: each
            // user's list (uid -> entries, newest first; guests' under ""), user 3001 has one
            // answered entry; a signed-in post needs a valid sign, a guest post none.
            final Map<String, List<Map<String, Object>>> feedback = new LinkedHashMap<>();
            final int[] feedbackIds = {1};
            final java.util.function.BiFunction<String, Map<String, String>, Map<String, Object>> addFeedback = (uid, p) -> {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("id", String.valueOf(feedbackIds[0]++));
                entry.put("uid", uid);
                entry.put("type", p.get("type"));
                entry.put("content", p.get("content"));
                entry.put("reply_content", p.getOrDefault("reply_content", ""));
                entry.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
                feedback.computeIfAbsent(uid, k -> new ArrayList<>()).add(0, entry);
                return entry;
            };
            Map<String, String> first = new LinkedHashMap<>();
            first.put("type", "4");
            first.put("content", "Pages load slowly at night");
            first.put("reply_content", "Thanks, we have sped up the image servers");
            addFeedback.apply("3001", first);
            endpoints.put("version/info/", p -> {
                Map<String, Object> latest = new LinkedHashMap<>();
                latest.put("inside_version", "155");
                latest.put("version", "2.3.6");
                latest.put("download_link", imageBase + "download/mkz.apk");
                latest.put("description", "Faster page loading；Comment faces;Bug fixes");
                Map<String, Object> data = new LinkedHashMap<>();
                boolean latestHere = Integer.parseInt(p.getOrDefault("inside_version", "0")) >= 155;
                data.put("is_latest", latestHere ? "1" : "0");
                data.put("is_update", "0");
                data.put("latest_data", latest);
                return ok(data);
            });
            endpoints.put("download/mkz.apk/", p -> "placeholder update package");
            java.util.function.Function<Map<String, String>, Object> post = p -> {
                String content = p.get("content");
                if (content == null || content.trim().isEmpty()) {
                    return error("400", "empty feedback");
                }
                Map<String, Object> entry = addFeedback.apply(p.getOrDefault("uid", ""), p);
                Map<String, Object> reply = ok(java.util.Collections.singletonMap("id", entry.get("id")));
                reply.put("message", "Thanks for your feedback");
                return reply;
            };
            endpoints.put("feedback/add/", p -> signedIn(p) ? post.apply(p) : error("401", "please log in"));
            endpoints.put("feedback/guest_add/", p -> {
                Map<String, String> guest = new LinkedHashMap<>(p);
                guest.remove("uid");
                return post.apply(guest);
            });
            endpoints.put("user/feedback/", p -> {
                if (!signedIn(p)) {
                    return error("401", "please log in");
                }
                List<Map<String, Object>> all = feedback.getOrDefault(p.get("uid"), new ArrayList<>());
                int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
                int from = Math.min(all.size(), (Integer.parseInt(p.getOrDefault("page_num", "1")) - 1) * size);
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
                page.put("count", all.size());
                return ok(page);
            });
        }

        // comic detail
        // Detail data: each user's monthly tickets (3001: 5, 3002: 1), the score each user gave
        // each comic (uid/comic -> {score 20..100, time}: one score a week, then it may change),
        // what each user gave each comic (comic -> uid -> {tickets voted, gold given}: a fan's
        // activity is 10 a ticket plus 1 a gold) and the gifts on offer. funds (uid -> {gold,
        // vip 0/1}) is filled by the reader's data below; a gift takes its gold from there.
        final Map<String, long[]> funds = new LinkedHashMap<>();
        final Map<String, Long> monthTickets = new LinkedHashMap<>();
        monthTickets.put("3001", 5L);
        monthTickets.put("3002", 1L);
        final Map<String, long[]> scores = new LinkedHashMap<>();
        final Map<String, Map<String, long[]>> support = new LinkedHashMap<>();
        support.computeIfAbsent("1001", k -> new LinkedHashMap<>()).put("3002", new long[]{2, 0});
        support.get("1001").put("3003", new long[]{0, 10});
        final List<Map<String, Object>> gifts = new ArrayList<>();
        String[][] giftRows = {{"9", "Cat Food", "1"}, {"10", "Pumpkin", "10"}, {"11", "Cat Toy", "50"}};
        for (String[] row : giftRows) {
            Map<String, Object> gift = new LinkedHashMap<>();
            gift.put("id", row[0]);
            gift.put("title", row[1]);
            gift.put("price", row[2]);
            gifts.add(gift);
        }
        endpoints.put("comic/info/count/", p -> {
            String comicId = p.get("comic_id");
            Map<String, Object> comic = comics.getOrDefault(comicId, withdrawn.get(comicId));
            if (comic == null) {
                return error("404", "comic not found");
            }
            long scoreSum = 0, scoreCount = 0, votes = 0, gold = 0, reads = 0, collected = 0;
            for (Map.Entry<String, long[]> score : scores.entrySet()) {
                if (score.getKey().endsWith("/" + comicId)) {
                    scoreSum += score.getValue()[0];
                    scoreCount++;
                }
            }
            for (long[] given : support.getOrDefault(comicId, new LinkedHashMap<>()).values()) {
                votes += given[0];
                gold += given[1];
            }
            for (Map<String, String> record : records) {
                if ("chapter/read/add".equals(record.get("endpoint")) && comicId.equals(record.get("comic_id"))) {
                    reads++;
                }
            }
            for (Set<String> mine : favourites.values()) {
                collected += mine.contains(comicId) ? 1 : 0;
            }
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("score", String.valueOf(scoreCount == 0 ? 0 : scoreSum / scoreCount));
            count.put("score_count", String.valueOf(scoreCount));
            count.put("vote", String.valueOf(votes));
            count.put("play", String.valueOf(gold));
            count.put("read_count", String.valueOf(reads));
            count.put("comment_count", String.valueOf(comments.getOrDefault(comicId, new ArrayList<>()).size()));
            count.put("collection_count", String.valueOf(collected));
            count.put("change_time", String.valueOf(comic.get("start_time")));
            return ok(count);
        });
        endpoints.put("author/info/", p -> {
            for (Map<String, Object> comic : comics.values()) {
                if (comic.get("author_id").equals(p.get("author_id"))) {
                    Map<String, Object> author = new LinkedHashMap<>();
                    author.put("title", comic.get("author_title"));
                    author.put("avatar", imageBase + "image/avatar/" + p.get("author_id") + ".png");
                    author.put("identify", "2001".equals(p.get("author_id")) ? "1" : "0");
                    return ok(author);
                }
            }
            return error("404", "author not found");
        });
        endpoints.put("activity/top/", p -> {
            List<Map.Entry<String, long[]>> ranked = new ArrayList<>(
                    support.getOrDefault(p.get("comic_id"), new LinkedHashMap<>()).entrySet());
            ranked.sort((a, b) -> Long.compare(b.getValue()[0] * 10 + b.getValue()[1], a.getValue()[0] * 10 + a.getValue()[1]));
            int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
            int from = (Integer.parseInt(p.getOrDefault("page_num", "1")) - 1) * size;
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, long[]> fan : ranked.subList(Math.min(from, ranked.size()), Math.min(from + size, ranked.size()))) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("uid", fan.getKey());
                item.put("username", "User " + fan.getKey());
                item.put("avatar", imageBase + "image/avatar/" + fan.getKey() + ".png");
                item.put("active", String.valueOf(fan.getValue()[0] * 10 + fan.getValue()[1]));
                item.put("is_follow", "0");
                list.add(item);
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("list", list);
            long[] mine = signedIn(p) ? support.getOrDefault(p.get("comic_id"), new LinkedHashMap<>()).get(p.get("uid")) : null;
            page.put("my_active", String.valueOf(mine == null ? 0 : mine[0] * 10 + mine[1]));
            return ok(page);
        });
        endpoints.put("vote/add/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (!comics.containsKey(p.get("comic_id"))) {
                return error("404", "comic not found");
            }
            long amount = Long.parseLong(p.getOrDefault("amount", "0"));
            long own = monthTickets.getOrDefault(p.get("uid"), 0L);
            if (amount <= 0 || own < amount) {
                return error("302", "not enough monthly tickets");
            }
            monthTickets.put(p.get("uid"), own - amount);
            support.computeIfAbsent(p.get("comic_id"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(p.get("uid"), k -> new long[2])[0] += amount;
            Map<String, Object> reply = ok(null);
            reply.put("message", "voted " + amount);
            return reply;
        });
        endpoints.put("score/add/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (!comics.containsKey(p.get("comic_id"))) {
                return error("404", "comic not found");
            }
            long value = Long.parseLong(p.getOrDefault("value", "0"));
            if (value < 20 || value > 100) {
                return error("400", "score out of range");
            }
            long now = System.currentTimeMillis() / 1000;
            long[] last = scores.get(p.get("uid") + "/" + p.get("comic_id"));
            if (last != null && now < last[1] + 604800) {
                return error("303", "one score a week");
            }
            scores.put(p.get("uid") + "/" + p.get("comic_id"), new long[]{value, now});
            Map<String, Object> reply = ok(null);
            reply.put("message", "scored " + value);
            return reply;
        });
        endpoints.put("gift/", p -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> gift : gifts) {
                Map<String, Object> item = new LinkedHashMap<>(gift);
                item.put("cover", imageBase + "image/gift/" + gift.get("id") + ".png");
                list.add(item);
            }
            return ok(list);
        });
        endpoints.put("gift/play/add/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (!comics.containsKey(p.get("comic_id"))) {
                return error("404", "comic not found");
            }
            for (Map<String, Object> gift : gifts) {
                if (gift.get("id").equals(p.get("gift_id"))) {
                    long cost = Long.parseLong((String) gift.get("price")) * Long.parseLong(p.getOrDefault("gift_num", "1"));
                    long[] fund = funds.computeIfAbsent(p.get("uid"), k -> new long[]{0, 0});
                    if (cost <= 0 || fund[0] < cost) {
                        return error("302", "not enough gold");
                    }
                    fund[0] -= cost;
                    support.computeIfAbsent(p.get("comic_id"), k -> new LinkedHashMap<>())
                            .computeIfAbsent(p.get("uid"), k -> new long[2])[1] += cost;
                    return ok(null);
                }
            }
            return error("404", "gift not found");
        });
        endpoints.put("share/add/", p -> signedIn(p) ? record("share/add", p) : error("401", "please log in"));

        // comments
        {
            // Comments: per comic, newest first (comic -> comments), the replies of each comment
            // (comment id -> replies, oldest first), the likes (uid -> comment ids, uid -> reply
            // ids) and the site's faces, written in a comment as [face_<id>]. Comic 1001 starts
            // with two comments by user 3002, the first with one reply and a face.
            final Map<String, List<Map<String, Object>>> replies = new LinkedHashMap<>();
            final Map<String, Set<String>> commentLikes = new LinkedHashMap<>();
            final Map<String, Set<String>> replyLikes = new LinkedHashMap<>();
            final int[] commentIds = {5001};
            final java.util.function.BiFunction<String, String, Map<String, Object>> newPost = (uid, content) -> {
                Map<String, Object> post = new LinkedHashMap<>();
                post.put("uid", uid);
                post.put("username", "Reader " + uid);
                post.put("avatar", imageBase + "image/avatar/" + uid + ".png");
                post.put("is_vip", "0");
                post.put("content", content);
                post.put("like_count", "0");
                post.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
                return post;
            };
            final java.util.function.Function<String, Map<String, Object>> findComment = id -> {
                for (List<Map<String, Object>> list : comments.values()) {
                    for (Map<String, Object> comment : list) {
                        if (comment.get("comment_id").equals(id)) {
                            return comment;
                        }
                    }
                }
                return null;
            };
            final java.util.function.BiFunction<Map<String, String>, List<Map<String, Object>>, Object> pageOf = (p, all) -> {
                int size = Integer.parseInt(p.getOrDefault("page_size", "20"));
                int from = Math.min(all.size(), (Integer.parseInt(p.getOrDefault("page_num", "1")) - 1) * size);
                Map<String, Object> page = new LinkedHashMap<>();
                page.put("list", new ArrayList<>(all.subList(from, Math.min(all.size(), from + size))));
                page.put("count", all.size());
                return ok(page);
            };
            java.util.function.Function<Map<String, String>, Map<String, Object>> postComment = p -> {
                Map<String, Object> comment = newPost.apply(p.get("uid"), p.get("content"));
                comment.put("comment_id", String.valueOf(commentIds[0]++));
                comment.put("reply_count", "0");
                comments.computeIfAbsent(p.get("comic_id"), k -> new ArrayList<>()).add(0, comment);
                return comment;
            };
            java.util.function.BiFunction<String, Map<String, String>, Object> postReply = (commentId, p) -> {
                Map<String, Object> reply = newPost.apply(p.get("uid"), p.get("content"));
                reply.put("comment_id", commentId);
                reply.put("reply_id", String.valueOf(commentIds[0]++));
                replies.computeIfAbsent(commentId, k -> new ArrayList<>()).add(reply);
                Map<String, Object> comment = findComment.apply(commentId);
                comment.put("reply_count", String.valueOf(replies.get(commentId).size()));
                return reply;
            };
            Map<String, String> seed = new LinkedHashMap<>();
            seed.put("uid", "3002");
            seed.put("comic_id", "1001");
            seed.put("content", "Second chapter was even better");
            postComment.apply(seed);
            seed.put("content", "Love the courier [face_1]");
            Map<String, Object> firstComment = postComment.apply(seed);
            seed.put("content", "Agreed!");
            postReply.apply((String) firstComment.get("comment_id"), seed);
            final java.util.function.Function<Map<String, String>, String> check = p -> {
                if (!signedIn(p)) {
                    return "please log in";
                }
                String content = p.get("content");
                return content != null && content.trim().isEmpty() ? "empty comment" : null;
            };
            endpoints.put("comment/", p -> pageOf.apply(p, comments.getOrDefault(p.get("comic_id"), new ArrayList<>())));
            endpoints.put("comment/reply/", p -> pageOf.apply(p, replies.getOrDefault(p.get("comment_id"), new ArrayList<>())));
            endpoints.put("comment/add/", p -> {
                String refused = check.apply(p);
                if (refused != null) {
                    return error(signedIn(p) ? "400" : "401", refused);
                }
                Map<String, Object> reply = ok(postComment.apply(p));
                reply.put("message", "Comment posted");
                return reply;
            });
            endpoints.put("comment/reply/add/", p -> {
                String refused = check.apply(p);
                if (refused != null) {
                    return error(signedIn(p) ? "400" : "401", refused);
                }
                if (findComment.apply(p.get("comment_id")) == null) {
                    return error("404", "comment not found");
                }
                Map<String, Object> reply = ok(postReply.apply(p.get("comment_id"), p));
                reply.put("message", "Reply posted");
                return reply;
            });
            // like/unlike: 199 when the comment is liked already; the like count follows
            java.util.function.BiFunction<Map<String, Object>, Integer, Void> count = (post, delta) -> {
                post.put("like_count", String.valueOf(Integer.parseInt((String) post.get("like_count")) + delta));
                return null;
            };
            java.util.function.Function<Map<String, String>, Map<String, Object>> findReply = p -> {
                for (Map<String, Object> reply : replies.getOrDefault(p.get("comment_id"), new ArrayList<>())) {
                    if (reply.get("reply_id").equals(p.get("reply_id"))) {
                        return reply;
                    }
                }
                return null;
            };
            for (final boolean isReply : new boolean[]{false, true}) {
                final String prefix = isReply ? "comment/reply/like/" : "comment/like/";
                final Map<String, Set<String>> likes = isReply ? replyLikes : commentLikes;
                endpoints.put(prefix, p -> {
                    if (!signedIn(p)) {
                        return error("401", "please log in");
                    }
                    List<Object> list = new ArrayList<>();
                    for (String id : likes.getOrDefault(p.get("uid"), new LinkedHashSet<>())) {
                        String[] ids = id.split("/");
                        if (ids[0].equals(p.get("comic_id"))) {
                            Map<String, Object> like = new LinkedHashMap<>();
                            like.put("comment_id", ids[1]);
                            if (isReply) {
                                like.put("reply_id", ids[2]);
                            }
                            list.add(like);
                        }
                    }
                    return ok(list);
                });
                for (final boolean add : new boolean[]{true, false}) {
                    endpoints.put(prefix + (add ? "add/" : "cancel/"), p -> {
                        if (!signedIn(p)) {
                            return error("401", "please log in");
                        }
                        Map<String, Object> post = isReply ? findReply.apply(p) : findComment.apply(p.get("comment_id"));
                        if (post == null) {
                            return error("404", "comment not found");
                        }
                        String id = p.get("comic_id") + "/" + p.get("comment_id") + (isReply ? "/" + p.get("reply_id") : "");
                        Set<String> mine = likes.computeIfAbsent(p.get("uid"), k -> new LinkedHashSet<>());
                        if (add && !mine.add(id)) {
                            return error("199", "liked already");
                        }
                        if (!add && !mine.remove(id)) {
                            return error("404", "not liked");
                        }
                        count.apply(post, add ? 1 : -1);
                        return ok(null);
                    });
                }
            }
            endpoints.put("config/face/", p -> {
                List<Object> faces = new ArrayList<>();
                String[] titles = {"smile", "cry", "wow"};
                for (int i = 0; i < titles.length; i++) {
                    Map<String, Object> face = new LinkedHashMap<>();
                    face.put("id", String.valueOf(i + 1));
                    face.put("title", titles[i]);
                    face.put("image", imageBase + "image/face/" + (i + 1) + ".png");
                    faces.add(face);
                }
                return ok(java.util.Collections.singletonMap("list", faces));
            });
        }

        // the reader
        // Reader data: each user's gold and VIP flag in funds (3001: 100 gold; 3002: VIP, 10 gold;
        // 3003: 10 gold), bought chapters, read tickets, auto-buy flags and page comments (talk). Comic 1009 is withdrawn: off the shelf (in no
        // list; comic/info answers it with status "0") but its chapters are still served, and chapter/info reports status "0".
        addComic("1009", "Paper Lanterns", "Su Qing", "2009", 2, 0);
        withdrawn.put("1009", comics.remove("1009"));
        withdrawn.get("1009").put("status", "0");
        funds.put("3001", new long[]{100, 0});
        funds.put("3002", new long[]{10, 1});
        users.put("3003", new String[]{"sign-3003", "13800000003", "secret3"});
        funds.put("3003", new long[]{10, 0});
        final Map<String, Set<String>> bought = new LinkedHashMap<>(); // uid + "/" + comic -> chapter ids
        final Map<String, List<String>> readerTickets = new LinkedHashMap<>(); // uid -> coupon ids
        readerTickets.put("3001", new ArrayList<>(java.util.Arrays.asList("5001")));
        final Map<String, String> autoBuy = new LinkedHashMap<>(); // uid + "/" + comic -> "1" / "0"
        final Map<String, List<Map<String, Object>>> readerTalks = new LinkedHashMap<>(); // comic/chapter/page -> talks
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
            for (String id : readerTickets.getOrDefault(p.get("uid"), new ArrayList<>())) {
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
            List<String> own = readerTickets.getOrDefault(p.get("uid"), new ArrayList<>());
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
            info.put("ticket", monthTickets.getOrDefault(p.get("uid"), 0L));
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
            long[] score = scores.get(p.get("uid") + "/" + p.get("comic_id"));
            info.put("score_value", score == null ? "0" : String.valueOf(score[0]));
            info.put("score_time", score == null ? "0" : String.valueOf(score[1]));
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
                count.put("talk_count", String.valueOf(readerTalks.getOrDefault(
                        p.get("comic_id") + "/" + p.get("chapter_id") + "/" + pageId, new ArrayList<>()).size()));
                list.add(count);
            }
            return ok(list);
        });
        endpoints.put("talk/", p -> {
            List<Map<String, Object>> list = readerTalks.getOrDefault(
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
            readerTalks.computeIfAbsent(p.get("comic_id") + "/" + p.get("chapter_id") + "/" + p.get("page_id"),
                    k -> new ArrayList<>()).add(talk);
            return ok(null);
        });

        // bookshelf and offline cache
        // the comics a user bought chapters of (bought, autoBuy: the reader's data above) and each
        // user's reading history (uid -> comic id -> last entry sent)
        Map<String, Map<String, Map<String, Object>>> history = new LinkedHashMap<>();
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
        endpoints.put("user/comic/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> comic : chapters.entrySet()) {
                int count = 0;
                for (Map<String, Object> chapter : comic.getValue()) {
                    if (bought.getOrDefault(p.get("uid") + "/" + comic.getKey(), new LinkedHashSet<>()).contains(chapter.get("chapter_id"))) {
                        count++;
                    }
                }
                if (count > 0 && comics.containsKey(comic.getKey())) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("comic_id", comic.getKey());
                    item.put("title", comics.get(comic.getKey()).get("title"));
                    item.put("cover", imageBase + "image/cover/" + comic.getKey() + ".png");
                    item.put("chapter_title", comic.getValue().get(comic.getValue().size() - 1).get("title"));
                    item.put("buy_chapter_count", count);
                    item.put("auto_status", autoBuy.getOrDefault(p.get("uid") + "/" + comic.getKey(), "0"));
                    list.add(item);
                }
            }
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("list", list);
            page.put("count", list.size());
            return ok(page);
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

        // login and user centre
        // Accounts: each user's profile and bindings, SMS codes (each one "sent" is logged in records
        // as endpoint "sms", the way a test reads it), third-party sign-ins by openid, and the areas.
        final Map<String, Map<String, String>> accounts = new LinkedHashMap<>(); // uid -> account fields and profile edits
        final java.util.function.Function<String, Map<String, String>> profileOf = uid -> accounts.computeIfAbsent(uid, k -> {
            Map<String, String> profile = new LinkedHashMap<>();
            profile.put("username_x", "1");
            profile.put("password_x", "0");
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
            for (String key : new String[]{"username", "avatar", "birthday", "sex"}) {
                info.put(key, profile.get(key));
            }
            info.put("mobile", users.get(uid)[1]);
            return ok(info);
        };
        final java.util.function.BiFunction<String, String, String> newUser = (mobile, password) -> {
            String uid = String.valueOf(3100 + users.size());
            users.put(uid, new String[]{"sign-" + uid, mobile == null ? "" : mobile, password == null ? "" : password});
            profileOf.apply(uid).put("password_x", password == null ? "1" : "0");
            // a new account gets a made-up username, which it may change once
            profileOf.apply(uid).put("username", "mk_" + uid);
            profileOf.apply(uid).put("nickname", "mk_" + uid);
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
                if (uid == null && p.get("account") != null && p.get("account").equals(profileOf.apply(other).get("username"))) {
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
            // do_type 1 checks the mobile bound now, 2 binds a new one
            if ("1".equals(p.get("do_type"))) {
                return p.get("mobile").equals(users.get(p.get("uid"))[1])
                        ? ok(null) : error("107", "not the bound mobile");
            }
            String owner = uidOfMobile.apply(p.get("mobile"));
            if (owner != null && !owner.equals(p.get("uid"))) {
                return error("102", "this mobile belongs to another account");
            }
            users.get(p.get("uid"))[1] = p.get("mobile");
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
                for (Map<String, String> other : accounts.values()) {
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
        // what user/info/ (the profile) adds from here: the account flags and the profile as edited
        final java.util.function.Function<String, Map<String, Object>> accountProfile = uid -> {
            Map<String, Object> info = new LinkedHashMap<>(profileOf.apply(uid));
            info.keySet().removeIf(key -> key.endsWith("_bind_status") || key.endsWith("_nickname"));
            return info;
        };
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

        // user home, follows, messages, push
        // Profiles, follows, timelines and message inboxes. Relation counts are worked out from the
        // follow map; following a user puts a "301" message into that user's inbox. Authors (the
        // comics' author ids) have a page too: person/info/ answers for them with is_author "1".
        final Map<String, Map<String, Object>> profiles = new LinkedHashMap<>();
        final Map<String, Set<String>> follows = new LinkedHashMap<>(); // uid -> uids followed
        final Map<String, List<Map<String, Object>>> timelines = new LinkedHashMap<>();
        final Map<String, List<Map<String, Object>>> inbox = new LinkedHashMap<>();
        final long[] nextMessageId = {9001};
        final java.util.function.BiConsumer<String, Object[]> addProfile = (uid, v) -> {
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("uid", uid);
            profile.put("username", v[0]);
            profile.put("sex", v[1]);
            profile.put("birthday", v[2]);
            profile.put("cityname", v[3]);
            profile.put("city_name", v[3]);
            profile.put("is_vip", v[4]);
            profile.put("is_author", "0");
            profile.put("identify", "0");
            profiles.put(uid, profile);
        };
        addProfile.accept("3001", new Object[]{"Reader One", "1", "946684800", "北京", "0"});
        addProfile.accept("3002", new Object[]{"Reader Two", "2", "0", "上海", "1"});
        addProfile.accept("3003", new Object[]{"Reader Three", "0", "0", "", "0"});
        follows.put("3001", new LinkedHashSet<>(java.util.Arrays.asList("3002")));
        follows.put("3002", new LinkedHashSet<>(java.util.Arrays.asList("3001", "3003")));
        follows.put("3003", new LinkedHashSet<>(java.util.Arrays.asList("3002")));
        favourites.computeIfAbsent("3002", k -> new LinkedHashSet<>()).addAll(java.util.Arrays.asList("1001", "1003"));
        final java.util.function.Function<Object[], Map<String, Object>> event = v -> {
            Map<String, Object> extend = new LinkedHashMap<>();
            Map<String, Object> comic = comics.get(v[2]);
            extend.put("type", v[1]);
            extend.put("comic_id", v[2]);
            extend.put("comic_title", comic.get("title"));
            extend.put("comic_cover", imageBase + "image/cover/" + v[2] + ".png");
            extend.put("feature", comic.get("feature"));
            extend.put("read_count", "1200");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("dynamic_id", "d" + v[2] + v[1]);
            item.put("type", v[0]);
            item.put("create_time", "1500000000");
            item.put("extend", extend);
            item.put("content", v[3]);
            return item;
        };
        timelines.put("3002", new ArrayList<>(java.util.Arrays.asList(
                event.apply(new Object[]{"1", "2", "1001", " x1"}),
                event.apply(new Object[]{"1", "3", "1003", " 2"}))));
        final java.util.function.BiFunction<String, Object[], Map<String, Object>> message = (type, content) -> {
            Map<String, Object> item = new LinkedHashMap<>();
            Map<String, String> extra = new LinkedHashMap<>();
            for (int i = 0; i + 1 < content.length; i += 2) {
                extra.put((String) content[i], (String) content[i + 1]);
            }
            item.put("id", String.valueOf(nextMessageId[0]++));
            item.put("type", type);
            item.put("status", "0");
            item.put("update_time", "1500000000");
            item.put("content", extra);
            item.put("read_time", "0");
            return item;
        };
        inbox.put("3001", new ArrayList<>(java.util.Arrays.asList(
                message.apply("301", new Object[]{"uid", "3002", "user_name", "Reader Two", "avatar", ""}),
                message.apply("901", new Object[]{"comic_id", "1001", "comic_feature", "Star Courier has a new chapter"}),
                message.apply("109", new Object[]{"comic_id", "1002", "uid", "3003", "user_name", "Reader Three",
                        "comic_title", "Tea House Ghosts", "reply_content", "Agreed!", "comment_content", "Best ghost story"}))));
        final java.util.function.Function<String, Map<String, Object>> relation = uid -> {
            int fans = 0;
            for (Set<String> followed : follows.values()) {
                fans += followed.contains(uid) ? 1 : 0;
            }
            Map<String, Object> counts = new LinkedHashMap<>();
            counts.put("fans_count", String.valueOf(fans));
            counts.put("attentions_count", String.valueOf(follows.getOrDefault(uid, new LinkedHashSet<>()).size()));
            return counts;
        };
        // an author id (from the comics) stands for a person whose page shows the author label
        final java.util.function.Function<String, Map<String, Object>> person = uid -> {
            if (profiles.containsKey(uid)) {
                Map<String, Object> profile = new LinkedHashMap<>(profiles.get(uid));
                profile.put("avatar", imageBase + "image/avatar/" + uid + ".png");
                return profile;
            }
            for (Map<String, Object> comic : comics.values()) {
                if (comic.get("author_id").equals(uid)) {
                    Map<String, Object> author = new LinkedHashMap<>();
                    author.put("uid", uid);
                    author.put("username", comic.get("author_title"));
                    author.put("avatar", imageBase + "image/avatar/" + uid + ".png");
                    author.put("is_author", "1");
                    author.put("identify", "2001".equals(uid) ? "1" : "0");
                    return author;
                }
            }
            return null;
        };
        final java.util.function.BiFunction<Map<String, String>, List<?>, Map<String, Object>> page = (p, all) -> {
            int size = Integer.parseInt(p.getOrDefault("page_size", "10"));
            int from = (Integer.parseInt(p.getOrDefault("page_num", "1")) - 1) * size;
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("count", all.size());
            result.put("list", new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
            return result;
        };
        // a list of users as rows; is_follow tells whether viewer (null: nobody) follows each. Fans
        // lists leave it "0": the app marks them from its own follow list
        final java.util.function.BiFunction<java.util.Collection<String>, String, List<Object>> rows = (uids, viewer) -> {
            List<Object> list = new ArrayList<>();
            for (String uid : uids) {
                Map<String, Object> row = person.apply(uid);
                if (row != null) {
                    row.putAll(relation.apply(uid));
                    row.put("is_follow", viewer != null && follows.getOrDefault(viewer, new LinkedHashSet<>()).contains(uid) ? "1" : "0");
                    list.add(row);
                }
            }
            return list;
        };
        final java.util.function.Function<String, List<String>> fansOf = uid -> {
            List<String> fans = new ArrayList<>();
            for (Map.Entry<String, Set<String>> entry : follows.entrySet()) {
                if (entry.getValue().contains(uid)) {
                    fans.add(entry.getKey());
                }
            }
            return fans;
        };
        // user/info/ is asked by three hosts: the member host (profile), the moment host (relation
        // counts) and the comic host (with comic_id, the reader's per-comic answer registered above)
        final StubServer.Endpoint userInfoBefore = endpoints.get("user/info/");
        endpoints.put("user/info/", p -> {
            if (p.containsKey("comic_id") && userInfoBefore != null) {
                return userInfoBefore.handle(p);
            }
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Object> info = profiles.containsKey(p.get("uid")) ? person.apply(p.get("uid")) : new LinkedHashMap<>();
            info.putAll(accountProfile.apply(p.get("uid")));
            info.put("mobile", users.get(p.get("uid"))[1]);
            info.putAll(relation.apply(p.get("uid")));
            return ok(info);
        });
        // person/info/ is asked by the member host (profile) and the moment host (relation counts)
        endpoints.put("person/info/", p -> {
            Map<String, Object> info = person.apply(p.get("nid"));
            if (info == null) {
                return error("404", "user not found");
            }
            info.putAll(relation.apply(p.get("nid")));
            return ok(info);
        });
        endpoints.put("user/follow/", p -> signedIn(p)
                ? ok(page.apply(p, rows.apply(follows.getOrDefault(p.get("uid"), new LinkedHashSet<>()), p.get("uid"))))
                : error("401", "please log in"));
        endpoints.put("user/fans/", p -> signedIn(p)
                ? ok(page.apply(p, rows.apply(fansOf.apply(p.get("uid")), null)))
                : error("401", "please log in"));
        endpoints.put("person/follow/", p -> person.apply(p.get("nid")) == null ? error("404", "user not found")
                : ok(page.apply(p, rows.apply(follows.getOrDefault(p.get("nid"), new LinkedHashSet<>()), null))));
        endpoints.put("person/fans/", p -> person.apply(p.get("nid")) == null ? error("404", "user not found")
                : ok(page.apply(p, rows.apply(fansOf.apply(p.get("nid")), null))));
        endpoints.put("follow/add/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            String other = p.get("nid");
            if (person.apply(other) == null) {
                return error("404", "user not found");
            }
            if (other.equals(p.get("uid"))) {
                return error("400", "cannot follow yourself");
            }
            if (!follows.computeIfAbsent(p.get("uid"), k -> new LinkedHashSet<>()).add(other)) {
                return error("201", "already followed");
            }
            Map<String, Object> me = profiles.get(p.get("uid"));
            inbox.computeIfAbsent(other, k -> new ArrayList<>()).add(0, message.apply("301", new Object[]{
                    "uid", p.get("uid"), "user_name", me == null ? "" : me.get("username"), "avatar", ""}));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("is_follow", "1");
            return ok(result);
        });
        endpoints.put("follow/cancel/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (!follows.getOrDefault(p.get("uid"), new LinkedHashSet<>()).remove(p.get("nid"))) {
                return error("201", "not followed");
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("is_follow", "0");
            return ok(result);
        });
        endpoints.put("person/collection/", p -> {
            List<Object> list = new ArrayList<>();
            for (String id : favourites.getOrDefault(p.get("nid"), new LinkedHashSet<>())) {
                Map<String, Object> comic = new LinkedHashMap<>(comics.get(id));
                comic.put("cover", imageBase + "image/cover/" + id + ".png");
                list.add(comic);
            }
            return ok(page.apply(p, list));
        });
        endpoints.put("user/timeline/", p -> signedIn(p)
                ? ok(page.apply(p, timelines.getOrDefault(p.get("uid"), new ArrayList<>())))
                : error("401", "please log in"));
        endpoints.put("person/timeline/", p -> ok(page.apply(p, timelines.getOrDefault(p.get("nid"), new ArrayList<>()))));
        endpoints.put("search/author/", p -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> comic : comics.values()) {
                if (comic.get("author_id").equals(p.get("author_id"))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("comic_id", comic.get("comic_id"));
                    item.put("title", comic.get("title"));
                    item.put("cover", imageBase + "image/cover/" + comic.get("comic_id") + ".png");
                    list.add(item);
                }
            }
            return ok(page.apply(p, list));
        });
        endpoints.put("message/", p -> signedIn(p)
                ? ok(page.apply(p, inbox.getOrDefault(p.get("uid"), new ArrayList<>())))
                : error("401", "please log in"));
        endpoints.put("message/read/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            for (Map<String, Object> item : inbox.getOrDefault(p.get("uid"), new ArrayList<>())) {
                if (item.get("id").equals(p.get("msg_id"))) {
                    item.put("read_time", "1500000100");
                    return ok(null);
                }
            }
            return error("404", "message not found");
        });
        endpoints.put("message/read/all/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            for (Map<String, Object> item : inbox.getOrDefault(p.get("uid"), new ArrayList<>())) {
                item.put("read_time", "1500000100");
            }
            return ok(null);
        });
        endpoints.putIfAbsent("message/unread/count/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            int unread = 0;
            for (Map<String, Object> item : inbox.getOrDefault(p.get("uid"), new ArrayList<>())) {
                unread += "0".equals(item.get("read_time")) ? 1 : 0;
            }
            Map<String, Object> count = new LinkedHashMap<>();
            count.put("count", String.valueOf(unread));
            return ok(count);
        });

        // start, main shell, mine tab, account, tasks, payment
        // Account, pay, sign-in and tasks. Gold and VIP live in the reader's funds map above, month
        // tickets in the detail area's monthTickets; sign-ins, records and orders here. An order paid with gold ("401") is the payment
        // itself: it takes the gold only if the balance covers it. An order for another channel
        // (WeChat, Alipay, QQ wallet) stays unpaid: no channel ever reports back to this server.
        final Set<String> signedToday = new LinkedHashSet<>(); // uids signed in today
        final Map<String, List<Map<String, Object>>> accountLogs = new LinkedHashMap<>(); // kind/uid -> records, newest first
        final Map<String, Map<String, Object>> orders = new LinkedHashMap<>(); // order id -> order
        final long[][] ticketGoods = {{1, 1, 100}, {2, 5, 500}, {3, 10, 1000}, {4, 20, 2000}}; // goods id, tickets, gold
        final long[][] vipPlans = {{12, 96}, {6, 51}, {3, 27}, {1, 10}}; // months, yuan (100 gold each)
        final long[] nextRecordId = {1};
        final java.util.function.BiConsumer<String, Map<String, Object>> log = (key, row) -> {
            row.put("id", String.valueOf(nextRecordId[0]++));
            row.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
            accountLogs.computeIfAbsent(key, k -> new ArrayList<>()).add(0, row);
        };
        final java.util.function.BiFunction<String, Map<String, String>, Object> createOrder = (kind, p) -> {
            String channel = p.get("pay_type");
            String id = "order-" + (orders.size() + 1);
            Map<String, Object> order = new LinkedHashMap<>(p);
            order.put("kind", kind);
            order.put("status", "unpaid");
            orders.put(id, order);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("order_id", id);
            if ("202".equals(channel)) {
                info.put("alipay_param", "out_trade_no=" + id);
            } else if ("102".equals(channel)) {
                info.put("appid", "YOUR_WX_APP_ID");
                info.put("partnerid", "stub");
                info.put("prepayid", id);
                info.put("noncestr", "n" + id);
                info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                info.put("package", "Sign=WXPay");
                info.put("sign", "stub");
            } else if ("302".equals(channel)) {
                info.put("appId", "YOUR_QQ_APP_ID");
                info.put("nonce", "n" + id);
                info.put("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                info.put("tokenId", id);
                info.put("pubAcc", "");
                info.put("pubAccHint", "");
                info.put("bargainorId", "stub");
                info.put("sig", "stub");
                info.put("sigType", "HMAC-SHA1");
            } else {
                orders.remove(id);
                return error("400", "unknown pay type");
            }
            return ok(info);
        };
        endpoints.put("gold/payment/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            return "401".equals(p.get("pay_type")) ? error("400", "gold cannot buy gold") : createOrder.apply("gold", p);
        });
        endpoints.put("ticket/payment/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            long[] goods = null;
            for (long[] g : ticketGoods) {
                if (String.valueOf(g[0]).equals(p.get("goods_id"))) {
                    goods = g;
                }
            }
            if (goods == null) {
                return error("404", "no such goods");
            }
            if (!"401".equals(p.get("pay_type"))) {
                return createOrder.apply("ticket", p);
            }
            long[] fund = funds.computeIfAbsent(p.get("uid"), k -> new long[]{0, 0});
            if (fund[0] < goods[2]) {
                return error("302", "not enough gold");
            }
            fund[0] -= goods[2];
            monthTickets.merge(p.get("uid"), goods[1], Long::sum);
            Map<String, Object> spent = new LinkedHashMap<>();
            spent.put("amount", String.valueOf(-goods[2]));
            spent.put("title", "购买月票");
            spent.put("sun_title", goods[1] + "张月票");
            log.accept("gold/" + p.get("uid"), spent);
            Map<String, Object> got = new LinkedHashMap<>();
            got.put("amount", String.valueOf(goods[1]));
            got.put("amount_type", "1");
            got.put("title", "购买月票");
            got.put("sun_title", goods[2] + "元宝");
            log.accept("ticket/" + p.get("uid"), got);
            return ok(new LinkedHashMap<>());
        });
        endpoints.put("vip/payment/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            long[] plan = null;
            for (long[] v : vipPlans) {
                if (String.valueOf(v[0]).equals(p.get("order_num"))) {
                    plan = v;
                }
            }
            if (plan == null) {
                return error("404", "no such plan");
            }
            if (!"401".equals(p.get("pay_type"))) {
                return createOrder.apply("vip", p);
            }
            long[] fund = funds.computeIfAbsent(p.get("uid"), k -> new long[]{0, 0});
            if (fund[0] < plan[1] * 100) {
                return error("302", "元宝不足");
            }
            fund[0] -= plan[1] * 100;
            fund[1] = 1;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("amount", plan[0] + "个月");
            row.put("order_fee", String.valueOf(plan[1] * 100));
            row.put("title", "开通VIP");
            row.put("sun_title", plan[0] + "个月");
            row.put("pay_type", "401");
            row.put("pay_type_title", "元宝");
            log.accept("vip/" + p.get("uid"), row);
            return ok(new LinkedHashMap<>());
        });
        for (String kind : new String[]{"gold", "vip", "ticket", "coupon"}) {
            endpoints.put(kind + "/logs/", p -> {
                if (!signedIn(p)) {
                    return error("401", "please log in");
                }
                List<Map<String, Object>> all = accountLogs.getOrDefault(kind + "/" + p.get("uid"), new ArrayList<>());
                int size = Math.max(1, Integer.parseInt(p.getOrDefault("page_size", "20")));
                int from = Math.max(0, Integer.parseInt(p.getOrDefault("page_num", "1")) - 1) * size;
                Map<String, Object> result = new LinkedHashMap<>();
                result.put("count", all.size());
                result.put("list", all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
                return ok(result);
            });
        }
        // daily tasks: sign-in (207) counts this server's sign-ins, read (203) the chapter reads it
        // was told of today, bullet (205) the page talks the user added; the others count nothing here
        final java.util.function.Function<String, List<Map<String, Object>>> dailyTasks = uid -> {
            Object[][] defs = {{207, "签到", 1}, {204, "分享漫画", 1}, {203, "阅读漫画", 3}, {201, "评论漫画", 1},
                    {205, "发送弹幕", 1}, {202, "打赏作者", 1}, {206, "投月票", 1}};
            List<Map<String, Object>> list = new ArrayList<>();
            for (Object[] def : defs) {
                int id = (Integer) def[0];
                long progress = 0;
                if (id == 207) {
                    progress = signedToday.contains(uid) ? 1 : 0;
                } else if (id == 203 || id == 205) {
                    for (Map<String, String> record : records) {
                        progress += uid.equals(record.get("uid")) && "chapter/read/add".equals(record.get("endpoint")) && id == 203 ? 1 : 0;
                    }
                    if (id == 205) {
                        for (List<Map<String, Object>> pageTalks : readerTalks.values()) {
                            for (Map<String, Object> talk : pageTalks) {
                                progress += uid.equals(talk.get("uid")) ? 1 : 0;
                            }
                        }
                    }
                }
                int complete = (Integer) def[2];
                Map<String, Object> task = new LinkedHashMap<>();
                task.put("task_id", id);
                task.put("title", def[1]);
                task.put("icon", imageBase + "image/task/" + id + ".png");
                task.put("award", "+10元宝");
                task.put("complete", complete);
                task.put("progress", Math.min(progress, complete));
                task.put("status", progress >= complete ? 1 : 0);
                list.add(task);
            }
            return list;
        };
        endpoints.put("task/daily/", p -> signedIn(p) ? ok(dailyTasks.apply(p.get("uid"))) : error("401", "please log in"));
        endpoints.put("task/novice/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> task = new LinkedHashMap<>();
            task.put("task_id", 101);
            task.put("title", "收藏一部漫画");
            task.put("icon", imageBase + "image/task/101.png");
            task.put("award", "+20元宝");
            task.put("complete", 1);
            boolean done = !favourites.getOrDefault(p.get("uid"), new LinkedHashSet<>()).isEmpty();
            task.put("progress", done ? 1 : 0);
            task.put("status", done ? 1 : 0);
            list.add(task);
            return ok(list);
        });
        endpoints.put("task/status/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("status", 0);
            for (Map<String, Object> task : dailyTasks.apply(p.get("uid"))) {
                if (String.valueOf(task.get("task_id")).equals(p.get("task_id"))) {
                    status.put("status", task.get("status"));
                }
            }
            return ok(status);
        });
        endpoints.put("sign/status/today/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("status", signedToday.contains(p.get("uid")) ? 1 : 0);
            return ok(status);
        });
        endpoints.put("sign/add/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            if (!signedToday.add(p.get("uid"))) {
                return error("201", "already signed in today");
            }
            funds.computeIfAbsent(p.get("uid"), k -> new long[]{0, 0})[0] += 10;
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("amount", "10");
            row.put("title", "签到");
            row.put("sun_title", "每日签到奖励");
            log.accept("gold/" + p.get("uid"), row);
            return ok(null);
        });
        endpoints.put("recom/task/", p -> {
            List<Object> list = new ArrayList<>();
            for (String id : comics.keySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("comic_id", id);
                list.add(item);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("count", list.size());
            result.put("list", list);
            return ok(result);
        });
        // favourites updated since the user last looked at them (every favourite counts as updated
        // until comic/look/set/ says it was seen)
        endpoints.put("collection/upgrade/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            List<Object> list = new ArrayList<>();
            for (String id : favourites.getOrDefault(p.get("uid"), new LinkedHashSet<>())) {
                if (comics.containsKey(id) && !updatesSeen.getOrDefault(p.get("uid"), new LinkedHashSet<>()).contains(id)) {
                    Map<String, Object> comic = new LinkedHashMap<>(comics.get(id));
                    comic.put("cover", imageBase + "image/cover/" + id + ".png");
                    List<Map<String, Object>> own = chapters.get(id);
                    comic.put("chapter_title", own.get(own.size() - 1).get("title"));
                    list.add(comic);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("count", list.size());
            result.put("list", list);
            return ok(result);
        });
        endpoints.put("comic/look/set/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            updatesSeen.computeIfAbsent(p.get("uid"), k -> new LinkedHashSet<>()).add(p.get("comic_id"));
            return ok(null);
        });
        endpoints.putIfAbsent("version/info/", p -> {
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("is_latest", "1");
            info.put("is_update", "0");
            info.put("latestVersionCode", p.getOrDefault("inside_version", "0"));
            return ok(info);
        });
        // the account's social bindings, asked with every account refresh: the stub's users bind none
        endpoints.putIfAbsent("user/oauth/info/", p -> {
            if (!signedIn(p)) {
                return error("401", "please log in");
            }
            Map<String, Object> bind = new LinkedHashMap<>();
            bind.put("qq_bind_status", "0");
            bind.put("wechat_bind_status", "0");
            bind.put("weibo_bind_status", "0");
            return ok(bind);
        });
        endpoints.put("app/start/", p -> record("app/start", p));
        endpoints.putIfAbsent("config/area/", p -> {
            List<Object> list = new ArrayList<>();
            String[][] cities = {{"1", "北京"}, {"2", "上海"}, {"3", "广州"}};
            for (String[] city : cities) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("id", city[0]);
                item.put("name", city[1]);
                list.add(item);
            }
            return ok(list);
        });
        // one start advert, for every city, shown up to 3 times a day
        endpoints.put("advert/app/start/", p -> {
            Map<String, Object> advert = new LinkedHashMap<>();
            advert.put("id", "8001");
            advert.put("title", "Star Courier");
            advert.put("type", "1");
            advert.put("is_skip", "1");
            advert.put("skip_title", "跳过");
            advert.put("show_time", "3");
            advert.put("show_count", "3");
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("url", imageBase + "image/advert/8001.png");
            image.put("type", "1");
            advert.put("content", java.util.Collections.singletonList(image));
            advert.put("start_time", "0");
            advert.put("end_time", "4102444800");
            advert.put("status", "1");
            advert.put("is_show_logo", "0");
            advert.put("action_url", "xmtj://mkz/comic/detail?id=1001");
            return ok(advert);
        });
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
