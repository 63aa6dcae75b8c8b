package backend;

// Stand-in for the anime service: the remote config (AppConfig), the catalogue lists, details,
// episodes, manga chapters, characters, reviews, images and media, stream links, the action URL
// (progress, views, likes, favourites, ratings, reviews), account status, activation and coin
// grants; kept in memory and seeded from stubs/backend/data/anime.json.

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.BackendServer.Reply;

class Anime {
    final BackendServer srv;
    final JSONObject settings;
    final JSONObject lists;
    final Map<String, Show> shows = new LinkedHashMap<>();
    final Map<String, Review> reviews = new LinkedHashMap<>();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final List<JSONObject> records = new ArrayList<>();
    long nextId = 1;
    volatile boolean streamsDown;

    static class Show {
        String location, title, altTitles, genre, summary, aired, status, cover, related;
        long views, followersSeed;
        double ratingSeed;
        long ratingsSeed;
        final Set<String> followers = new LinkedHashSet<>();
        final Map<String, Integer> ratings = new LinkedHashMap<>();
        final List<Episode> episodes = new ArrayList<>();
        final List<Chapter> chapters = new ArrayList<>();
        final List<JSONObject> characters = new ArrayList<>();
    }

    static class Episode {
        String location, name, cover, media, hls;
        JSONArray servers;
        long views, likes, dislikes, downloads, length;
        final Set<String> likers = new LinkedHashSet<>();
        final Set<String> dislikers = new LinkedHashSet<>();
        final List<Review> reviews = new ArrayList<>();
        final List<JSONObject> errors = new ArrayList<>();
    }

    static class Chapter {
        String location, name;
        long views;
        List<String> pages = new ArrayList<>();
    }

    static class Review {
        String id, name, email, text, anime, episode;
        long time, likes, dislikes;
        final Set<String> likers = new LinkedHashSet<>();
        final Set<String> dislikers = new LinkedHashSet<>();
    }

    static class Account {
        String email, device = "", lastDevice;
        long expiry, coins;
        final Map<String, JSONObject> episodeHistory = new LinkedHashMap<>();
        final Map<String, JSONObject> mangaHistory = new LinkedHashMap<>();
        final Set<String> favourites = new LinkedHashSet<>();
    }

