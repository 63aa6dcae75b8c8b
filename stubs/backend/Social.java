package backend;

// Stand-in for the social ("axbits") service: the manifest and every URL it hands out (users,
// sessions, profiles, posts, attachments and chunked uploads, comments, follows, notifications),
// kept in memory and seeded from stubs/backend/data/social.json.

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import backend.BackendServer.Reply;

class Social {
    static final String OK = "SUCCESS";
    static final String FAIL = "FAILURE";
    static final int PAGE = 10;

    final BackendServer srv;
    final JSONObject status;
    final String signature;
    final double feedRadiusKm;

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new LinkedHashMap<>();
    final Map<String, Post> posts = new LinkedHashMap<>();
    final Map<String, Attachment> attachments = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final List<JSONObject> reports = new ArrayList<>();
    long nextId = 1;

    static class User {
        String username, email, name, passwordHash, country, profileUrl, pictureUrl;
        long version = 1;
        final Set<String> following = new LinkedHashSet<>();
        final Set<String> blocked = new LinkedHashSet<>();
        final List<Note> notes = new ArrayList<>();
    }

    static class Session {
        String accessId, authId;
        User user;
    }

    static class Note {
        String text, action;
        int type;
        long time;
        boolean delivered;
    }

    static class Post {
        String id, text, location;
        User author;
        Attachment media;
        long time, shares, downloads, likes;
        final Set<String> likers = new LinkedHashSet<>();
        double lat, lon;
    }

    static class Attachment {
        String id, md5, documentType, extension;
        User owner;
        long size;
        boolean cancelled;
        /** A part whose SIZE was not the length of its DATA. */
        boolean partSizeWrong;
        final TreeMap<Integer, byte[]> normalParts = new TreeMap<>();
        final TreeMap<Integer, byte[]> thumbParts = new TreeMap<>();
        byte[] file, thumb;
    }

    static class Comment {
        String id, postId, text;
        User author;
        long time, likes, dislikes;
        final Set<String> voters = new LinkedHashSet<>();
    }

