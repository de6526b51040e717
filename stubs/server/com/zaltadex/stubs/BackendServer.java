/*
 * Stand-in for the app's backend: a small working replacement written from what the app sends and
 * reads, for the tests and the start command. It answers POST /App/<name> (form fields from Volley
 * or multipart uploads) with {"data":{"status":..,"msg":..,...}}, keeps its state in memory, and
 * serves uploaded files and the three info pages by GET. Bound to 127.0.0.1 only.
 */
package com.zaltadex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** Categories offered for live sessions (category_list). */
    private static final String[] CATEGORIES = {"Comedy", "Music", "News", "Sports", "Technology", "Education"};

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DOB_SHOWN = new DateTimeFormatterBuilder()
            .parseCaseInsensitive().appendPattern("MMM d,yyyy").toFormatter(Locale.US);

    /** Calls answered without a session: everything else needs user_id + mobile_auth_token. */
    private static final Set<String> OPEN = new LinkedHashSet<>(Arrays.asList(
            "login", "signup", "account_verification", "forgot_password", "reset_password", "contact_us"));

    private static final class User {
        String id, email, password = "", token, loginType = "email", fbId = "", googleId = "";
        String firstName = "", lastName = "", username = "", dob = "", mobile = "", tagline = "",
                description = "", profilePic = "", deviceId = "", deviceType = "";
        boolean verified;
        int unread;
        final Set<String> subscribed = new LinkedHashSet<>();   // ids this user subscribes to
        final Set<String> blocked = new LinkedHashSet<>();      // ids this user has blocked
    }

    private static final class Feed {
        String id, userId, title, duration, audio, image, created;
        final Set<String> likes = new LinkedHashSet<>();
        final List<Comment> comments = new ArrayList<>();
    }

    private static final class Comment {
        String id, userId, text, created;
    }

    private static final class Genre {
        String id, uniqueId, userId, categoryId, title, subtitle, image, created;
        boolean active = true;
        final Set<String> likes = new LinkedHashSet<>();
        final Set<String> listeners = new LinkedHashSet<>();
    }

    private static final class Note {
        String id, toUserId, fromUserId, title, description, created, type, recordId;
    }

    private static final class Upload {
        final String filename;
        final byte[] content;

        Upload(String filename, byte[] content) {
            this.filename = filename;
            this.content = content;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final Path files;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, User> users = new LinkedHashMap<>();          // by id
    private final Map<String, Feed> feeds = new LinkedHashMap<>();          // by id
    private final Map<String, Genre> genres = new LinkedHashMap<>();        // by id
    private final List<Note> notes = new ArrayList<>();
    private final Map<String, String> pendingCodes = new HashMap<>();       // email -> verification code
    private final Map<String, String> resetCodes = new HashMap<>();         // email -> reset code
    private final List<String[]> outbox = new ArrayList<>();                // {email, code, text}
    private final List<Map<String, String>> contacts = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private int nextId = 1;

    private BackendServer(int port) throws IOException {
        files = Files.createTempDirectory("backend-files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-request");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1 at the given port (0 picks a free one). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's server_url setting should hold, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        File[] list = files.toFile().listFiles();
        if (list != null) {
            for (File f : list) {
                f.delete();
            }
        }
        files.toFile().delete();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[backend] listening on " + server.baseUrl());
    }

    // ------------------------------------------------------------------ accessors for tests

    /** The last code mailed to this address (verification or password reset), or null. */
    public synchronized String lastCode(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i)[0].equalsIgnoreCase(email.trim())) {
                return outbox.get(i)[1];
            }
        }
        return null;
    }

    /** A copy of the stored user with this email, or null. Keys: user_id, email, mobile_auth_token,
     *  verified, username, first_name, last_name, dob, mobile, tagline, description, profile_pic,
     *  login_type, subscribed (comma-separated ids), blocked (comma-separated ids). */
    public synchronized Map<String, String> user(String email) {
        User u = byEmail(email);
        if (u == null) {
            return null;
        }
        Map<String, String> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("email", u.email);
        m.put("mobile_auth_token", u.token == null ? "" : u.token);
        m.put("verified", u.verified ? "1" : "0");
        m.put("username", u.username);
        m.put("first_name", u.firstName);
        m.put("last_name", u.lastName);
        m.put("dob", u.dob);
        m.put("mobile", u.mobile);
        m.put("tagline", u.tagline);
        m.put("description", u.description);
        m.put("profile_pic", u.profilePic);
        m.put("login_type", u.loginType);
        m.put("subscribed", String.join(",", u.subscribed));
        m.put("blocked", String.join(",", u.blocked));
        return m;
    }

    /** Messages sent through contact_us, oldest first (keys: name, email, subject, message, contact_no). */
    public synchronized List<Map<String, String>> contactMessages() {
        return new ArrayList<>(contacts);
    }

    /** Reports sent through report_user, oldest first (keys: user_id, reported_user_id, reason, created). */
    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/App/")) {
                Map<String, String> p = new HashMap<>();
                Map<String, Upload> up = new HashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), p);
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    parseMultipart(body, boundary(type), p, up);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), p);
                }
                String name = path.substring("/App/".length());
                JSONObject data;
                synchronized (this) {
                    data = call(name, p, up);
                }
                if (data == null) {
                    send(ex, 404, "application/json; charset=utf-8",
                            envelope(fail("Unknown request " + name + ".")).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", envelope(data).getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/terms_and_conditions") || path.equals("/privacy_policy") || path.equals("/disclaimer")) {
                send(ex, 200, "text/html; charset=utf-8", page(path.substring(1)).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex, path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "Server error".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String envelope(JSONObject data) {
        JSONObject o = new JSONObject();
        put(o, "data", data);
        return o.toString();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String name = path.startsWith("/uploads/") ? path.substring("/uploads/".length()) : "";
        File f = files.resolve(name).toFile();
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(f.toPath());
        send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
    }

    private static String page(String name) {
        String title = name.equals("terms_and_conditions") ? "Terms and Conditions"
                : name.equals("privacy_policy") ? "Privacy Policy" : "Disclaimer";
        String text = name.equals("terms_and_conditions")
                ? "By using this app you agree to post only audio you have the right to share and to treat other listeners with respect."
                : name.equals("privacy_policy")
                ? "We keep your profile, your feeds and your subscriptions only to run the service. We do not sell your data."
                : "Feeds and live sessions are the views of their speakers alone.";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=(\"?)([^\";]+)\\1").matcher(contentType);
        return m.find() ? m.group(2) : "";
    }

    private static final Pattern PART_NAME = Pattern.compile(";\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern PART_FILE = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    /** Splits a multipart/form-data body into plain fields and file parts. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Upload> up) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            if (start < body.length && body[start] == '\r') start++;
            if (start < body.length && body[start] == '\n') start++;
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            int sep = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int sepLen = 4;
            if (sep < 0 || sep > end) {
                sep = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
                sepLen = 2;
            }
            if (sep >= 0 && sep <= end) {
                String headers = new String(body, start, sep - start, StandardCharsets.UTF_8);
                Matcher n = PART_NAME.matcher(headers);
                Matcher f = PART_FILE.matcher(headers);
                if (n.find()) {
                    byte[] content = Arrays.copyOfRange(body, Math.min(sep + sepLen, end), end);
                    if (f.find()) {
                        if (content.length > 0) {
                            up.put(n.group(1), new Upload(f.group(1), content));
                        }
                    } else {
                        fields.put(n.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ the calls

    private JSONObject call(String name, Map<String, String> p, Map<String, Upload> up) throws IOException {
        User me = null;
        if (!OPEN.contains(name)) {
            if (!KNOWN.contains(name)) {
                return null;
            }
            me = users.get(v(p, "user_id"));
            String token = v(p, "mobile_auth_token");
            if (me == null || me.token == null || token.isEmpty() || !me.token.equals(token)) {
                return status("4", "Your session has expired. Please sign in again.");
            }
        }
        switch (name) {
            case "login": return login(p);
            case "signup": return signup(p);
            case "account_verification": return verify(p);
            case "forgot_password": return forgotPassword(p);
            case "reset_password": return resetPassword(p);
            case "contact_us": return contactUs(p);
            case "change_password": return changePassword(me, p);
            case "logout":
                me.token = null;
                return ok("You have been logged out.");
            case "get_user_profile": return userProfile(me);
            case "get_podcaster_profile": return podcasterProfile(me, p);
            case "profile_update": return profileUpdate(me, p, up);
            case "add_remove_subscribe": return toggleSubscribe(me, p);
            case "users_list": return usersList(me, p);
            case "block_user_list": return blockList(me);
            case "add_remove_block": return toggleBlock(me, p);
            case "report_user": return reportUser(me, p);
            case "subscribed_user_list": return homeList(me, p);
            case "add_feed": return addFeed(me, p, up);
            case "edit_feed": return editFeed(me, p, up);
            case "feed_details": return feedDetails(me, p);
            case "add_feed_comment": return addComment(me, p);
            case "feed_like": return feedLike(me, p);
            case "delete_feed": return deleteFeed(me, p);
            case "category_list": return categoryList();
            case "add_genre": return addGenre(me, p, up);
            case "genre_detail": return genreDetail(me, p);
            case "genre_like": return genreLike(me, p);
            case "complete_genre": return completeGenre(me, p);
            case "search_api": return search(me, p);
            case "notification_list": return notificationList(me, p);
            default: return null;
        }
    }

    private static final Set<String> KNOWN = new LinkedHashSet<>(Arrays.asList(
            "change_password", "logout", "get_user_profile", "get_podcaster_profile", "profile_update",
            "add_remove_subscribe", "users_list", "block_user_list", "add_remove_block", "report_user",
            "subscribed_user_list", "add_feed", "edit_feed", "feed_details", "add_feed_comment", "feed_like",
            "delete_feed", "category_list", "add_genre", "genre_detail", "genre_like", "complete_genre", "search_api",
            "notification_list"));

    private JSONObject login(Map<String, String> p) {
        String email = v(p, "email");
        String type = v(p, "login_type").isEmpty() ? "email" : v(p, "login_type");
        User u;
        if (type.equals("email")) {
            u = byEmail(email);
            if (u == null) {
                return status("2", "No account was found for this email. Please sign up.");
            }
            if (!u.password.equals(v(p, "password")) || u.password.isEmpty()) {
                return fail("Invalid email or password.");
            }
        } else {
            String socialId = type.equals("facebook") ? v(p, "fb_id") : v(p, "google_id");
            u = null;
            for (User x : users.values()) {
                if (!socialId.isEmpty() && socialId.equals(type.equals("facebook") ? x.fbId : x.googleId)) {
                    u = x;
                }
            }
            if (u == null) {
                u = byEmail(email);
                if (u == null || socialId.isEmpty()) {
                    return status("2", "No account was found. Please sign up.");
                }
                if (type.equals("facebook")) u.fbId = socialId; else u.googleId = socialId;
            }
        }
        u.deviceId = v(p, "device_id");
        u.deviceType = v(p, "device_type");
        if (!u.verified) {
            pendingCodes.put(u.email.toLowerCase(Locale.ROOT), mail(u.email, "verification"));
            return status("3", "Your account is not verified. A verification code has been sent to " + u.email + ".");
        }
        u.loginType = type;
        u.token = newToken();
        JSONObject d = ok("Signed in successfully.");
        put(d, "details", ownDetails(u));
        return d;
    }

    private JSONObject signup(Map<String, String> p) {
        String email = v(p, "email");
        String type = v(p, "login_type").isEmpty() ? "email" : v(p, "login_type");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Please enter a valid email.");
        }
        if (v(p, "username").isEmpty()) {
            return fail("Please enter a username.");
        }
        if (type.equals("email") && v(p, "password").length() < 6) {
            return fail("The password must have at least 6 characters.");
        }
        User u = byEmail(email);
        if (u != null && u.verified) {
            return fail("This email is already registered. Please sign in.");
        }
        for (User x : users.values()) {
            if (x != u && x.username.equalsIgnoreCase(v(p, "username"))) {
                return fail("This username is already taken.");
            }
        }
        if (u == null) {
            u = new User();
            u.id = newId();
            u.email = email;
            users.put(u.id, u);
        }
        u.password = p.getOrDefault("password", "").trim();
        u.loginType = type;
        u.firstName = v(p, "first_name");
        u.lastName = v(p, "last_name");
        u.username = v(p, "username");
        u.dob = isoDate(v(p, "date_of_birth"));
        u.mobile = v(p, "mobile_number").isEmpty() ? v(p, "phone_number") : v(p, "mobile_number");
        u.fbId = v(p, "fb_id");
        u.googleId = v(p, "google_id");
        u.deviceId = v(p, "device_id");
        u.deviceType = v(p, "device_type");
        pendingCodes.put(email.toLowerCase(Locale.ROOT), mail(email, "verification"));
        return ok("A verification code has been sent to " + email + ".");
    }

    private JSONObject verify(Map<String, String> p) {
        User u = byEmail(v(p, "email"));
        String code = u == null ? null : pendingCodes.get(u.email.toLowerCase(Locale.ROOT));
        if (code == null || !code.equals(v(p, "verification_code"))) {
            return fail("The verification code is not valid.");
        }
        pendingCodes.remove(u.email.toLowerCase(Locale.ROOT));
        u.verified = true;
        u.token = newToken();
        JSONObject d = ok("Your account has been verified.");
        put(d, "details", ownDetails(u));
        return d;
    }

    private JSONObject forgotPassword(Map<String, String> p) {
        User u = byEmail(v(p, "email"));
        if (u == null) {
            return fail("No account was found for this email.");
        }
        resetCodes.put(u.email.toLowerCase(Locale.ROOT), mail(u.email, "password reset"));
        return ok("A code to reset your password has been sent to " + u.email + ".");
    }

    private JSONObject resetPassword(Map<String, String> p) {
        User u = byEmail(v(p, "email"));
        String code = u == null ? null : resetCodes.get(u.email.toLowerCase(Locale.ROOT));
        if (code == null || !code.equals(v(p, "reset_token"))) {
            return fail("The code is not valid.");
        }
        if (v(p, "new_password").length() < 6) {
            return fail("The password must have at least 6 characters.");
        }
        resetCodes.remove(u.email.toLowerCase(Locale.ROOT));
        u.password = v(p, "new_password");
        u.token = null;
        return ok("Your password has been reset. Please sign in.");
    }

    private JSONObject changePassword(User me, Map<String, String> p) {
        if (!me.password.equals(v(p, "current_password"))) {
            return fail("The current password is not correct.");
        }
        if (v(p, "new_password").length() < 6) {
            return fail("The password must have at least 6 characters.");
        }
        me.password = v(p, "new_password");
        return ok("Your password has been changed.");
    }

    private JSONObject contactUs(Map<String, String> p) {
        if (v(p, "message").isEmpty() || v(p, "email").isEmpty()) {
            return fail("Please enter your email and message.");
        }
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[]{"name", "email", "subject", "message", "contact_no"}) {
            m.put(k, p.getOrDefault(k, ""));
        }
        contacts.add(m);
        System.out.println("[backend] contact message from " + m.get("email") + ": " + m.get("subject"));
        return ok("Thank you for contacting us. We will get back to you soon.");
    }

    private JSONObject userProfile(User me) {
        JSONObject d = ok("User profile.");
        put(d, "details", ownDetails(me));
        put(d, "feed_list", feedArray(feedsOf(me.id), me));
        return d;
    }

    private JSONObject podcasterProfile(User me, Map<String, String> p) {
        User u = users.get(v(p, "podcaster_user_id"));
        if (u == null || !u.verified) {
            return fail("User not found.");
        }
        JSONObject details = profile(u);
        put(details, "subscribed", me.subscribed.contains(u.id) ? "1" : "0");
        JSONObject d = ok("Podcaster profile.");
        put(d, "details", details);
        put(d, "feed_list", feedArray(feedsOf(u.id), me));
        return d;
    }

    private JSONObject profileUpdate(User me, Map<String, String> p, Map<String, Upload> up) throws IOException {
        String email = p.containsKey("email") ? v(p, "email") : me.email;
        String username = p.containsKey("username") ? v(p, "username") : me.username;
        if (username.isEmpty()) {
            return fail("Please enter a username.");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return fail("Please enter a valid email.");
        }
        for (User x : users.values()) {
            if (x != me && x.email.equalsIgnoreCase(email)) {
                return fail("This email is already registered.");
            }
            if (x != me && x.username.equalsIgnoreCase(username)) {
                return fail("This username is already taken.");
            }
        }
        me.email = email;
        me.username = username;
        if (p.containsKey("first_name")) me.firstName = v(p, "first_name");
        if (p.containsKey("last_name")) me.lastName = v(p, "last_name");
        if (!v(p, "date_of_birth").isEmpty()) me.dob = isoDate(v(p, "date_of_birth"));
        String mobile = v(p, "mobile").isEmpty() ? v(p, "mobile_number") : v(p, "mobile");
        if (p.containsKey("mobile") || p.containsKey("mobile_number")) me.mobile = mobile;
        if (p.containsKey("tagline")) me.tagline = v(p, "tagline");
        if (p.containsKey("description")) me.description = v(p, "description");
        if (up.containsKey("image")) me.profilePic = save(up.get("image"));
        JSONObject d = ok("Your profile has been updated.");
        put(d, "details", ownDetails(me));
        return d;
    }

    private JSONObject toggleSubscribe(User me, Map<String, String> p) {
        User u = users.get(v(p, "subscribed_user_id"));
        if (u == null || u == me) {
            return fail("User not found.");
        }
        boolean now = !me.subscribed.remove(u.id);
        if (now) {
            me.subscribed.add(u.id);
        }
        JSONObject d = ok(now ? "Subscribed successfully." : "Unsubscribed successfully.");
        JSONObject details = new JSONObject();
        put(details, "subscribed", now ? "1" : "0");
        put(details, "total_subscribers", String.valueOf(subscribersOf(u.id).size()));
        put(d, "details", details);
        return d;
    }

    private JSONObject usersList(User me, Map<String, String> p) {
        List<User> list;
        if (v(p, "type").equals("subscribers_list")) {
            list = subscribersOf(me.id);
        } else if (v(p, "type").equals("subscribed_list")) {
            list = new ArrayList<>();
            for (String id : me.subscribed) list.add(users.get(id));
        } else {
            return fail("Unknown list type.");
        }
        JSONObject d = ok("Users list.");
        put(d, "details", userRows(list));
        return d;
    }

    private JSONObject blockList(User me) {
        List<User> list = new ArrayList<>();
        for (String id : me.blocked) list.add(users.get(id));
        JSONObject d = ok("Blocked users.");
        put(d, "detail", userRows(list));
        return d;
    }

    private JSONObject toggleBlock(User me, Map<String, String> p) {
        User u = users.get(v(p, "blocked_user_id"));
        if (u == null || u == me) {
            return fail("User not found.");
        }
        boolean now = !me.blocked.remove(u.id);
        if (now) {
            me.blocked.add(u.id);
        }
        return ok(now ? "User blocked." : "User unblocked.");
    }

    private JSONObject reportUser(User me, Map<String, String> p) {
        User u = users.get(v(p, "reported_user_id"));
        if (u == null || u == me) {
            return fail("User not found.");
        }
        if (v(p, "reason").isEmpty()) {
            return fail("Please enter a reason.");
        }
        Map<String, String> r = new LinkedHashMap<>();
        r.put("user_id", me.id);
        r.put("reported_user_id", u.id);
        r.put("reason", v(p, "reason"));
        r.put("created", now());
        reports.add(r);
        return ok("The user has been reported.");
    }

    /** Home: live sessions of the users I subscribe to, and their feeds and mine, newest first. */
    private JSONObject homeList(User me, Map<String, String> p) {
        List<Feed> list = new ArrayList<>();
        for (Feed f : feeds.values()) {
            if ((f.userId.equals(me.id) || me.subscribed.contains(f.userId)) && !me.blocked.contains(f.userId)) {
                list.add(f);
            }
        }
        Collections.reverse(list);
        JSONArray live = new JSONArray();
        for (Genre g : genres.values()) {
            if (g.active && me.subscribed.contains(g.userId) && !me.blocked.contains(g.userId)) {
                live.put(genreRow(g));
            }
        }
        JSONObject d = ok("Home list.");
        put(d, "genres_list", live);
        put(d, "feed_list", feedArray(page(list, p), me));
        return d;
    }

    private JSONObject addFeed(User me, Map<String, String> p, Map<String, Upload> up) throws IOException {
        if (v(p, "title").isEmpty()) {
            return fail("Please enter a title.");
        }
        if (!up.containsKey("audio_file")) {
            return fail("Please select an audio file.");
        }
        Feed f = new Feed();
        f.id = newId();
        f.userId = me.id;
        f.title = v(p, "title");
        f.duration = v(p, "duration").isEmpty() ? "00:00" : v(p, "duration");
        f.audio = save(up.get("audio_file"));
        f.image = up.containsKey("image") ? save(up.get("image")) : "";
        f.created = now();
        feeds.put(f.id, f);
        return ok("Your feed has been posted.");
    }

    private JSONObject editFeed(User me, Map<String, String> p, Map<String, Upload> up) throws IOException {
        Feed f = feeds.get(v(p, "feed_id"));
        if (f == null || !f.userId.equals(me.id)) {
            return fail("Feed not found.");
        }
        if (v(p, "title").isEmpty()) {
            return fail("Please enter a title.");
        }
        f.title = v(p, "title");
        if (up.containsKey("image")) {
            f.image = save(up.get("image"));
        }
        return ok("Your feed has been updated.");
    }

    private JSONObject feedDetails(User me, Map<String, String> p) {
        Feed f = feeds.get(v(p, "feed_id"));
        if (f == null) {
            return fail("This feed is no longer available.");
        }
        JSONArray comments = new JSONArray();
        for (Comment c : f.comments) {
            User u = users.get(c.userId);
            JSONObject o = new JSONObject();
            put(o, "id", c.id);
            put(o, "user_id", c.userId);
            put(o, "username", u.username);
            put(o, "comment", c.text);
            put(o, "profile_pic", u.profilePic);
            put(o, "created", c.created);
            comments.put(o);
        }
        JSONObject d = ok("Feed details.");
        put(d, "details", feedJson(f, me));
        put(d, "comment_list", comments);
        return d;
    }

    private JSONObject addComment(User me, Map<String, String> p) {
        Feed f = feeds.get(v(p, "feed_id"));
        if (f == null) {
            return fail("This feed is no longer available.");
        }
        if (v(p, "comment").isEmpty()) {
            return fail("Please enter comment.");
        }
        Comment c = new Comment();
        c.id = newId();
        c.userId = me.id;
        c.text = v(p, "comment");
        c.created = now();
        f.comments.add(c);
        notify(f, me, "feed_comment", "New comment", me.username + " commented on your feed \"" + f.title + "\".");
        return ok("Your comment has been added.");
    }

    private JSONObject feedLike(User me, Map<String, String> p) {
        Feed f = feeds.get(v(p, "feed_id"));
        if (f == null) {
            return fail("This feed is no longer available.");
        }
        boolean liked = !f.likes.remove(me.id);
        if (liked) {
            f.likes.add(me.id);
            notify(f, me, "feed_like", "New like", me.username + " liked your feed \"" + f.title + "\".");
        }
        JSONObject d = ok(liked ? "Feed liked." : "Feed unliked.");
        put(d, "total_likes", String.valueOf(f.likes.size()));
        put(d, "is_like", liked ? "1" : "0");
        return d;
    }

    private JSONObject deleteFeed(User me, Map<String, String> p) {
        Feed f = feeds.get(v(p, "feed_id"));
        if (f == null || !f.userId.equals(me.id)) {
            return fail("Feed not found.");
        }
        feeds.remove(f.id);
        notes.removeIf(n -> n.recordId.equals(f.id));
        return ok("Your feed has been deleted.");
    }

    private JSONObject categoryList() {
        JSONArray a = new JSONArray();
        for (int i = 0; i < CATEGORIES.length; i++) {
            JSONObject o = new JSONObject();
            put(o, "id", String.valueOf(i + 1));
            put(o, "name", CATEGORIES[i]);
            a.put(o);
        }
        JSONObject d = ok("Category list.");
        put(d, "detail", a);
        return d;
    }

    private JSONObject addGenre(User me, Map<String, String> p, Map<String, Upload> up) throws IOException {
        if (category(v(p, "category_id")).isEmpty()) {
            return fail("Please select a category.");
        }
        if (v(p, "title").isEmpty()) {
            return fail("Please enter a title.");
        }
        for (Genre old : genres.values()) {
            if (old.userId.equals(me.id)) {
                old.active = false;     // one live session per user at a time
            }
        }
        Genre g = new Genre();
        g.id = newId();
        g.uniqueId = "live_" + g.id + "_" + Integer.toHexString(random.nextInt(0x1000000));
        g.userId = me.id;
        g.categoryId = v(p, "category_id");
        g.title = v(p, "title");
        g.subtitle = v(p, "subtitle");
        g.image = up.containsKey("image") ? save(up.get("image")) : "";
        g.created = now();
        genres.put(g.id, g);
        JSONObject d = ok("Your live session has started.");
        put(d, "details", genreRow(g));
        return d;
    }

    private JSONObject genreDetail(User me, Map<String, String> p) {
        Genre g = genres.get(v(p, "genre_id"));
        if (g == null || (!v(p, "genre_user_id").isEmpty() && !v(p, "genre_user_id").equals(g.userId))) {
            return fail("Live session not found.");
        }
        if (!g.active) {
            return fail("This live session has ended.");
        }
        if (!me.id.equals(g.userId)) {
            g.listeners.add(me.id);
        }
        JSONObject detail = genreRow(g);
        put(detail, "liked", g.likes.contains(me.id) ? "1" : "0");
        put(detail, "subscribed", me.subscribed.contains(g.userId) ? "1" : "0");
        put(detail, "total_listners", String.valueOf(g.listeners.size()));
        JSONObject d = ok("Live session details.");
        put(d, "detail", detail);
        return d;
    }

    /** A listener likes a live session (once; liking again changes nothing). */
    private JSONObject genreLike(User me, Map<String, String> p) {
        Genre g = genres.get(v(p, "genre_id"));
        if (g == null || !g.active) {
            return fail("Live session not found.");
        }
        g.likes.add(me.id);
        JSONObject d = ok("Live session liked.");
        put(d, "total_likes", String.valueOf(g.likes.size()));
        put(d, "is_like", "1");
        return d;
    }

    private JSONObject completeGenre(User me, Map<String, String> p) {
        Genre g = genres.get(v(p, "genre_id"));
        if (g == null || !g.userId.equals(me.id)) {
            return fail("Live session not found.");
        }
        g.active = false;
        return ok("Your live session has ended.");
    }

    private JSONObject search(User me, Map<String, String> p) {
        String k = v(p, "keyword").toLowerCase(Locale.ROOT);
        if (k.isEmpty()) {
            return fail("Please enter a keyword.");
        }
        JSONArray live = new JSONArray();
        for (Genre g : genres.values()) {
            if (g.active && !me.blocked.contains(g.userId) && g.title.toLowerCase(Locale.ROOT).contains(k)) {
                live.put(genreRow(g));
            }
        }
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            String names = (u.username + " " + u.firstName + " " + u.lastName).toLowerCase(Locale.ROOT);
            if (u != me && u.verified && !me.blocked.contains(u.id) && names.contains(k)) {
                found.add(u);
            }
        }
        JSONObject d = ok("Search results.");
        put(d, "podcast_list", live);
        put(d, "user_list", userRows(found));
        return d;
    }

    private JSONObject notificationList(User me, Map<String, String> p) {
        List<Note> mine = new ArrayList<>();
        for (Note n : notes) {
            if (n.toUserId.equals(me.id)) mine.add(n);
        }
        Collections.reverse(mine);
        if (v(p, "page").isEmpty() || v(p, "page").equals("1")) {
            me.unread = 0;
        }
        JSONArray a = new JSONArray();
        for (Note n : page(mine, p)) {
            JSONObject o = new JSONObject();
            put(o, "notification_id", n.id);
            put(o, "user_id", n.fromUserId);
            put(o, "notification_title", n.title);
            put(o, "notification_description", n.description);
            put(o, "creation_datetime", n.created);
            put(o, "notification_type", n.type);
            put(o, "record_id", n.recordId);
            a.put(o);
        }
        JSONObject d = ok(mine.isEmpty() ? "Notification list is empty." : "Notification list.");
        put(d, "notification_list", a);
        return d;
    }

    // ------------------------------------------------------------------ shapes

    /** The signed-in user's own details, as login, verification, get_user_profile and profile_update return them. */
    private JSONObject ownDetails(User u) {
        JSONObject o = profile(u);
        put(o, "mobile_auth_token", u.token == null ? "" : u.token);
        put(o, "login_type", u.loginType);
        put(o, "dob", u.dob);
        put(o, "badge_count", String.valueOf(u.unread));
        put(o, "unread_notification", String.valueOf(u.unread));
        put(o, "password", "");     // a password is never sent back
        return o;
    }

    private JSONObject profile(User u) {
        JSONObject o = new JSONObject();
        int likes = 0, listeners = 0;
        String lastLive = "";
        for (Feed f : feeds.values()) {
            if (f.userId.equals(u.id)) likes += f.likes.size();
        }
        for (Genre g : genres.values()) {
            if (g.userId.equals(u.id)) {
                likes += g.likes.size();
                listeners += g.listeners.size();
                lastLive = g.created;
            }
        }
        put(o, "user_id", u.id);
        put(o, "email", u.email);
        put(o, "username", u.username);
        put(o, "mobile", u.mobile);
        put(o, "first_name", u.firstName);
        put(o, "last_name", u.lastName);
        put(o, "fullname", (u.firstName + " " + u.lastName).trim());
        put(o, "tagline", u.tagline);
        put(o, "profile_pic", u.profilePic);
        put(o, "description", u.description);
        put(o, "total_subscribed", String.valueOf(u.subscribed.size()));
        put(o, "total_subscribers", String.valueOf(subscribersOf(u.id).size()));
        put(o, "total_likes", String.valueOf(likes));
        put(o, "total_listners", String.valueOf(listeners));
        put(o, "last_online", lastLive);
        return o;
    }

    /** One feed, with both id keys: lists of profiles read "id", the home list reads "feed_id". */
    private JSONObject feedJson(Feed f, User viewer) {
        User owner = users.get(f.userId);
        JSONObject o = new JSONObject();
        put(o, "id", f.id);
        put(o, "feed_id", f.id);
        put(o, "title", f.title);
        put(o, "user_id", f.userId);
        put(o, "username", owner.username);
        put(o, "tagline", owner.tagline);
        put(o, "profile_pic", owner.profilePic);
        put(o, "image", f.image);
        put(o, "audio_file", f.audio);
        put(o, "duration", f.duration);
        put(o, "is_like", f.likes.contains(viewer.id) ? "1" : "0");
        put(o, "total_like", String.valueOf(f.likes.size()));
        put(o, "total_comment", String.valueOf(f.comments.size()));
        put(o, "created", f.created);
        return o;
    }

    private JSONArray feedArray(List<Feed> list, User viewer) {
        JSONArray a = new JSONArray();
        for (Feed f : list) a.put(feedJson(f, viewer));
        return a;
    }

    /** A live session as genres_list, podcast_list, add_genre and genre_detail show it. */
    private JSONObject genreRow(Genre g) {
        JSONObject o = new JSONObject();
        put(o, "id", g.id);
        put(o, "genre_id", g.id);
        put(o, "unique_id", g.uniqueId);
        put(o, "genre_user_id", g.userId);
        put(o, "username", users.get(g.userId).username);
        put(o, "category_id", g.categoryId);
        put(o, "category_name", category(g.categoryId));
        put(o, "title", g.title);
        put(o, "subtitle", g.subtitle);
        put(o, "image", g.image);
        put(o, "created", g.created);
        put(o, "total_likes", g.likes.size());
        return o;
    }

    private static JSONArray userRows(List<User> list) {
        JSONArray a = new JSONArray();
        for (User u : list) {
            JSONObject o = new JSONObject();
            put(o, "user_id", u.id);
            put(o, "username", u.username);
            put(o, "tagline", u.tagline);
            put(o, "profile_pic", u.profilePic);
            a.put(o);
        }
        return a;
    }

    // ------------------------------------------------------------------ helpers

    private void notify(Feed f, User from, String type, String title, String text) {
        User owner = users.get(f.userId);
        if (owner == from) {
            return;
        }
        Note n = new Note();
        n.id = newId();
        n.toUserId = owner.id;
        n.fromUserId = from.id;
        n.title = title;
        n.description = text;
        n.created = now();
        n.type = type;
        n.recordId = f.id;
        notes.add(n);
        owner.unread++;
    }

    private List<Feed> feedsOf(String userId) {
        List<Feed> list = new ArrayList<>();
        for (Feed f : feeds.values()) {
            if (f.userId.equals(userId)) list.add(f);
        }
        list.sort(Comparator.comparingInt((Feed f) -> Integer.parseInt(f.id)).reversed());
        return list;
    }

    private List<User> subscribersOf(String userId) {
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u.subscribed.contains(userId)) list.add(u);
        }
        return list;
    }

    /** One page of a list, from the 1-based page and limit parameters (limit 10 if not sent). */
    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int page = Math.max(1, number(v(p, "page"), 1));
        int limit = Math.max(1, number(v(p, "limit"), 10));
        int from = (int) Math.min((long) (page - 1) * limit, list.size());
        return list.subList(from, Math.min(from + limit, list.size()));
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String category(String id) {
        int i = number(id, 0);
        return i >= 1 && i <= CATEGORIES.length ? CATEGORIES[i - 1] : "";
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) return u;
        }
        return null;
    }

    /** "Mails" a fresh four-digit code: kept in the outbox and written to the log. */
    private String mail(String email, String purpose) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        outbox.add(new String[]{email, code, "Your " + purpose + " code is " + code + "."});
        System.out.println("[backend] mail to " + email + ": your " + purpose + " code is " + code);
        return code;
    }

    private String save(Upload u) throws IOException {
        String name = newId() + "_" + u.filename.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        Files.write(files.resolve(name), u.content);
        return "uploads/" + name;
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String now() {
        return LocalDateTime.now(ZoneOffset.UTC).format(STAMP);
    }

    /** The sign-up and profile screens send the birth date as shown ("Jun 20, 2013"); it is kept as yyyy-MM-dd. */
    private static String isoDate(String shown) {
        try {
            return LocalDate.parse(shown.replaceAll(",\\s*", ","), DOB_SHOWN).toString();
        } catch (RuntimeException e) {
            return shown;
        }
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    private static JSONObject status(String status, String msg) {
        JSONObject o = new JSONObject();
        put(o, "status", status);
        put(o, "msg", msg);
        return o;
    }

    private static JSONObject ok(String msg) {
        return status("1", msg);
    }

    private static JSONObject fail(String msg) {
        return status("0", msg);
    }

    private static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