    Anime(BackendServer srv) throws Exception {
        this.srv = srv;
        JSONObject seed = srv.readJson("anime.json");
        settings = seed.getJSONObject("config");
        lists = seed.getJSONObject("lists");
        long now = System.currentTimeMillis();
        JSONArray all = seed.getJSONArray("anime");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            Show s = new Show();
            s.location = a.getString("ANIME_LOCATION");
            s.title = a.getString("ANIME_TITLE");
            s.altTitles = a.getString("ALTERNATIVE_TITLES");
            s.genre = a.getString("GENRE");
            s.summary = a.getString("SUMMARY");
            s.aired = a.getString("AIRED");
            s.status = a.getString("STATUS");
            s.cover = a.getString("COVER");
            s.related = a.getString("RELATED_ANIME_LOCATION");
            s.views = a.getLong("VIEWS_COUNT");
            s.followersSeed = a.getLong("FOLLOWERS_COUNT");
            s.ratingSeed = a.getDouble("RATING");
            s.ratingsSeed = a.getLong("RATINGS");
            JSONArray eps = a.getJSONArray("EPISODES");
            for (int j = 0; j < eps.length(); j++) {
                JSONObject e = eps.getJSONObject(j);
                Episode ep = new Episode();
                ep.location = e.getString("EPISODE_LOCATION");
                ep.name = e.getString("EPISODE_NAME");
                ep.cover = e.getString("COVER");
                ep.media = e.getString("MEDIA");
                ep.hls = e.getString("HLS");
                ep.views = e.getLong("VIEWS");
                ep.likes = e.getLong("LIKES");
                ep.dislikes = e.getLong("DISLIKES");
                ep.downloads = e.getLong("DOWNLOADS");
                ep.length = e.getLong("LENGTH");
                ep.servers = e.optJSONArray("SERVERS");
                JSONArray rs = e.optJSONArray("REVIEWS");
                for (int k = 0; rs != null && k < rs.length(); k++) {
                    JSONObject r = rs.getJSONObject(k);
                    Review rv = addReview(s, ep, r.getString("NAME"), r.getString("EMAIL"), r.getString("TEXT"),
                            now - r.getLong("MINUTES_AGO") * 60000L);
                    rv.likes = r.getLong("LIKES");
                    rv.dislikes = r.getLong("DISLIKES");
                }
                s.episodes.add(ep);
            }
            JSONArray chs = a.getJSONArray("MANGA");
            for (int j = 0; j < chs.length(); j++) {
                JSONObject c = chs.getJSONObject(j);
                Chapter ch = new Chapter();
                ch.location = c.getString("CHAPTER");
                ch.name = c.getString("EPISODE_NAME");
                JSONArray pages = c.getJSONArray("PAGES");
                for (int k = 0; k < pages.length(); k++) {
                    ch.pages.add(pages.getString(k));
                }
                s.chapters.add(ch);
            }
            JSONArray cs = a.getJSONArray("CHARACTERS");
            for (int j = 0; j < cs.length(); j++) {
                s.characters.add(cs.getJSONObject(j));
            }
            shows.put(s.location, s);
        }
    }

    synchronized void setPremium(String email, long expiryMillis, String deviceId) {
        account(email).expiry = expiryMillis;
        account(email).device = deviceId == null ? "" : deviceId;
    }

    synchronized JSONArray recorded(String action) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject r : records) {
            if (r.getString("ACTION").equals(action)) {
                a.put(new JSONObject(r.toString()));
            }
        }
        return a;
    }

    // ---- the config ----

    synchronized Reply config(JSONObject req) throws Exception {
        JSONObject c = new JSONObject();
        String img = srv.url("/anime/img/");
        c.put("account_activate_package_url", srv.url("/anime/app"));
        c.put("account_packages", settings.getString("account_packages"));
        c.put("base_url", srv.url("/anime/"));
        c.put("base_image_url", img);
        c.put("mal_base_url", srv.url("/anime/"));
        c.put("mal_base_image_url", img);
        c.put("manga_base_url", srv.url("/anime/chapters/"));
        c.put("manga_base_image_url", img);
        for (String list : new String[]{"anime_list", "recent_list", "hot_list"}) {
            c.put(list, srv.url("/anime/lists/" + list + ".json"));
            c.put(list + "_md5", BackendServer.md5(list(list).toString()));
        }
        c.put("rapid_pattern", settings.getString("rapid_pattern"));
        c.put("rapid_pattern_group", settings.getInt("rapid_pattern_group"));
        c.put("rapid_link_url", srv.url("/anime/media/"));
        c.put("nami_url", srv.url("/anime/servers?data="));
        c.put("support_email", settings.getString("support_email"));
        c.put("social_network", srv.url("/anime/app"));
        c.put("update_type", settings.getInt("update_type"));
        c.put("update_title", settings.getString("update_title"));
        c.put("update_message", settings.getString("update_message"));
        c.put("update_url", srv.url("/anime/app"));
        c.put("tamper_title", settings.getString("tamper_title"));
        c.put("tamper_message", settings.getString("tamper_message"));
        c.put("tamper_update_url", srv.url("/anime/app"));
        c.put("signature3", srv.social.signature);
        c.put("buy_coins_message", settings.getString("buy_coins_message"));
        c.put("buy_coins_title", settings.getString("buy_coins_title"));
        c.put("buy_coins_url", srv.url("/anime/app"));
        c.put("earn_coins_url", srv.url("/anime/coins?"));
        c.put("earn_coin_secret", settings.getString("earn_coin_secret"));
        c.put("forced_update_url", srv.url("/anime/app"));
        c.put("anime_action_url", srv.url("/anime/action?data="));
        c.put("minimum_premium_period", settings.getInt("minimum_premium_period"));
        c.put("update_package", settings.getString("update_package"));
        c.put("skip_anime", settings.getString("skip_anime"));
        c.put("account_status_url", srv.url("/anime/accountStatus?data="));
        c.put("account_activation_app_url", srv.url("/anime/app"));
        c.put("report_channel", settings.getString("report_channel"));
        c.put("admin_channel", settings.getString("admin_channel"));
        c.put("get_watch_history", srv.url("/anime/history?data="));
        c.put("get_alternate_app", srv.url("/anime/app"));
        c.put("get_many_servers", srv.url("/anime/servers?data="));
        c.put("ACCOUNT_ACTIVATION_URL", srv.url("/anime/activateAccount?"));
        String pkg = req.optString("package", "com.iridiumgames.animaze");
        String version = req.optString("version", "1");
        return Reply.json(new JSONObject().put(pkg, new JSONObject().put(version, c)));
    }

    // ---- requests under /anime/ ----

    synchronized Reply handle(String path, Map<String, String> query, JSONObject req) throws Exception {
        if (path.startsWith("img/") || path.startsWith("media/")) {
            String name = new java.io.File(path).getName();
            return Reply.file(srv.readData((path.startsWith("img/") ? "images/" : "media/") + name), name);
        }
        if (path.startsWith("lists/")) {
            return Reply.json(list(path.substring("lists/".length()).replace(".json", "")));
        }
        if (path.startsWith("details/")) {
            Show s = shows.get(path.substring("details/".length()).replace(".json", ""));
            return s == null ? BackendServer.notFound() : Reply.json(details(s));
        }
        if (path.startsWith("chapters/")) {
            // chapters/<anime>/<chapter>[.json] -> {"1": page url, "2": ...}
            String[] p = path.substring("chapters/".length()).replace(".json", "").split("/");
            Chapter ch = chapter(shows.get(p[0]), p[1]);
            if (ch == null) {
                return BackendServer.notFound();
            }
            JSONObject o = new JSONObject();
            for (int i = 0; i < ch.pages.size(); i++) {
                o.put(String.valueOf(i + 1), srv.url("/anime/img/" + ch.pages.get(i)));
            }
            return Reply.json(o);
        }
        if (path.startsWith("characters/")) {
            // characters/<anime>/<n>.json -> {"HTML": ...}
            String[] p = path.substring("characters/".length()).replace(".json", "").split("/");
            Show s = shows.get(p[0]);
            int n = Integer.parseInt(p[1]);
            if (s == null || n >= s.characters.size()) {
                return BackendServer.notFound();
            }
            return Reply.json(new JSONObject().put("HTML", s.characters.get(n).getString("HTML")));
        }
        if (path.startsWith("reviews/")) {
            // reviews/<anime>/<episode>.json -> keyed list, index 0 = the oldest review
            String[] p = path.substring("reviews/".length()).replace(".json", "").split("/");
            Episode e = episode(shows.get(p[0]), p[1]);
            if (e == null) {
                return BackendServer.notFound();
            }
            JSONObject o = new JSONObject().put("COUNT", e.reviews.size());
            for (int i = 0; i < e.reviews.size(); i++) {
                Review r = e.reviews.get(i);
                o.put(String.valueOf(i), new JSONObject().put("ID", r.id).put("NAME", r.name).put("EMAIL", r.email)
                        .put("MESSAGE", r.text).put("TIME_STAMP", r.time)
                        .put("LIKES", r.likes + r.likers.size()).put("DISLIKES", r.dislikes + r.dislikers.size()));
            }
            return Reply.json(o);
        }
        if (path.startsWith("stream/")) {
            // stream/<anime>/<episode>/<quality>.mp4|.m3u8 and the playlist's segments
            String[] p = path.substring("stream/".length()).split("/");
            Episode e = episode(shows.get(p[0]), p[1]);
            if (streamsDown) {
                return Reply.json(503, new JSONObject().put("STATUS", "FAILURE").put("ERROR", "stream host down"));
            }
            if (e == null || p.length < 3) {
                return BackendServer.notFound();
            }
            String name = p[2].endsWith(".mp4") ? e.media : p[2].endsWith(".m3u8") ? e.hls : p[2];
            return Reply.file(srv.readData("media/" + new java.io.File(name).getName()), name);
        }
        if (path.equals("servers")) {
            return servers(req);
        }
        if (path.equals("action")) {
            return action(req);
        }
        if (path.equals("accountStatus")) {
            JSONObject d = req.getJSONObject("DATA");
            Account a = account(d.optString("EMAIL", ""));
            if (d.has("DEVICE_ID")) {
                a.lastDevice = d.getString("DEVICE_ID");
            }
            return Reply.json(new JSONObject().put("active_device", a.device).put("expiry_date", a.expiry)
                    .put("coins", a.coins).put("coins_per_day", settings.getInt("coins_per_day")));
        }
        if (path.equals("history")) {
            JSONObject d = req.has("DATA") ? req.getJSONObject("DATA") : req;
            return Reply.json(history(account(d.optString("EMAIL", req.optString("email")))));
        }
        if (path.equals("app")) {
            return Reply.json(new JSONObject().put("APP", "com.iridiumgames.animaze")
                    .put("UPDATE_TITLE", settings.getString("update_title"))
                    .put("UPDATE_MESSAGE", settings.getString("update_message")));
        }
        if (path.equals("coins")) {
            return coins(query);
        }
        if (path.equals("activateAccount")) {
            JSONObject r = new JSONObject().put("ACTION", "ACTIVATE_ACCOUNT").put("FROM", query.get("from"))
                    .put("TO", query.get("to")).put("TIME", System.currentTimeMillis());
            records.add(r);
            return Reply.json(new JSONObject().put("STATUS", "SUCCESS").put("DATA", r));
        }
        return BackendServer.notFound();
    }

    /** The many-servers reply: per server a JSON text of quality -> stream URL. */
    Reply servers(JSONObject req) throws Exception {
        String id = req.getString("episode_id").replaceFirst("^NOT-UPLOADED", "");
        int slash = id.indexOf('/');
        Show s = slash < 0 ? null : shows.get(id.substring(0, slash));
        Episode e = s == null ? null : episode(s, id.substring(slash + 1));
        JSONObject o = new JSONObject();
        if (e == null) {
            return Reply.json(o);
        }
        String base = srv.url("/anime/stream/" + s.location + "/" + e.location + "/");
        o.put("alpha", new JSONObject().put("360p", base + "360p.mp4").put("720p", base + "720p.m3u8").toString());
        o.put("nova", new JSONObject().put("480p", base + "480p.mp4").toString());
        o.put("hydrax", new JSONObject().put("720p", base + "720p.m3u8").toString());
        o.put("gogo", new JSONObject().put("server5", new JSONObject().put("360p", base + "360p.mp4").toString())
                .put("server6", new JSONObject().put("480p", base + "480p.mp4").toString()).toString());
        // an episode with SERVERS in the seed is on those servers only
        for (String server : new String[]{"alpha", "nova", "hydrax", "gogo"}) {
            if (e.servers != null && !e.servers.toString().contains("\"" + server + "\"")) {
                o.remove(server);
            }
        }
        return Reply.json(o);
    }

    /** The action URL: progress reports, membership activation and the WatchApiRequests calls. */
    Reply action(JSONObject req) throws Exception {
        String group = req.getString("ACTION");
        JSONObject d = req.getJSONObject("DATA");
        String op = d.getString("ACTION");
        String email = d.optString("EMAIL", "");
        Account acc = account(email);
        long now = System.currentTimeMillis();
        if (group.equals("USER PROGRESS_EPISODE") || group.equals("UPDATE_PROGRESS_CHAPTER")) {
            String key = d.getString("ANIME_LOCATION") + "\n" + d.getString("EPISODE_LOCATION");
            if (group.equals("UPDATE_PROGRESS_CHAPTER")) {
                JSONObject h = acc.mangaHistory.get(key);
                if (h == null) {
                    h = new JSONObject().put("ANIME_LOCATION", d.getString("ANIME_LOCATION"))
                            .put("EPISODE_LOCATION", d.getString("EPISODE_LOCATION")).put("DATA", "0");
                    acc.mangaHistory.put(key, h);
                }
                h.put("SECONDS", d.optString("SECONDS", "0")).put("ACTION", String.valueOf(now));
            } else {
                JSONObject h = acc.episodeHistory.get(key);
                if (h == null) {
                    h = new JSONObject().put("anime", d.getString("ANIME_LOCATION"))
                            .put("episode", d.getString("EPISODE_LOCATION")).put("watched", 0);
                    acc.episodeHistory.put(key, h);
                }
                if (!op.equals("DOWNLOADS")) {
                    h.put("watched", (int) Social.parseDouble(d.optString("SECONDS", "0")));
                }
                h.put("time_stamp", now);
            }
            JSONObject reply = history(acc);
            reply.put("MULTIPLE_LOGIN", acc.device.length() > 0 && acc.lastDevice != null
                    && !acc.lastDevice.equals(acc.device));
            return Reply.json(reply);
        }
        Show s = shows.get(d.optString("ANIME_LOCATION"));
        Episode e = episode(s, d.optString("EPISODE_LOCATION"));
        Review r = reviews.get(d.optString("REVIEW_ID"));
        if (op.equals("ACTIVATE_MEMBERSHIP") || op.equals("EPISODE_ERROR")) {
            // recorded only: premium comes from setPremium, which only tests call
            JSONObject rec = new JSONObject(d.toString()).put("TIME", now);
            records.add(rec);
            if (e != null && op.equals("EPISODE_ERROR")) {
                e.errors.add(rec);
            }
            if (op.equals("ACTIVATE_MEMBERSHIP")) {
                acc.device = d.optString("DEVICE_ID", "");
            }
        } else if (op.equals("ADD_FAVORITE") && s != null) {
            acc.favourites.add(s.location);
        } else if (op.equals("REMOVE_FAVORITE") && s != null) {
            acc.favourites.remove(s.location);
        } else if (op.equals("ADD_FOLLOWER") && s != null) {
            s.followers.add(email);
        } else if (op.equals("REMOVE_FOLLOWER") && s != null) {
            s.followers.remove(email);
        } else if (op.equals("ADD_RATING") && s != null) {
            s.ratings.put(email, Math.max(0, Math.min(5, d.getInt("RATING"))));
        } else if (op.equals("ANIME_VIEW") && s != null) {
            s.views++;
        } else if (op.equals("EPISODE_VIEW") && e != null) {
            e.views++;
        } else if (op.equals("LIKE_EPISODE") && e != null) {
            e.likers.add(email);
        } else if (op.equals("REMOVE_EPISODE_LIKE") && e != null) {
            e.likers.remove(email);
        } else if (op.equals("DISLIKE_EPISODE") && e != null) {
            e.dislikers.add(email);
        } else if (op.equals("REMOVE_EPISODE_DISLIKE") && e != null) {
            e.dislikers.remove(email);
        } else if (op.equals("DOWNLOAD") && e != null) {
            e.downloads++;
        } else if (op.equals("ADD_REVIEW") && e != null && d.optString("MESSAGE").trim().length() > 0) {
            addReview(s, e, d.optString("NAME", email), email, d.getString("MESSAGE").trim(), now);
        } else if (op.equals("LIKE_REVIEW") && r != null) {
            r.likers.add(email);
        } else if (op.equals("REMOVE_REVIEW_LIKE") && r != null) {
            r.likers.remove(email);
        } else if (op.equals("DISLIKE_REVIEW") && r != null) {
            r.dislikers.add(email);
        } else if (op.equals("REMOVE_REVIEW_DISLIKE") && r != null) {
            r.dislikers.remove(email);
        } else {
            return Reply.json(new JSONObject().put("STATUS", "FAILURE"));
        }
        return Reply.json(new JSONObject().put("STATUS", "SUCCESS"));
    }

    /** The EMAIL's stored progress as keyed lists (ResponseHandler's EPISODE_HISTORY / MANGA_HISTORY). */
    JSONObject history(Account acc) throws Exception {
        JSONObject eps = new JSONObject().put("COUNT", acc.episodeHistory.size());
        int i = 0;
        for (JSONObject h : acc.episodeHistory.values()) {
            eps.put(String.valueOf(i++), h);
        }
        JSONObject manga = new JSONObject().put("COUNT", acc.mangaHistory.size());
        i = 0;
        for (JSONObject h : acc.mangaHistory.values()) {
            manga.put(String.valueOf(i++), h);
        }
        return new JSONObject().put("STATUS", "SUCCESS").put("EPISODE_HISTORY", eps).put("MANGA_HISTORY", manga);
    }

    /** Coin grant: verifier = md5(id + uid + amount + "coins" + secret + custom_id). */
    Reply coins(Map<String, String> q) throws Exception {
        String expected = BackendServer.md5(q.get("id") + q.get("uid") + q.get("amount") + q.get("currency")
                + settings.getString("earn_coin_secret") + q.get("custom_id"));
        if (!"coins".equals(q.get("currency")) || !expected.equals(q.get("verifier"))) {
            return Reply.json(403, new JSONObject().put("STATUS", "FAILURE").put("ERROR", "bad verifier"));
        }
        Account a = account(q.get("custom_id"));
        a.coins += Long.parseLong(q.get("amount"));
        return Reply.json(new JSONObject().put("STATUS", "SUCCESS").put("COINS", a.coins));
    }

    // ---- reply objects ----

    JSONObject list(String name) throws Exception {
        List<String> locations = new ArrayList<>();
        if (name.equals("anime_list")) {
            locations.addAll(shows.keySet());
        } else {
            JSONArray a = lists.getJSONArray(name);
            for (int i = 0; i < a.length(); i++) {
                locations.add(a.getString(i));
            }
        }
        JSONObject o = new JSONObject().put("COUNT", locations.size());
        for (int i = 0; i < locations.size(); i++) {
            o.put(String.valueOf(i), brief(shows.get(locations.get(i))));
        }
        return o;
    }

    /** The list entry: AnimeDetails' required and numeric keys, no detail keys. */
    JSONObject brief(Show s) throws Exception {
        JSONObject o = new JSONObject();
        o.put("ANIME_LOCATION", s.location);
        o.put("ANIME_TITLE", s.title);
        o.put("ANIME_FILE", "details/" + s.location + ".json");
        o.put("COVER_URL", s.cover);
        o.put("ALTERNATIVE_TITLES", s.altTitles);
        o.put("GENRE", s.genre);
        o.put("LATEST_EPISODE", s.episodes.isEmpty() ? "" : s.episodes.get(s.episodes.size() - 1).name);
        o.put("VIEWS_COUNT", s.views);
        o.put("RATING", rating(s));
        o.put("EPISODE_COUNT", s.episodes.size());
        o.put("MANGA_COUNT", s.chapters.size());
        return o;
    }

    JSONObject details(Show s) throws Exception {
        JSONObject o = brief(s);
        o.put("SUMMARY", s.summary);
        o.put("AIRED", s.aired);
        o.put("STATUS", s.status);
        o.put("FOLLOWERS_COUNT", s.followersSeed + s.followers.size());
        o.put("RELATED_ANIME_FILE", "");
        o.put("RELATED_ANIME_LOCATION", s.related);
        JSONObject eps = new JSONObject().put("COUNT", s.episodes.size());
        for (int i = 0; i < s.episodes.size(); i++) {
            eps.put(String.valueOf(i), episode(s, s.episodes.get(i)));
        }
        o.put("EPISODES", eps);
        // MANGA: index 0 = the newest chapter
        JSONObject manga = new JSONObject().put("COUNT", s.chapters.size());
        for (int i = 0; i < s.chapters.size(); i++) {
            Chapter ch = s.chapters.get(s.chapters.size() - 1 - i);
            manga.put(String.valueOf(i), new JSONObject().put("EPISODE_LOCATION", s.location + "/" + ch.location)
                    .put("EPISODE_NAME", ch.name).put("MANGA_LOCATION", ch.location)
                    .put("REMOTE_PATH", srv.url("/anime/chapters/" + s.location + "/" + ch.location + ".json"))
                    .put("ANIME_LOCATION", s.location));
        }
        o.put("MANGA", manga);
        JSONObject chars = new JSONObject().put("COUNT", s.characters.size());
        for (int i = 0; i < s.characters.size(); i++) {
            JSONObject c = s.characters.get(i);
            chars.put(String.valueOf(i), new JSONObject().put("FULL_NAME", c.getString("FULL_NAME"))
                    .put("JAPANESE_FULL_NAME", c.getString("JAPANESE_FULL_NAME"))
                    .put("COVER_URL", srv.url("/anime/img/" + c.getString("IMAGE")))
                    .put("remote_URL", "characters/" + s.location + "/" + i + ".json")
                    .put("LOCATION", c.getString("ROLE")));
        }
        o.put("CHARACTERS", chars);
        return o;
    }

    JSONObject episode(Show s, Episode e) throws Exception {
        JSONObject o = new JSONObject();
        o.put("EPISODE_LOCATION", e.location);
        o.put("EPISODE_NAME", e.name);
        o.put("COVER_URL", srv.url("/anime/img/" + e.cover));
        o.put("LENGTH", e.length);
        o.put("VIEWS", e.views);
        o.put("LIKES", e.likes + e.likers.size());
        o.put("DISLIKES", e.dislikes + e.dislikers.size());
        o.put("DOWNLOADS", String.valueOf(e.downloads));
        o.put("REVIEWS_COUNT", e.reviews.size());
        o.put("REVIEW", "reviews/" + s.location + "/" + e.location + ".json");
        // the ZORO and LUFFY picks need a link here (the many-servers reply gives their streams)
        o.put("RAPID_VIDEO_URL", srv.url("/anime/stream/" + s.location + "/" + e.location + "/480p.mp4"));
        o.put("BOX_VIDEO_URL", srv.url("/anime/stream/" + s.location + "/" + e.location + "/480p.mp4"));
        return o;
    }

    static double rating(Show s) {
        double sum = s.ratingSeed * s.ratingsSeed;
        for (int r : s.ratings.values()) {
            sum += r;
        }
        long n = s.ratingsSeed + s.ratings.size();
        return n == 0 ? 0 : Math.round(sum / n * 100.0) / 100.0;
    }

    // ---- state ----

    Chapter chapter(Show s, String location) {
        if (s != null) {
            for (Chapter c : s.chapters) {
                if (c.location.equals(location)) {
                    return c;
                }
            }
        }
        return null;
    }

    Episode episode(Show s, String location) {
        if (s != null) {
            for (Episode e : s.episodes) {
                if (e.location.equals(location)) {
                    return e;
                }
            }
        }
        return null;
    }

    Review addReview(Show s, Episode e, String name, String email, String text, long time) {
        Review r = new Review();
        r.id = String.valueOf(nextId++);
        r.anime = s.location;
        r.episode = e.location;
        r.name = name;
        r.email = email;
        r.text = text;
        r.time = time;
        e.reviews.add(r);
        reviews.put(r.id, r);
        return r;
    }

    Account account(String email) {
        String key = email == null ? "" : email.toLowerCase();
        Account a = accounts.get(key);
        if (a == null) {
            a = new Account();
            a.email = email;
            accounts.put(key, a);
        }
        return a;
    }
}