    Social(BackendServer srv) throws Exception {
        this.srv = srv;
        JSONObject seed = srv.readJson("social.json");
        status = seed.getJSONObject("manifest");
        feedRadiusKm = seed.getDouble("feedRadiusKm");
        signature = certificateSha1();
        long now = System.currentTimeMillis();
        JSONArray us = seed.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject u = us.getJSONObject(i);
            User user = newUser(u.getString("USER"), u.getString("EMAIL"), u.getString("FULL_NAME"), u.getString("COUNTRY"));
            user.passwordHash = BackendServer.digest("SHA-256", u.getString("PASSWORD").getBytes("UTF-8"), false);
            user.profileUrl = srv.url("/social/img/" + u.getString("AVATAR"));
            user.pictureUrl = user.profileUrl;
        }
        JSONArray fs = seed.getJSONArray("follows");
        for (int i = 0; i < fs.length(); i++) {
            JSONArray f = fs.getJSONArray(i);
            user(f.getString(0)).following.add(user(f.getString(1)).username);
        }
        JSONArray ps = seed.getJSONArray("posts");
        for (int i = 0; i < ps.length(); i++) {
            JSONObject p = ps.getJSONObject(i);
            Attachment media = null;
            if (p.has("IMAGE")) {
                User owner = user(p.getString("USER"));
                byte[] bytes = srv.readData("images/" + p.getString("IMAGE"));
                media = newAttachment(owner, BackendServer.digest("MD5", bytes, false), bytes.length, ".png");
                media.file = bytes;
                media.thumb = bytes;
                media.extension = ".png";
            }
            Post post = addPost(user(p.getString("USER")), p.getString("TEXT"), p.getString("LOCATION"), media,
                    now - p.getLong("MINUTES_AGO") * 60000L);
            post.likes = p.getLong("LIKES");
            post.shares = p.getLong("SHARES");
            post.downloads = p.getLong("DOWNLOADS");
        }
        JSONArray cs = seed.getJSONArray("comments");
        for (int i = 0; i < cs.length(); i++) {
            JSONObject c = cs.getJSONObject(i);
            Post post = new ArrayList<>(posts.values()).get(c.getInt("POST"));
            addComment(post, user(c.getString("USER")), c.getString("TEXT"), now - c.getLong("MINUTES_AGO") * 60000L);
        }
    }

    /** SHA-1 of the DER bytes of signing-cert.pem, 40 uppercase hex digits (SignatureUtils' form). */
    String certificateSha1() throws Exception {
        String pem = new String(srv.readData("signing-cert.pem"), "US-ASCII");
        String b64 = pem.replaceAll("-----[A-Z ]+-----", "");
        return BackendServer.digest("SHA-1", Base64.getMimeDecoder().decode(b64), true);
    }

    synchronized String reports() {
        return new JSONArray(reports).toString();
    }

    synchronized void setAppStatus(int appStatus) throws Exception {
        status.put("APP_STATUS", appStatus);
    }

    // ---- requests ----

    synchronized Reply manifest(JSONObject req) throws Exception {
        JSONObject d = new JSONObject();
        d.put("APP_STATUS", status.getInt("APP_STATUS"));
        d.put("STATUS_TITLE", status.getString("STATUS_TITLE"));
        d.put("STATUS_MESSAGE", status.getString("STATUS_MESSAGE"));
        d.put("STATUS_URL", srv.url("/social/status"));
        d.put("UPDATE_URL", srv.url("/social/update"));
        d.put("SIGNATURE", signature);
        d.put("BASE_URL", api("login"));
        d.put("GET_DELETE_POST_URL", api("deletePost"));
        d.put("GET_INCREASE_COUNT_URL", api("count"));
        d.put("ACCOUNT_URL", api("account"));
        d.put("API_URL", api("attachment"));
        d.put("UPLOAD_NEW_FILE_URL", api("upload"));
        d.put("LIST_URL", api("newPost"));
        d.put("GET_POST_INFO_URL", api("postInfo"));
        d.put("GET_NEWS_FEED_INFO_URL", api("feed"));
        d.put("FOLLOW_ACTION_URL", api("follow"));
        d.put("NOTIFICATION_LISTENER_URL", api("notifications"));
        d.put("SEARCH_URL", api("search"));
        d.put("REPORT_URL", api("report"));
        d.put("PROFILE_SERVICE_URL", api("profileService"));
        d.put("REGISTER_URL", api("register"));
        d.put("COMMENTS_SERVICE_URL", api("comments"));
        return ok(d);
    }

    String api(String name) {
        return srv.url("/social/" + name + "?data=");
    }

    synchronized Reply handle(String path, JSONObject req) throws Exception {
        if (path.startsWith("img/")) {
            return BackendServer.Reply.file(srv.readData("images/" + new java.io.File(path).getName()), path);
        }
        if (path.startsWith("files/")) {
            String name = path.substring("files/".length());
            Attachment a = attachments.get(name.replaceAll("\\..*$", ""));
            if (a == null || a.file == null) {
                return BackendServer.notFound();
            }
            return Reply.file(a.file, a.extension);
        }
        if (path.startsWith("thumbs/")) {
            Attachment a = attachments.get(path.substring("thumbs/".length()).replaceAll("\\..*$", ""));
            if (a == null || a.thumb == null) {
                return BackendServer.notFound();
            }
            return Reply.file(a.thumb, BackendServer.sniff(a.thumb, a.extension));
        }
        if (path.startsWith("summary/")) {
            Post p = posts.get(path.substring("summary/".length()));
            return p == null ? fail(1) : Reply.json(new JSONObject().put("SUMMARY", p.text));
        }
        User me = sessionUser(req);
        if (path.equals("status") || path.equals("update")) {
            return ok(new JSONObject().put("APP_STATUS", status.getInt("APP_STATUS"))
                    .put("STATUS_TITLE", status.getString("STATUS_TITLE"))
                    .put("STATUS_MESSAGE", status.getString("STATUS_MESSAGE")));
        }
        if (path.equals("login")) {
            return passwordLogin(req);
        }
        if (path.equals("register")) {
            return register(req);
        }
        if (path.equals("account")) {
            User u = req.has("USER") ? user(req.getString("USER")) : me;
            return u == null ? fail(1) : ok(profile(u));
        }
        if (path.equals("feed")) {
            return feed(me, req.getJSONObject("GET_NEWS_FEED"));
        }
        if (path.equals("newPost")) {
            return newPost(me, req);
        }
        if (path.equals("attachment")) {
            if (me == null) {
                return fail(1);
            }
            Attachment a = newAttachment(me, req.getString("MD5"), Long.parseLong(req.getString("SIZE")), req.getString("DOCUMENT_TYPE"));
            return ok(new JSONObject().put("ATTACHMENT_ID", a.id).put("MD5", a.md5)
                    .put("SIZE", String.valueOf(a.size)).put("DOCUMENT_TYPE", a.documentType));
        }
        if (path.equals("upload")) {
            return upload(req);
        }
        if (path.equals("postInfo")) {
            Post p = posts.get(req.getString("POST_ID"));
            return p == null ? fail(1) : ok(postJson(p));
        }
        if (path.equals("deletePost")) {
            Post p = posts.get(req.getString("POST_ID"));
            if (p == null) {
                return fail(1);
            }
            if (me != p.author) {
                return fail(3);
            }
            posts.remove(p.id);
            return ok(new JSONObject().put("POST_ID", p.id));
        }
        if (path.equals("count")) {
            return count(me, req);
        }
        if (path.equals("follow")) {
            return follow(me, req);
        }
        if (path.equals("profileService")) {
            return profileService(me, req);
        }
        if (path.equals("search")) {
            String text = req.getString("TEXT").trim().toLowerCase();
            JSONArray list = new JSONArray();
            for (User u : users.values()) {
                if (text.length() > 0 && (me == null || !me.blocked.contains(u.username))
                        && (u.username.toLowerCase().contains(text) || u.name.toLowerCase().contains(text))) {
                    list.put(userInfo(u));
                }
            }
            return result(new JSONObject().put("FEED_RESULT", list));
        }
        if (path.equals("report")) {
            if (!posts.containsKey(req.getString("POST_ID"))) {
                return fail(1);
            }
            JSONObject r = new JSONObject(req.toString());
            r.put("REPORT_ID", String.valueOf(nextId++));
            r.put("BY", me == null ? JSONObject.NULL : me.username);
            r.remove("ACCESS_ID");
            r.remove("AUTH_ID");
            reports.add(r);
            return ok(new JSONObject().put("REPORT_ID", r.getString("REPORT_ID")));
        }
        if (path.equals("comments")) {
            return comments(me, req);
        }
        if (path.equals("notifications")) {
            if (me == null) {
                return fail(1);
            }
            JSONArray list = new JSONArray();
            for (Note n : me.notes) {
                if (!n.delivered) {
                    n.delivered = true;
                    list.put(new JSONObject().put("TEXT", n.text).put("TYPE", n.type).put("ACTION", n.action)
                            .put("NOTIFICATION_TIME", String.valueOf(n.time))
                            .put("SYSTEM_TIME", String.valueOf(System.currentTimeMillis())));
                }
            }
            // FEED_RESULT lists what is new since the last poll; it may be empty.
            return ok(new JSONObject().put("FEED_RESULT", list));
        }
        return BackendServer.notFound();
    }

    Reply passwordLogin(JSONObject req) throws Exception {
        String name = req.getString("USERNAME");
        User u = user(name);
        if (u == null) {
            u = userByEmail(name);
        }
        if (u == null || u.passwordHash == null || !u.passwordHash.equalsIgnoreCase(req.getString("PASSWORD"))) {
            return fail(1);
        }
        return ok(newSession(u));
    }

    Reply register(JSONObject req) throws Exception {
        String action = req.getString("ACTION");
        User u = userByEmail(req.getString("EMAIL"));
        if (u != null) {
            return ok(newSession(u));
        }
        if (action.equalsIgnoreCase("REGISTER")) {
            String username = req.optString("USERNAME", "").trim();
            if (username.length() > 0 && user(username) == null && username.matches("[A-Za-z0-9_.]+")) {
                u = newUser(username, req.getString("EMAIL"), req.optString("NAME", username), req.optString("LOCATION", ""));
                u.profileUrl = srv.url("/social/img/avatar-default.png");
                u.pictureUrl = u.profileUrl;
                return ok(newSession(u));
            }
        }
        // unknown e-mail on LOGIN, or a taken or empty user name on REGISTER: ask for a user name
        return ok(new JSONObject().put("ACTION", "USERNAME"));
    }

    JSONObject newSession(User u) throws Exception {
        Session s = new Session();
        s.accessId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        s.authId = UUID.randomUUID().toString().replace("-", "");
        s.user = u;
        sessions.put(s.accessId, s);
        JSONObject d = new JSONObject().put("ACCESS_ID", s.accessId).put("AUTH_ID", s.authId);
        StringBuilder following = new StringBuilder();
        for (String f : u.following) {
            following.append(following.length() > 0 ? "/" : "").append("USER@").append(f);
        }
        if (following.length() > 0) {
            d.put("FOLLOWING", following.toString());
        }
        return d;
    }

    Reply feed(User me, JSONObject q) throws Exception {
        int offset = q.optInt("OFFSET", 0);
        List<Post> list = new ArrayList<>();
        if (q.has("USER_NAME")) {
            User u = user(q.getString("USER_NAME"));
            if (u == null) {
                return fail(1);
            }
            for (Post p : posts.values()) {
                if (p.author == u) {
                    list.add(p);
                }
            }
        } else {
            double lat = q.getDouble("LATITUDE"), lon = q.getDouble("LONGITUDE");
            for (Post p : posts.values()) {
                if ((me == null || !me.blocked.contains(p.author.username))
                        && distanceKm(lat, lon, p.lat, p.lon) <= feedRadiusKm) {
                    list.add(p);
                }
            }
        }
        Collections.sort(list, new Comparator<Post>() {
            public int compare(Post a, Post b) {
                return a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id));
            }
        });
        if (offset > 0 && offset >= list.size()) {
            return fail(2);
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < list.size() && i < offset + PAGE; i++) {
            page.put(feedEntry(list.get(i)));
        }
        return ok(new JSONObject().put("FEED_RESULT", page));
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    Reply newPost(User me, JSONObject req) throws Exception {
        if (me == null) {
            return fail(1);
        }
        String summary = new String(Base64.getMimeDecoder().decode(req.getString("SUMMARY")), "UTF-8");
        String text = new JSONObject(summary).getString("SUMMARY");
        Attachment media = null;
        if (req.has("ATTACHMENT_ID")) {
            media = attachments.get(req.getString("ATTACHMENT_ID"));
            if (media == null || media.owner != me) {
                return fail(1);
            }
        }
        if (text.trim().isEmpty() && media == null) {
            return fail(1);
        }
        String location = req.getJSONArray("LOCATION").getString(0);
        Post p = addPost(me, text, location, media, System.currentTimeMillis());
        return ok(feedEntry(p));
    }

    Post addPost(User author, String text, String location, Attachment media, long time) throws Exception {
        Post p = new Post();
        p.id = String.valueOf(nextId++);
        p.author = author;
        p.text = text;
        p.location = location;
        String[] parts = location.split(",");
        p.lat = parseDouble(parts[0]);
        p.lon = parts.length > 1 ? parseDouble(parts[1]) : 0;
        p.media = media;
        p.time = time;
        posts.put(p.id, p);
        for (User u : users.values()) {
            if (u.following.contains(author.username)) {
                note(u, 0, author.name + " shared a new post", p.id, time);
            }
        }
        return p;
    }

    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    Attachment newAttachment(User owner, String md5, long size, String type) {
        Attachment a = new Attachment();
        a.id = String.valueOf(nextId++);
        a.owner = owner;
        a.md5 = md5;
        a.size = size;
        a.documentType = type;
        attachments.put(a.id, a);
        return a;
    }

    Reply upload(JSONObject req) throws Exception {
        Attachment a = attachments.get(req.getString("ATTACHMENT_ID"));
        if (a == null) {
            return upload(FAIL, new JSONObject().put("ERROR", "unknown attachment"));
        }
        JSONObject r = new JSONObject().put("ATTACHMENT_ID", a.id);
        if (req.has("COMPLETED")) {
            if (a.cancelled || a.partSizeWrong || a.normalParts.isEmpty() || a.normalParts.lastKey() != a.normalParts.size()) {
                return upload(FAIL, r.put("ERROR", "parts missing, of the wrong size or cancelled"));
            }
            a.extension = req.getString("COMPLETED");
            a.file = assemble(a.normalParts);
            a.thumb = a.thumbParts.isEmpty() ? a.file : assemble(a.thumbParts);
            a.normalParts.clear();
            a.thumbParts.clear();
            String url = srv.url("/social/files/" + a.id + a.extension);
            if (req.optBoolean("ACTION", false)) {
                // a profile picture: the small THUMB part and the full picture
                a.owner.profileUrl = srv.url("/social/thumbs/" + a.id + ".jpg");
                a.owner.pictureUrl = url;
                a.owner.version++;
            }
            return upload(OK, r.put("DOWNLOAD_URL", url).put("SIZE", a.file.length));
        }
        boolean thumb = req.getString("FLAG").equalsIgnoreCase("THUMB");
        TreeMap<Integer, byte[]> parts = thumb ? a.thumbParts : a.normalParts;
        if (!req.has("DATA")) {
            // cancel
            parts.clear();
            a.cancelled = true;
            return upload(OK, r.put("CANCELLED", true));
        }
        if (a.cancelled) {
            return upload(OK, r.put("CANCELLED", true));
        }
        int partNo = Integer.parseInt(req.getString("PART_NO"));
        parts.put(partNo, Base64.getMimeDecoder().decode(req.getString("DATA")));
        a.partSizeWrong |= parts.get(partNo).length != Integer.parseInt(req.getString("SIZE"));
        return upload(OK, r.put("PART_NO", String.valueOf(partNo)).put("FLAG", thumb ? "THUMB" : "NORMAL")
                .put("RECEIVED", parts.size()));
    }

    /** The parts in PART_NO order, each exactly as it was sent. */
    static byte[] assemble(TreeMap<Integer, byte[]> parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts.values()) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    static Reply upload(String action, JSONObject result) throws Exception {
        return Reply.json(new JSONObject().put("ACTION", action).put("RESULT", result));
    }

    Reply count(User me, JSONObject req) throws Exception {
        Post p = posts.get(req.getString("POST_ID"));
        if (p == null) {
            return fail(1);
        }
        String action = req.getString("ACTION");
        if (action.equals("LIKES")) {
            String who = me == null ? "anonymous-" + nextId++ : me.username;
            if (p.likers.add(who) && me != null && me != p.author) {
                note(p.author, 3, me.name + " liked your post", p.id, System.currentTimeMillis());
            }
        } else if (action.equals("SHARES")) {
            p.shares++;
        } else if (action.equals("DOWNLOADS")) {
            p.downloads++;
        } else {
            return fail(1);
        }
        return ok(new JSONObject().put("POST_ID", p.id).put("LIKES", p.likes + p.likers.size())
                .put("SHARES", p.shares).put("DOWNLOADS", p.downloads));
    }

    Reply follow(User me, JSONObject req) throws Exception {
        User other = user(req.getString("ID"));
        if (me == null || other == null || other == me) {
            return fail(1);
        }
        if (req.getString("ACTION").equalsIgnoreCase("FOLLOW")) {
            if (me.following.add(other.username)) {
                note(other, 1, me.name + " started following you", me.username, System.currentTimeMillis());
            }
        } else {
            me.following.remove(other.username);
        }
        return ok(new JSONObject().put("ID", other.username).put("FOLLOWING", me.following.contains(other.username))
                .put("FOLLOWERS_COUNT", followers(other).size()));
    }

    Reply profileService(User me, JSONObject req) throws Exception {
        String action = req.getString("ACTION");
        if (action.equals("BLOCK")) {
            User other = user(req.getString("OTHER_USER"));
            if (me == null || other == null || other == me) {
                return fail(1);
            }
            me.blocked.add(other.username);
            return ok(new JSONObject().put("OTHER_USER", other.username).put("BLOCKED", true));
        }
        User u = user(req.getString("USER"));
        if (u == null) {
            return fail(1);
        }
        List<User> list = new ArrayList<>();
        if (action.equals("LIST_FOLLOWING")) {
            for (String f : u.following) {
                list.add(user(f));
            }
        } else if (action.equals("LIST_FOLLOWERS")) {
            list = followers(u);
        } else {
            return fail(1);
        }
        JSONArray a = new JSONArray();
        for (User x : list) {
            a.put(userInfo(x));
        }
        return result(new JSONObject().put("FEED_RESULT", a));
    }

    Reply comments(User me, JSONObject req) throws Exception {
        String action = req.getString("ACTION");
        if (action.equals("GET_LIST")) {
            JSONObject r = new JSONObject();
            int n = 0;
            for (Comment c : comments.values()) {
                if (c.postId.equals(req.getString("PARENT_ID"))) {
                    r.put(String.valueOf(n++), commentJson(c));
                }
            }
            return result(r.put("COUNT", n));
        }
        if (action.equals("POST")) {
            Post p = posts.get(req.getString("PARENT_ID"));
            String text = req.getString("COMMENTS_TEXT").trim();
            if (me == null || p == null || text.isEmpty()) {
                return fail(1);
            }
            return result(commentJson(addComment(p, me, text, System.currentTimeMillis())));
        }
        Comment c = comments.get(req.getString("COMMENTS_ID"));
        if (c == null || me == null) {
            return fail(1);
        }
        if (action.equals("DELETE")) {
            if (c.author != me) {
                return fail(3);
            }
            comments.remove(c.id);
            return result(new JSONObject().put("COMMENTS_ID", c.id).put("PARENT_ID", c.postId));
        }
        if (action.equals("LIKES") || action.equals("DISLIKES")) {
            if (c.voters.add(me.username)) {
                if (action.equals("LIKES")) {
                    c.likes++;
                } else {
                    c.dislikes++;
                }
            }
            return result(commentJson(c));
        }
        return fail(1);
    }

    Comment addComment(Post p, User author, String text, long time) {
        Comment c = new Comment();
        c.id = String.valueOf(nextId++);
        c.postId = p.id;
        c.author = author;
        c.text = text;
        c.time = time;
        comments.put(c.id, c);
        if (author != p.author) {
            note(p.author, 2, author.name + " commented on your post", p.id, time);
        }
        return c;
    }

    void note(User to, int type, String text, String action, long time) {
        Note n = new Note();
        n.type = type;
        n.text = text;
        n.action = action;
        n.time = time;
        to.notes.add(n);
    }

    // ---- users ----

    User newUser(String username, String email, String name, String country) {
        User u = new User();
        u.username = username;
        u.email = email;
        u.name = name;
        u.country = country;
        users.put(username.toLowerCase(), u);
        return u;
    }

    User user(String username) {
        return username == null ? null : users.get(username.toLowerCase());
    }

    User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User sessionUser(JSONObject req) {
        Session s = sessions.get(req.optString("ACCESS_ID", "NULL"));
        return s != null && s.authId.equals(req.optString("AUTH_ID")) ? s.user : null;
    }

    List<User> followers(User u) {
        List<User> list = new ArrayList<>();
        for (User x : users.values()) {
            if (x.following.contains(u.username)) {
                list.add(x);
            }
        }
        return list;
    }

    // ---- reply objects ----

    JSONObject userInfo(User u) throws Exception {
        return new JSONObject().put("FULL_NAME", u.name).put("PROFILE_URL", u.profileUrl).put("USER", u.username)
                .put("LAST_MODIFIED", String.valueOf(u.version)).put("PROFILE_BIG_URL", u.pictureUrl);
    }

    JSONObject profile(User u) throws Exception {
        int count = 0;
        for (Post p : posts.values()) {
            if (p.author == u) {
                count++;
            }
        }
        return userInfo(u).put("EMAIL", u.email).put("COUNTRY", u.country)
                .put("POSTS", count).put("FOLLOWING", u.following.size()).put("FOLLOWERS", followers(u).size());
    }

    JSONObject commentJson(Comment c) throws Exception {
        return new JSONObject().put("COMMENTS_ID", c.id).put("COMMENTS_TEXT", c.text).put("LIKES", c.likes)
                .put("DISLIKES", c.dislikes).put("SUB_COMMENTS", 0).put("TIME_STAMP", String.valueOf(c.time))
                .put("PARENT_ID", c.postId).put("USER", userInfo(c.author));
    }

    /** One entry of FEED_RESULT (and the DATA of a new post): {POST_ID, POSTS, LAST_MODIFIED}. */
    JSONObject feedEntry(Post p) throws Exception {
        return new JSONObject().put("POST_ID", p.id).put("POSTS", postJson(p)).put("LAST_MODIFIED", String.valueOf(p.time));
    }

    JSONObject postJson(Post p) throws Exception {
        int commentCount = 0;
        for (Comment c : comments.values()) {
            if (c.postId.equals(p.id)) {
                commentCount++;
            }
        }
        JSONObject o = new JSONObject();
        o.put("POST_ID", p.id);
        o.put("USER", userInfo(p.author));
        o.put("TIME_STAMP", String.valueOf(p.time));
        o.put("SUMMARY_URL", srv.url("/social/summary/" + p.id));
        o.put("SUMMARY_KEY", p.id);
        o.put("LOCATION", p.location);
        o.put("LIKES", p.likes + p.likers.size());
        o.put("SHARES", p.shares);
        o.put("DOWNLOADS", p.downloads);
        o.put("COMMENTS", commentCount);
        if (p.media != null && p.media.file != null) {
            Attachment a = p.media;
            // THUMB_URL = the media file itself, DOWNLOAD_URL = the still shown in the row (FORMATS.md)
            o.put("MEDIA", new JSONObject().put("ID", a.id)
                    .put("THUMB_URL", srv.url("/social/files/" + a.id + a.extension))
                    .put("DOWNLOAD_URL", srv.url("/social/thumbs/" + a.id + ".jpg"))
                    .put("LAST_MODIFIED", String.valueOf(p.time))
                    .put("IS_IMAGE", !a.extension.matches("(?i)\\.(mp4|3gp)"))
                    .put("SIZE", String.valueOf(a.file.length)));
        }
        return o;
    }

    static Reply ok(JSONObject data) throws Exception {
        return Reply.json(new JSONObject().put("STATUS", OK).put("DATA", data));
    }

    static Reply result(JSONObject result) throws Exception {
        return Reply.json(new JSONObject().put("STATUS", OK).put("RESULT", result));
    }

    static Reply fail(int code) throws Exception {
        return Reply.json(new JSONObject().put("STATUS", FAIL).put("CODE", code));
    }
}
