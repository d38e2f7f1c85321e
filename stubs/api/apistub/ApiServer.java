/*
 * Stands in for the app's REST backend, the server behind R.string.app_url (http://127.0.0.1:8089/):
 * every endpoint of com.zendalix.enjoin.api.EventInterface and UserInterface, the reachability GET of
 * app_url, the web pages the app links to (agreement, privacy, forgot password, account settings,
 * tickets) and the images the data names (/images/<name>.png from stubs/api/images).
 * State lives in memory, loaded from stubs/api/data.json (or the file named by -Dapistub.data); its
 * dates are day offsets from the day the data is loaded. Start in-process with ApiServer.start(),
 * or alone with: java -cp <classes>:<gson.jar> apistub.ApiServer
 */
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class ApiServer {
    public static final int PORT = 8089;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    public static final String CLIENT_ID = "ANDROID", CLIENT_SECRET = "enjoin-local-secret";
    /** Lifetime of access tokens in seconds (refresh tokens live 30 days); tests may shorten it. */
    public static long accessTokenSeconds = 3600;
    /** Items per page of every paged list (enough to fill a phone's list); pages start at 1. */
    public static int pageSize = 10;
    private static final String DENIED = "Authorization has been denied for this request.";
    private static ApiServer running;

    private final HttpServer http;
    private final Path dataFile;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private JsonObject db;
    private LocalDate today;
    private final Map<String, JsonObject> byId = new HashMap<>();   // "kind:id" -> object
    private final Map<String, String[]> owners = new HashMap<>();   // "kind:id" -> {event id, owner id}
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> devices = new LinkedHashMap<>();
    private int seq;
    private Req req;   // the request being routed; routing runs under the server's lock

    private static final class Token {
        final String user, device; final long expires; final boolean refresh;
        Token(String user, String device, long expires, boolean refresh) {
            this.user = user; this.device = device; this.expires = expires; this.refresh = refresh;
        }
    }

    /** A reply other than 200: thrown by the handlers, written by handle(). */
    private static final class Reply extends RuntimeException {
        final int code; final JsonObject body;
        Reply(int code, JsonObject body) { super(null, null, false, false); this.code = code; this.body = body; }
    }

    private static final class Req {
        String path, key;
        final Map<String, String> p = new HashMap<>();
        JsonElement json;
        HttpExchange x;
    }

    private ApiServer() throws IOException {
        String p = System.getProperty("apistub.data");
        dataFile = Paths.get(p != null ? p : "stubs/api/data.json").toAbsolutePath();
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "apistub"); t.setDaemon(true); return t; }));
        http.createContext("/", this::handle);
    }

    /** Starts the server once (per class loader) and returns it; later calls return the running one. */
    public static synchronized ApiServer start() {
        if (running == null) {
            try {
                running = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException("API stand-in cannot start on port " + PORT, e);
            }
            running.http.start();
        }
        return running;
    }

    public void stop() {
        synchronized (ApiServer.class) {
            http.stop(0);
            if (running == this) running = null;
        }
    }

    /** Reloads the state from the data file (dates re-anchored to today) and forgets tokens, uploads and devices. */
    public synchronized void reset() {
        try {
            load();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("API stand-in listening on " + BASE + "/ with data " + running.dataFile);
    }

    /** Push tokens registered so far, by device id (for tests). */
    public synchronized Map<String, String> deviceTokens() { return new LinkedHashMap<>(devices); }

    /** Answers stored for a questionnaire or game, by user id or "device:<id>" (for tests). */
    public synchronized JsonObject answers(String setId) { return map(db.getAsJsonObject("answers"), setId).deepCopy(); }

    /** Contact requests sent to a booth so far (for tests). */
    public synchronized JsonArray requests(String boothId) { JsonObject b = find("booth", boothId); return b.has("requests") ? b.getAsJsonArray("requests").deepCopy() : new JsonArray(); }

    /** Sets the latest app version that push registration answers with (for tests; reset() restores it). */
    public synchronized void setVersion(int version, String whatsnew) { db.add("version", o("version", version, "whatsnew", whatsnew)); }

    private void load() throws IOException {
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            db = gson.fromJson(r, JsonObject.class);
        }
        today = LocalDate.now();
        byId.clear(); owners.clear(); tokens.clear(); uploads.clear(); devices.clear();
        seq = 100;
        db.add("answers", new JsonObject());
        for (String k : new String[]{"user", "category", "province"}) for (JsonObject o : list(db, k.equals("category") ? "categories" : k + "s")) put(k, o, null, null);
        for (JsonObject e : list(db, "events")) {
            String id = s(e, "id");
            put("event", e, id, null);
            put("set", e.getAsJsonObject("questionnaire"), id, id);
            put("set", e.getAsJsonObject("game"), id, id);
            for (JsonObject c : list(e, "booth_categories")) put("boothcat", c, id, null);
            for (JsonObject a : list(e, "agenda")) put("agenda", a, id, null);
            for (JsonObject p : list(e, "promotions")) put("promotion", p, id, s(p, "booth"));
            for (JsonObject q : list(e, "qa")) put("qa", q, id, s(q, "agenda"));
            for (JsonObject f : list(e, "floors")) {
                put("floor", f, id, null);
                for (JsonObject b : list(f, "booths")) {
                    put("booth", b, id, s(f, "id"));
                    put("set", b.getAsJsonObject("questionnaire"), id, s(b, "id"));
                }
            }
        }
    }

    private void put(String kind, JsonObject o, String event, String owner) {
        if (o == null) return;
        byId.put(kind + ":" + s(o, "id"), o);
        owners.put(kind + ":" + s(o, "id"), new String[]{event, owner});
    }

    private JsonObject find(String kind, String id) { return byId.get(kind + ":" + id); }

    private JsonObject need(String kind, String id) {
        JsonObject o = find(kind, id);
        if (o == null) throw fail(404, "No " + kind + " with id " + id + ".");
        return o;
    }

    /** The event an object belongs to. */
    private JsonObject eventOf(String kind, JsonObject o) { return find("event", owners.get(kind + ":" + s(o, "id"))[0]); }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        int code = 200;
        Object out;
        try {
            Req r = new Req();
            r.x = x;
            r.path = ("/" + x.getRequestURI().getPath()).replaceAll("/+", "/").replaceAll("(.)/$", "$1");
            r.key = x.getRequestMethod() + " " + r.path.toLowerCase();
            form(x.getRequestURI().getRawQuery(), r.p);
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("x-www-form-urlencoded")) form(body, r.p);
            else if (type.contains("json") && !body.isBlank()) {
                try { r.json = gson.fromJson(body, JsonElement.class); } catch (RuntimeException e) { throw fail(400, "The body is not valid JSON."); }
            }
            synchronized (this) {
                req = r;
                out = r.path.startsWith("/api/") ? route(r) : web(r);
            }
        } catch (Reply e) {
            code = e.code;
            out = e.body;
        } catch (RuntimeException e) {
            code = 500;
            out = o("message", "Server error: " + e);
        }
        String type = "application/json; charset=utf-8";
        byte[] body;
        if (out instanceof byte[]) {
            body = (byte[]) out;
            type = x.getRequestURI().getPath().endsWith(".png") ? "image/png" : "image/jpeg";
        } else if (out instanceof String) {
            body = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else body = gson.toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        try (OutputStream os = x.getResponseBody()) { os.write(body); }
    }

    private static void form(String s, Map<String, String> into) {
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) into.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** A form or query parameter of the request; empty counts as missing. */
    private String p(String k) {
        String v = req.p.get(k);
        return v == null || v.isEmpty() ? null : v;
    }

    private String header(String k) { return req.x.getRequestHeaders().getFirst(k); }

    private int page() {
        try { return Math.max(1, Integer.parseInt(req.p.getOrDefault("page", "1"))); } catch (NumberFormatException e) { return 1; }
    }

    private JsonObject body() {
        if (req.json == null || !req.json.isJsonObject()) throw fail(400, "A JSON object body is required.");
        return req.json.getAsJsonObject();
    }

    private Object route(Req r) {
        String cid = p("client_id") != null ? p("client_id") : header("client_id");
        String secret = p("client_secret") != null ? p("client_secret") : header("client_secret");
        if (!CLIENT_ID.equals(cid) || !CLIENT_SECRET.equals(secret))
            throw new Reply(400, o("error", "invalid_clientId", "error_description", "Unknown client_id or client_secret."));
        String id = p("id");
        switch (r.key) {
            case "POST /api/account/login": return login();
            case "POST /api/v3/account/facebooklogin": return socialLogin("fb_id", facebookId(p("token")));
            case "POST /api/v3/account/googlelogin": return socialLogin("google_id", googleEmail(p("token")));
            case "POST /api/v3/account/registeremail": return registerEmail(me());
            case "POST /api/v3/account/register": return register(body());
            case "GET /api/v3/account/resendconfirmedemail": return resendConfirmation(me());
            case "POST /api/v3/account/changepassword": return changePassword(me());
            case "POST /api/v3/account/logout": return logout(me());
            case "GET /api/v3/user": return profile(me());
            case "POST /api/v3/user": return updateProfile(me(), body());
            case "GET /api/v3/province": return db.get("provinces");
            case "GET /api/v3/user/interest": return interests(me());
            case "POST /api/v3/user/interest": return setInterests(me(), arr(body(), "interests"));
            case "POST /api/v3/notification/register": return registerDevice(body());
            case "GET /api/v3/contactlist": return contactLists(me());
            case "GET /api/v3/contact": return contactDetail(me(), id, p("events"));
            case "POST /api/v3/contact/add": return saveContact(me(), id, p("events"), true);
            case "POST /api/v3/contact/update": return saveContact(me(), id, p("events"), false);
            case "POST /api/v3/contact/remove": return removeContact(me(), id, p("events"));
            case "GET /api/v4/explorev2": return explore(opt(), page());
            case "GET /api/v3/event/search": return search(opt(), p("name"), p("category"));
            case "GET /api/v3/category/event": return db.get("categories");
            case "GET /api/v3/explore/search": return exploreMap(opt(), req.p.get("date"));
            case "GET /api/v3/event/dashboard": return dashboard(opt(), need("event", id));
            case "GET /api/v3/event/info": return info(need("event", id));
            case "GET /api/v3/event/booth": return floors(opt(), need("event", id), null);
            case "GET /api/v3/event/agenda": return agenda(opt(), need("event", id));
            case "GET /api/v3/event/ticket": return tickets(me(), need("event", id));
            case "GET /api/v3/event/gallery": return page(arr(need("event", id), "gallery"), 10);
            case "GET /api/v3/event/promotion": return promotions(need("event", id));
            case "GET /api/v3/event/attendee": return attendees(need("event", id));
            case "GET /api/v3/event/review": return arr(need("event", id), "reviews");
            case "GET /api/v3/promotion/info": return promotionDetail(opt(), need("promotion", id));
            case "GET /api/v3/redeem": return redeemCode(me(), need("promotion", id));
            case "POST /api/v3/redeem/use": return useCode(me(), need("promotion", id), p("code"));
            case "GET /api/v3/brochure/list": return arr(need("promotion", id), "brochures");
            case "GET /api/v3/category/booth": return arr(need("event", id), "booth_categories");
            case "GET /api/v3/booth/search": return boothSearch(opt(), need("event", id), p("name"), p("category"));
            case "GET /api/v3/exhibitor/info": return boothInfo(opt(), need("booth", id));
            case "POST /api/v3/request/contact": return requestContact(me(), need("booth", p("booth")));
            case "POST /api/v3/event/save": return mark(me(), "saved", need("event", id), true, "Event saved.");
            case "POST /api/v3/event/unsave": return mark(me(), "saved", need("event", id), false, "Event no longer saved.");
            case "POST /api/v3/event/join": return join(me(), need("event", id));
            case "POST /api/v3/event/unjoin": return unjoin(me(), need("event", id));
            case "POST /api/v3/wishlist/add": return mark(me(), "wishlist", need("booth", id), true, "Added to wish list.");
            case "POST /api/v3/wishlist/remove": return mark(me(), "wishlist", need("booth", id), false, "Removed from wish list.");
            case "GET /api/v3/myevent/upcomingticket": return myEvents(me(), true);
            case "GET /api/v3/myevent/past": return myEvents(me(), false);
            case "GET /api/v3/agenda/info": return agendaInfo(opt(), need("agenda", id));
            case "GET /api/v3/agenda/qa/list": return questions(opt(), need("agenda", id));
            case "POST /api/v3/agenda/qa": return ask(me(), need("agenda", id), p("question"));
            case "POST /api/v3/agenda/qa/vote": return vote(me(), need("qa", id));
            case "GET /api/v3/event/question": return questionSet(need("event", id).getAsJsonObject("questionnaire"));
            case "GET /api/v3/booth/question": return questionSet(need("booth", id).getAsJsonObject("questionnaire"));
            case "GET /api/v3/event/game": return questionSet(need("event", id).getAsJsonObject("game"));
            case "POST /api/v3/question/answer": return answer(body());
            default: throw fail(404, "No HTTP resource was found that matches the request URI.");
        }
    }

    /** Outside /api/: images, the e-mail confirmation link and the pages of data.json ("" is the reachability check). */
    private Object web(Req r) {
        if (!r.key.startsWith("GET ")) throw fail(405, "Only GET is served here.");
        if (r.path.startsWith("/images/")) {
            String name = r.path.substring(8);
            Path f = dataFile.resolveSibling("images").resolve(name);
            try {
                if (uploads.containsKey(name)) return uploads.get(name);
                if (!name.contains("..") && Files.isRegularFile(f)) return Files.readAllBytes(f);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            throw fail(404, "No image " + name + ".");
        }
        String page = r.path.substring(1).toLowerCase();
        if (page.equals("account/confirm")) {
            JsonObject u = userBy("email", p("email"));
            if (u == null) throw fail(404, "Unknown e-mail address.");
            u.addProperty("confirmed", true);
            return html("E-mail confirmed", s(u, "email") + " is confirmed. Thank you.");
        }
        String text = s(db.getAsJsonObject("pages"), page);
        if (text == null) throw fail(404, "No page " + r.path + ".");
        return html(page.isEmpty() ? "Enjoin" : page, text);
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }

    // ---------------------------------------------------------------- accounts

    /** The signed-in user, or null without a token; 401 for a token that is unknown, expired or revoked. */
    private JsonObject opt() {
        String h = header("Authorization");
        if (h == null || !h.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        Token t = tokens.get(h.substring(7).trim());
        if (t == null || t.refresh || t.expires < now()) throw new Reply(401, o("message", DENIED));
        return find("user", t.user);
    }

    /** The signed-in user; 401 without one. */
    private JsonObject me() {
        JsonObject u = opt();
        if (u == null) throw new Reply(401, o("message", DENIED));
        return u;
    }

    private String device() { return p("device_id") != null ? p("device_id") : header("device_id"); }

    private JsonObject issue(JsonObject u, boolean isNew) {
        String access = UUID.randomUUID().toString().replace("-", ""), refresh = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, new Token(s(u, "id"), device(), now() + accessTokenSeconds, false));
        tokens.put(refresh, new Token(s(u, "id"), device(), now() + 30 * 86400, true));
        return o("access_token", access, "token_type", "bearer", "refresh_token", refresh, "username", username(u),
                "expires_in", accessTokenSeconds, "has_email", s(u, "email") != null, "is_new", isNew);
    }

    private static String username(JsonObject u) {
        return s(u, "email") != null ? s(u, "email") : "facebook:" + s(u, "fb_id");
    }

    /** grant_type password checks the password; refresh_token gives a new access token for a valid refresh token (with the e-mail or facebook:<fb_id> as user name). */
    private JsonObject login() {
        String grant = String.valueOf(p("grant_type"));
        JsonObject u = null;
        if (grant.equals("password")) {
            u = userBy("email", p("username"));
            if (u == null || s(u, "password") == null || !s(u, "password").equals(req.p.get("password")))
                throw new Reply(400, o("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
        } else if (grant.equals("refresh_token")) {
            Token t = tokens.get(String.valueOf(p("refresh_token")));
            if (t != null) u = find("user", t.user);
            if (u == null || !t.refresh || t.expires < now() || (p("username") != null && !p("username").equalsIgnoreCase(username(u))
                    && !p("username").equalsIgnoreCase("facebook:" + s(u, "fb_id"))))   // either name of the account
                throw new Reply(400, o("error", "invalid_grant", "error_description", "The refresh token is invalid or has expired."));
        } else throw new Reply(400, o("error", "unsupported_grant_type"));
        return issue(u, false);
    }

    /** Facebook stand-in token: fb-access-<facebookUserId>. */
    private static String facebookId(String token) {
        if (token == null || !token.matches("fb-access-\\w+")) throw fail(400, "The Facebook token is not valid.");
        return token.substring(10);
    }

    /** Google stand-in code or id token: google-code-<email>. */
    private static String googleEmail(String token) {
        if (token == null || !token.startsWith("google-code-")) throw fail(400, "The Google sign-in code is not valid.");
        return checkEmail(token.substring(12));
    }

    /** Signs in the account of a Facebook or Google identity; an identity never seen gets a new account (is_new). */
    private JsonObject socialLogin(String field, String identity) {
        boolean google = field.equals("google_id");
        JsonObject u = userBy(field, identity);
        if (u == null && google && (u = userBy("email", identity)) != null) u.addProperty(field, identity);   // links an e-mail account
        if (u != null) return issue(u, false);
        u = newUser(google ? identity : null, null);
        u.addProperty(field, identity);
        u.addProperty("firstname", google ? identity.substring(0, 1).toUpperCase() + identity.substring(1, identity.indexOf('@')) : "Facebook");
        u.addProperty("lastname", google ? "Google" : "User " + identity);
        if (google) u.addProperty("image", BASE + "/images/avatar.png");
        return issue(u, true);
    }

    private JsonObject newUser(String email, String password) {
        JsonObject u = o("id", "u" + (++seq), "email", email, "password", password, "confirmed", password == null);
        for (String k : new String[]{"interests", "joined", "saved", "wishlist", "contacts"}) u.add(k, new JsonArray());
        u.add("tickets", new JsonObject());
        db.getAsJsonArray("users").add(u);
        put("user", u, null, null);
        return u;
    }

    private JsonObject userBy(String field, String value) {
        for (JsonObject u : list(db, "users")) if (value != null && value.equalsIgnoreCase(s(u, field))) return u;
        return null;
    }

    private static String checkEmail(String email) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail(400, "Please enter a valid e-mail address.");
        return email.trim().toLowerCase();
    }

    private String freeEmail(JsonObject self, String email) {
        JsonObject other = userBy("email", checkEmail(email));
        if (other != null && other != self) throw fail(400, "The e-mail " + email.trim() + " is already registered.");
        return email.trim().toLowerCase();
    }

    private static void checkPassword(String password, String confirm) {
        if (password == null || password.length() < 6) throw fail(400, "The password must be at least 6 characters long.");
        if (!password.equals(confirm)) throw fail(400, "The password and its confirmation do not match.");
    }

    private JsonObject register(JsonObject b) {
        String email = freeEmail(null, s(b, "username"));
        checkPassword(s(b, "password"), s(b, "confirmpassword"));
        newUser(email, s(b, "password")).addProperty("confirm_sent", 1);
        return o("message", "Registration complete. A confirmation e-mail has been sent to " + email + ".", "username", email);
    }

    /** Gives an account without e-mail (a Facebook one) its address. */
    private JsonObject registerEmail(JsonObject u) {
        String email = freeEmail(u, p("username"));
        u.addProperty("email", email);
        u.addProperty("confirmed", false);
        u.addProperty("confirm_sent", 1);
        return o("message", "Your e-mail has been saved. A confirmation e-mail has been sent to " + email + ".", "username", email, "has_email", true);
    }

    /** Counts the e-mail as sent; its link, GET /account/confirm?email=..., confirms the address. */
    private JsonObject resendConfirmation(JsonObject u) {
        if (s(u, "email") == null) throw fail(400, "Your account has no e-mail address.");
        if (bool(u, "confirmed")) throw fail(400, "Your e-mail is already confirmed.");
        u.addProperty("confirm_sent", (u.has("confirm_sent") ? u.get("confirm_sent").getAsInt() : 0) + 1);
        return o("message", "A confirmation e-mail has been sent to " + s(u, "email") + ".", "link", BASE + "/account/confirm?email=" + s(u, "email"));
    }

    private JsonObject changePassword(JsonObject u) {
        if (s(u, "password") == null) throw fail(400, "This account signs in with Facebook or Google and has no password.");
        if (!s(u, "password").equals(req.p.get("old_password"))) throw fail(400, "The old password is incorrect.");
        checkPassword(req.p.get("new_password"), req.p.get("confirm_password"));
        u.addProperty("password", req.p.get("new_password"));
        return issue(u, false);
    }

    /** Ends the sessions of the device: the current token and every token issued to the device stop working. */
    private JsonObject logout(JsonObject u) {
        String dev = p("deviceId") != null ? p("deviceId") : device(), current = header("Authorization").substring(7).trim();
        tokens.entrySet().removeIf(t -> t.getKey().equals(current) || (t.getValue().user.equals(s(u, "id")) && dev != null && dev.equals(t.getValue().device)));
        return o("message", "Signed out.");
    }

    // ---------------------------------------------------------------- profile, interests, devices, contacts

    private static final String[] PROFILE = {"firstname", "lastname", "email", "gender", "company", "position", "telephone",
            "website", "address", "province", "postal", "facebook", "twitter", "youtube", "instagram"};

    private JsonObject profile(JsonObject u) {
        JsonObject p = o("id", s(u, "id"), "image", s(u, "image"), "province_name", s(find("province", s(u, "province")), "name"));
        for (String k : PROFILE) p.add(k, u.has(k) ? u.get(k) : JsonNull.INSTANCE);
        return p;
    }

    /** Sets the fields sent; image is Base64 (saved and served under /images/uploads/) or "*DELETE*". */
    private JsonObject updateProfile(JsonObject u, JsonObject b) {
        if (s(b, "email") != null && !s(b, "email").equalsIgnoreCase(String.valueOf(s(u, "email")))) {
            b.addProperty("email", freeEmail(u, s(b, "email")));
            u.addProperty("confirmed", false);
        }
        if ("".equals(s(b, "province"))) { b.remove("province"); u.remove("province"); }   // "---": no province
        if (s(b, "province") != null) need("province", s(b, "province"));
        for (String k : PROFILE) if (s(b, k) != null) u.addProperty(k, s(b, k));
        String image = s(b, "image");
        if ("*DELETE*".equals(image)) u.add("image", JsonNull.INSTANCE);
        else if (image != null) {
            String name = "uploads/" + s(u, "id") + "-" + (++seq) + ".jpg";
            try { uploads.put(name, Base64.getMimeDecoder().decode(image)); } catch (IllegalArgumentException e) { throw fail(400, "The image is not valid Base64."); }
            u.addProperty("image", BASE + "/images/" + name);
        }
        return o("message", "Your profile has been updated.");
    }

    private JsonArray interests(JsonObject u) {
        JsonArray out = new JsonArray();
        for (JsonObject c : list(db, "categories")) {
            JsonObject i = c.deepCopy();
            i.addProperty("is_select", has(arr(u, "interests"), s(c, "id")));
            out.add(i);
        }
        return out;
    }

    private JsonObject setInterests(JsonObject u, JsonArray ids) {
        for (JsonElement id : ids) need("category", id.getAsString());
        u.add("interests", ids);
        return o("message", "Your interests have been saved.");
    }

    /** Push-token registration; answers with the latest app version and what is new in it. */
    private JsonObject registerDevice(JsonObject b) {
        if (s(b, "device_id") == null || s(b, "device_token") == null) throw fail(400, "device_id and device_token are required.");
        devices.put(s(b, "device_id"), s(b, "device_token"));
        return db.getAsJsonObject("version");
    }

    /** A person as a Contact (without the fields of the contact record). */
    private JsonObject person(JsonObject u, String event) {
        JsonObject c = profile(u);
        c.add("province", c.remove("province_name"));
        JsonArray joined = new JsonArray();
        for (JsonElement e : arr(u, "joined")) joined.add(o("name", s(find("event", e.getAsString()), "name")));
        c.add("event_joined", joined);
        c.addProperty("event_id", event);
        c.addProperty("event_name", s(find("event", event), "name"));
        return c;
    }

    private JsonObject contact(JsonObject rec) {
        JsonObject c = person(find("user", s(rec, "id")), s(rec, "event"));
        for (String k : new String[]{"contact_id", "rate", "comment", "purchase_time", "purchase_authority", "note"}) c.add(k, rec.get(k));
        return c;
    }

    /** The user's contacts grouped by the event where they met. */
    private JsonArray contactLists(JsonObject u) {
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (JsonObject rec : list(u, "contacts"))
            groups.computeIfAbsent(s(rec, "event") != null ? s(find("event", s(rec, "event")), "name") : "Other contacts", // added by scan, at no event
                    k -> new JsonArray()).add(contact(rec));
        JsonArray out = new JsonArray();
        groups.forEach((name, l) -> out.add(o("name", name, "contacts", l)));
        return out;
    }

    private JsonObject contactRecord(JsonObject u, String id, String event) {
        for (JsonObject rec : list(u, "contacts"))
            if (s(rec, "id").equals(id) && (event == null || event.equals(s(rec, "event")))) return rec;
        return null;
    }

    private JsonObject contactDetail(JsonObject u, String id, String event) {
        JsonObject rec = contactRecord(u, id, event);
        return rec != null ? contact(rec) : person(need("user", id), event);
    }

    private JsonObject saveContact(JsonObject u, String id, String event, boolean add) {
        need("user", id);
        if (id.equals(s(u, "id"))) throw fail(400, "You cannot add yourself as a contact.");
        if (event != null) need("event", event);
        JsonObject rec = contactRecord(u, id, event);
        if (add && rec != null) throw fail(400, "This person is already in your contacts.");
        if (!add && rec == null) throw fail(404, "This person is not in your contacts.");
        int rate;
        try { rate = Integer.parseInt(req.p.getOrDefault("rate", "0")); } catch (NumberFormatException e) { rate = -1; }
        if (rate < 0 || rate > 5) throw fail(400, "rate must be a number from 0 to 5.");
        if (add) u.getAsJsonArray("contacts").add(rec = o("contact_id", "k" + (++seq), "id", id, "event", event));
        rec.addProperty("rate", rate);
        for (String k : new String[]{"comment", "purchase_time", "purchase_authority", "note"}) rec.addProperty(k, req.p.getOrDefault(k, ""));
        return o("message", add ? "Contact added." : "Contact updated.", "contact_id", s(rec, "contact_id"));
    }

    private JsonObject removeContact(JsonObject u, String id, String event) {
        JsonObject rec = contactRecord(u, id, event);
        if (rec == null) throw fail(404, "This person is not in your contacts.");
        u.getAsJsonArray("contacts").remove(rec);
        return o("message", "Contact removed.");
    }

    // ---------------------------------------------------------------- events

    private static long now() { return System.currentTimeMillis() / 1000; }

    private long epoch(LocalDate d) { return d.atStartOfDay(ZoneId.systemDefault()).toEpochSecond(); }

    /** Epoch seconds of a day offset (from the load day) and an HH:mm time, in this machine's zone. */
    private long at(JsonElement day, String time) {
        return today.plusDays(day.getAsInt()).atTime(LocalTime.parse(time)).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private long start(JsonObject e) { return at(e.get("day"), s(e, "start")); }

    private long end(JsonObject e) { return at(e.has("end_day") ? e.get("end_day") : e.get("day"), s(e, "end")); }

    private static boolean joined(JsonObject u, JsonObject e) { return u != null && has(arr(u, "joined"), s(e, "id")); }

    private JsonArray cats(JsonObject o, String kind) {
        JsonArray out = new JsonArray();
        for (JsonElement id : arr(o, "categories")) out.add(need(kind, id.getAsString()));
        return out;
    }

    private JsonObject listItem(JsonObject u, JsonObject e) {
        return o("id", s(e, "id"), "name", s(e, "name"), "url", BASE + "/ticket?id=" + s(e, "id"), "ads_tagline", s(e, "tagline"),
                "venue", e.get("venue"), "start_date", start(e), "end_date", end(e), "is_join", joined(u, e), "is_featured", bool(e, "featured"),
                "is_canceled", bool(e, "canceled"), "cover", s(e, "cover"), "logo", s(e, "logo"), "type", 1,
                "has_ticket", u != null && arr(map(u, "tickets"), s(e, "id")).size() > 0, "categories", cats(e, "category"));
    }

    /** Event rows of the events that pass, by start. */
    private JsonArray events(JsonObject u, Predicate<JsonObject> keep, boolean latestFirst) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : list(db, "events")) if (keep.test(e)) l.add(e);
        l.sort(Comparator.comparingLong((JsonObject e) -> latestFirst ? -start(e) : start(e)));
        JsonArray out = new JsonArray();
        for (JsonObject e : l) out.add(listItem(u, e));
        return out;
    }

    private JsonArray page(JsonArray all) {
        return page(all, pageSize);
    }

    /** Gallery and attendee pages hold 10, as the app expects (it asks for page = items shown / 10 + 1). */
    private JsonArray page(JsonArray all, int size) {
        JsonArray out = new JsonArray();
        for (int i = (page() - 1) * size; i < Math.min(all.size(), page() * size); i++) out.add(all.get(i));
        return out;
    }

    /** Explore feed: page 1 adds the featured carousel and this week's group to the pages of all upcoming events and web items (type 2). */
    private JsonArray explore(JsonObject u, int page) {
        long now = now(), week = epoch(today.plusDays(7));
        JsonArray all = events(u, e -> end(e) >= now, false);
        for (JsonObject w : list(db, "feed")) all.add(o("id", s(w, "id"), "name", s(w, "name"), "cover", s(w, "cover"), "url", s(w, "url"), "type", 2));
        JsonArray out = new JsonArray(), list = page(all);
        if (page == 1) {
            JsonArray featured = events(u, e -> bool(e, "featured") && end(e) >= now, false), soon = events(u, e -> end(e) >= now && start(e) < week, false);
            if (featured.size() > 0) out.add(o("group", "featured", "pattern", 2, "contents", featured));
            if (soon.size() > 0) out.add(o("group", "this-week", "pattern", 3, "title", o("name", "This week"), "contents", soon));
        }
        if (list.size() > 0) out.add(o("group", "upcoming", "pattern", 1, "title", o("name", "Upcoming events"), "contents", list));
        return out;
    }

    /** With a category, the events of that category (the app then sends the category's name as name); else by name. */
    private JsonArray search(JsonObject u, String name, String category) {
        return page(events(u, e -> category != null ? has(arr(e, "categories"), category)
                : name == null || s(e, "name").toLowerCase().contains(name.trim().toLowerCase()), false));
    }

    /** Events on the map for a date code: 0 today, 1 tomorrow, 2 this week (7 days from today), 3 next week, 4 this month (30 days), 5 next month. */
    private JsonArray exploreMap(JsonObject u, String date) {
        int[][] days = {{0, 1}, {1, 2}, {0, 7}, {7, 14}, {0, 30}, {30, 60}};
        int code = date != null && date.matches("[0-5]") ? Integer.parseInt(date) : -1;
        if (code < 0) throw fail(400, "date must be 0 to 5.");
        long from = epoch(today.plusDays(days[code][0])), to = epoch(today.plusDays(days[code][1]));
        return events(u, e -> start(e) < to && end(e) >= from, false);
    }

    private JsonObject dashboard(JsonObject u, JsonObject e) {
        e.addProperty("view_count", e.get("view_count").getAsInt() + 1);
        JsonObject game = e.getAsJsonObject("game");
        return o("id", s(e, "id"), "name", s(e, "name"), "cover", s(e, "cover"), "logo", s(e, "logo"), "url", BASE + "/ticket?id=" + s(e, "id"),
                "short_url", BASE + "/e?id=" + s(e, "id"), "start_date", start(e), "end_date", end(e), "view_count", e.get("view_count"),
                "is_saved", u != null && has(arr(u, "saved"), s(e, "id")), "venue", e.get("venue"), "social", e.get("social"),
                "is_answered", answered(e.getAsJsonObject("questionnaire")), "button_type", e.get("button_type"), "is_button_done", joined(u, e),
                "game", game == null ? null : o("name", s(game, "name"), "icon", s(game, "icon"), "type", s(game, "type"), "url", s(game, "url"),
                        "end_wording", s(game, "end_wording"), "is_answered", answered(game)),
                "custom_icons", arr(e, "custom_icons"), "dashboard", e.get("dashboard"));
    }

    private static JsonObject info(JsonObject e) {
        return o("id", s(e, "id"), "name", s(e, "name"), "description", s(e, "description"),
                "description_html", s(e, "description_html"), "social", e.get("social"), "venue", e.get("venue"));
    }

    private JsonObject booth(JsonObject u, JsonObject b) {
        return o("id", s(b, "id"), "name", s(b, "name"), "logo", s(b, "logo"), "latitude", b.get("latitude"), "longitude", b.get("longitude"),
                "categories", cats(b, "boothcat"), "is_wishlist", u != null && has(arr(u, "wishlist"), s(b, "id")));
    }

    private static JsonObject floor(JsonObject f) {
        JsonObject out = f.deepCopy();
        out.remove("booths");
        return out;
    }

    /** The floors of an event with their booths; with a filter, only the booths that pass and the floors that have any. */
    private JsonArray floors(JsonObject u, JsonObject e, Predicate<JsonObject> keep) {
        JsonArray out = new JsonArray();
        for (JsonObject f : list(e, "floors")) {
            JsonObject fl = floor(f);
            JsonArray booths = new JsonArray();
            for (JsonObject b : list(f, "booths")) if (keep == null || keep.test(b)) booths.add(booth(u, b));
            fl.add("booths", booths);
            if (keep == null || booths.size() > 0) out.add(fl);
        }
        return out;
    }

    private JsonArray boothSearch(JsonObject u, JsonObject e, String name, String category) {
        return floors(u, e, b -> (category == null || has(arr(b, "categories"), category))
                && (name == null || s(b, "name").toLowerCase().contains(name.trim().toLowerCase())));
    }

    private JsonObject boothInfo(JsonObject u, JsonObject b) {
        JsonArray promos = new JsonArray(), sets = new JsonArray();
        for (JsonObject p : list(eventOf("booth", b), "promotions"))
            if (s(b, "id").equals(s(p, "booth"))) {
                promos.add(promotion(p));
                sets.add(o("id", s(p, "id"), "name", s(p, "name")));
            }
        JsonObject out = booth(u, b);
        for (String k : new String[]{"description", "cover", "social"}) out.add(k, b.get(k));
        out.add("promotions", promos);
        out.add("brochuresets", sets);
        out.add("subvenue", floor(find("floor", owners.get("booth:" + s(b, "id"))[1])));
        out.addProperty("has_questionnaire", b.has("questionnaire"));
        out.addProperty("is_answered", answered(b.getAsJsonObject("questionnaire")));
        out.addProperty("has_joined", joined(u, eventOf("booth", b)));
        return out;
    }

    private JsonObject requestContact(JsonObject u, JsonObject b) {
        if (p("name") == null || (p("email") == null && p("telephone") == null)) throw fail(400, "Please enter your name and an e-mail address or telephone number.");
        if (p("email") != null) checkEmail(p("email"));
        if (!b.has("requests")) b.add("requests", new JsonArray());
        b.getAsJsonArray("requests").add(o("user", s(u, "id"), "name", p("name"), "email", p("email"), "telephone", p("telephone"), "note", p("note")));
        return o("message", "Your request has been sent to " + s(b, "name") + ".");
    }

    /** Adds an id to or removes it from one of the user's lists (saved events, wish list). */
    private static JsonObject mark(JsonObject u, String list, JsonObject target, boolean on, String message) {
        JsonPrimitive id = new JsonPrimitive(s(target, "id"));
        u.getAsJsonArray(list).remove(id);
        if (on) u.getAsJsonArray(list).add(id);
        return o("message", message);
    }

    /** Joining an upcoming event also issues its free tickets to the user. */
    private JsonObject join(JsonObject u, JsonObject e) {
        if (joined(u, e)) throw fail(400, "You have already joined this event.");
        if (bool(e, "canceled") || end(e) < now()) throw fail(400, "This event is over or canceled.");
        u.getAsJsonArray("joined").add(s(e, "id"));
        JsonArray mine = new JsonArray();
        for (JsonObject t : list(e, "tickets")) if (bool(t, "free_ticket")) mine.add(s(t, "ticket_id"));
        u.getAsJsonObject("tickets").add(s(e, "id"), mine);
        return o("message", "You have joined " + s(e, "name") + ".", "is_join", true);
    }

    private JsonObject unjoin(JsonObject u, JsonObject e) {
        if (!joined(u, e)) throw fail(400, "You have not joined this event.");
        u.getAsJsonArray("joined").remove(new JsonPrimitive(s(e, "id")));
        u.getAsJsonObject("tickets").remove(s(e, "id"));
        return o("message", "You have left " + s(e, "name") + ".", "is_join", false);
    }

    /** Joined (or, while upcoming, saved) events not yet over (soonest first, a row per ticket held) or over (latest first). */
    private JsonArray myEvents(JsonObject u, boolean upcoming) {
        JsonArray events = events(u, e -> (joined(u, e) || upcoming && has(arr(u, "saved"), s(e, "id"))) && (end(e) >= now()) == upcoming, !upcoming);
        if (!upcoming) return page(events);
        JsonArray rows = new JsonArray();
        for (JsonElement e : events)
            for (int i = Math.max(1, arr(map(u, "tickets"), s(e.getAsJsonObject(), "id")).size()); i > 0; i--) rows.add(e);
        return page(rows);
    }

    private static JsonArray tickets(JsonObject u, JsonObject e) {
        JsonArray out = new JsonArray();
        for (JsonObject t : list(e, "tickets")) if (has(arr(map(u, "tickets"), s(e, "id")), s(t, "ticket_id"))) out.add(t);
        return out;
    }

    /** The users who joined the event. */
    private JsonArray attendees(JsonObject e) {
        JsonArray out = new JsonArray();
        for (JsonObject u : list(db, "users"))
            if (joined(u, e)) out.add(o("id", s(u, "id"), "firstname", s(u, "firstname"), "lastname", s(u, "lastname"), "position", s(u, "position"),
                    "company", s(u, "company"), "image", s(u, "image"), "gender", s(u, "gender"),
                    "social", o("website", s(u, "website"), "facebook", s(u, "facebook"), "twitter", s(u, "twitter")),
                    "address", o("address", s(u, "address"), "postal", s(u, "postal"), "province_name", s(find("province", s(u, "province")), "name"))));
        return page(out, 10);
    }

    // ---------------------------------------------------------------- agenda and Q&A

    private JsonObject agendaRow(JsonObject u, JsonObject a) {
        JsonObject b = find("booth", s(a, "booth"));
        return o("id", s(a, "id"), "name", s(a, "name"), "start_date", at(a.get("day"), s(a, "start")), "end_date", at(a.get("day"), s(a, "end")),
                "booth", b == null ? null : booth(u, b), "cover", s(a, "cover"));
    }

    private JsonArray agenda(JsonObject u, JsonObject e) {
        JsonArray out = new JsonArray();
        for (JsonObject a : list(e, "agenda")) out.add(agendaRow(u, a));
        return out;
    }

    /** Q&A: a session with qa_limit > 0 has it; attendees may ask qa_limit questions each until the event ends. */
    private JsonObject agendaInfo(JsonObject u, JsonObject a) {
        JsonObject out = agendaRow(u, a), e = eventOf("agenda", a);
        int limit = a.has("qa_limit") ? a.get("qa_limit").getAsInt() : 0, remaining = limit;
        for (JsonObject q : list(e, "qa")) if (s(a, "id").equals(s(q, "agenda")) && u != null && s(u, "id").equals(s(q, "user"))) remaining--;
        boolean access = limit > 0 && joined(u, e);
        for (String k : new String[]{"description", "speakers", "attachments"}) out.add(k, a.get(k));
        out.addProperty("has_qa", limit > 0);
        out.addProperty("can_access_qa", access);
        out.addProperty("remaining_qa", Math.max(0, remaining));
        out.addProperty("can_ask", access && remaining > 0 && end(e) >= now());
        return out;
    }

    /** The session's questions, most votes first, then oldest first. */
    private JsonArray questions(JsonObject u, JsonObject a) {
        List<JsonObject> qs = new ArrayList<>();
        for (JsonObject q : list(eventOf("agenda", a), "qa")) if (s(a, "id").equals(s(q, "agenda"))) qs.add(q);
        qs.sort(Comparator.comparingInt((JsonObject q) -> -arr(q, "votes").size()).thenComparingLong(q -> at(q.get("day"), s(q, "time"))));
        boolean canAsk = agendaInfo(u, a).get("can_ask").getAsBoolean();
        JsonArray out = new JsonArray();
        for (JsonObject q : qs) out.add(question(u, q, canAsk));
        return page(out);
    }

    private JsonObject question(JsonObject u, JsonObject q, boolean canAsk) {
        JsonObject by = find("user", s(q, "user"));
        long t = at(q.get("day"), s(q, "time"));
        return o("id", s(q, "id"), "name", (s(by, "firstname") + " " + s(by, "lastname")).replace("null", "").trim(), "question", s(q, "question"),
                "datetime", t, "question_date", t, "userimage", s(by, "image"), "vote", arr(q, "votes").size(), "can_ask", canAsk,
                "can_vote", u != null && !s(u, "id").equals(s(q, "user")) && !has(arr(q, "votes"), s(u, "id")));
    }

    private JsonObject ask(JsonObject u, JsonObject a, String text) {
        JsonObject info = agendaInfo(u, a), e = eventOf("agenda", a);
        if (text == null || text.isBlank()) throw fail(400, "Please type your question.");
        if (!info.get("can_access_qa").getAsBoolean()) throw fail(400, "Join the event to ask questions in this session.");
        if (!info.get("can_ask").getAsBoolean()) throw fail(400, "You have no questions left for this session.");
        JsonObject q = o("id", "qa" + (++seq), "agenda", s(a, "id"), "user", s(u, "id"), "question", text.trim(),
                "day", LocalDate.now().toEpochDay() - today.toEpochDay(), "time", LocalTime.now().withSecond(0).withNano(0).toString(), "votes", new JsonArray());
        e.getAsJsonArray("qa").add(q);
        put("qa", q, s(e, "id"), s(a, "id"));
        return question(u, q, agendaInfo(u, a).get("can_ask").getAsBoolean());
    }

    private JsonObject vote(JsonObject u, JsonObject q) {
        if (s(u, "id").equals(s(q, "user"))) throw fail(400, "You cannot vote for your own question.");
        if (has(arr(q, "votes"), s(u, "id"))) throw fail(400, "You have already voted for this question.");
        q.getAsJsonArray("votes").add(s(u, "id"));
        return o("message", "Vote counted.", "vote", arr(q, "votes").size());
    }

    // ---------------------------------------------------------------- promotions

    private static JsonObject promotion(JsonObject p) {
        return o("id", s(p, "id"), "name", s(p, "name"), "description", s(p, "description"), "thumbnail", s(p, "thumbnail"), "type", s(p, "type"));
    }

    private JsonArray promotions(JsonObject e) {
        JsonArray out = new JsonArray();
        for (JsonObject p : list(e, "promotions")) out.add(promotion(p));
        return page(out);
    }

    private JsonObject promotionDetail(JsonObject u, JsonObject p) {
        JsonObject out = promotion(p);
        out.add("brochures", p.get("brochures"));
        out.add("booth", boothInfo(u, need("booth", s(p, "booth"))));
        return out;
    }

    /** The user's code: a free (F) promotion's shared code, or the user's own code of a redeem (R) one (the next unclaimed at first). */
    private static JsonObject redeemCode(JsonObject u, JsonObject p) {
        JsonArray codes = arr(p, "codes");
        JsonObject claimed = map(p, "claimed"), used = map(p, "used");
        String uid = s(u, "id"), code = null;
        if (codes.size() == 0) throw fail(400, "This promotion has no codes.");
        if ("F".equals(s(p, "type"))) code = codes.get(0).getAsString();
        for (Map.Entry<String, JsonElement> c : claimed.entrySet()) if (c.getValue().getAsString().equals(uid)) code = c.getKey();
        for (JsonElement c : codes) if (code == null && !claimed.has(c.getAsString())) code = c.getAsString();
        if (code == null) throw fail(400, "All codes of this promotion have been given out.");
        if (!"F".equals(s(p, "type"))) claimed.addProperty(code, uid);
        p.add("claimed", claimed);
        return o("id", s(p, "id"), "code", code, "is_used", used.has(code) || used.has(code + "|" + uid));
    }

    /** Uses a code once: an R code once at all (and only by its holder), the shared F code once per user. */
    private static JsonObject useCode(JsonObject u, JsonObject p, String code) {
        boolean free = "F".equals(s(p, "type"));
        if (!has(arr(p, "codes"), code)) throw fail(400, "This code does not belong to the promotion.");
        if (!free && !s(u, "id").equals(s(map(p, "claimed"), code))) throw fail(400, "This code was not given to you.");
        JsonObject used = map(p, "used");
        String key = free ? code + "|" + s(u, "id") : code;
        if (used.has(key)) throw fail(400, "This code has already been used.");
        used.addProperty(key, now());
        p.add("used", used);
        return o("message", "Code redeemed.", "code", code);
    }

    // ---------------------------------------------------------------- questionnaires and games

    /** Whether the user (or, signed out, this device) has answered the set. */
    private boolean answered(JsonObject set) {
        JsonObject a = set == null ? new JsonObject() : map(db.getAsJsonObject("answers"), s(set, "id")), u = opt();
        return (u != null && a.has(s(u, "id"))) || a.has("device:" + device());
    }

    private JsonObject questionSet(JsonObject set) {
        if (set == null) throw fail(404, "There is no questionnaire here.");
        if (answered(set)) throw fail(400, "112"); // the app's code for "already done" (QuestionaireActivity)
        JsonObject out = set.deepCopy();
        out.addProperty("is_answered", answered(set));
        return out;
    }

    /** Stores an AnswerSet once per user and device; every question needs an answer, R one choice id, C choice ids (comma-separated or repeated). */
    private JsonObject answer(JsonObject b) {
        JsonObject set = need("set", s(b, "id")), store = new JsonObject(), u = opt();
        if (answered(set)) throw fail(400, "You have already answered this.");
        Map<String, List<String>> given = new LinkedHashMap<>();
        for (JsonObject a : list(b, "Answers"))
            if (s(a, "answer") != null && !s(a, "answer").isBlank()) given.computeIfAbsent(s(a, "question"), k -> new ArrayList<>()).add(s(a, "answer").trim());
        for (JsonObject q : list(set, "questions")) {
            List<String> vals = given.remove(s(q, "id")), picked = new ArrayList<>();
            if (vals == null) throw fail(400, "Please answer every question (" + s(q, "name") + ").");
            for (String v : vals) picked.addAll(List.of("T".equals(s(q, "type")) ? new String[]{v} : v.split("\\s*,\\s*")));
            if (!"T".equals(s(q, "type"))) {
                JsonArray ids = new JsonArray();
                for (JsonObject c : list(q, "choices")) ids.add(s(c, "id"));
                for (String v : picked) if (!has(ids, v)) throw fail(400, "Unknown choice " + v + " for question " + s(q, "id") + ".");
                if ("R".equals(s(q, "type")) && picked.size() != 1) throw fail(400, "Pick one choice for question " + s(q, "id") + ".");
            }
            store.add(s(q, "id"), gson.toJsonTree(picked));
        }
        if (!given.isEmpty()) throw fail(400, "Unknown question " + given.keySet().iterator().next() + ".");
        JsonObject all = map(db.getAsJsonObject("answers"), s(set, "id"));
        if (u != null) all.add(s(u, "id"), store);
        all.add("device:" + (device() != null ? device() : s(b, "user")), store);
        db.getAsJsonObject("answers").add(s(set, "id"), all);
        return o("message", s(set, "end_wording") != null ? s(set, "end_wording") : "Thank you!");
    }

    // ---------------------------------------------------------------- JSON helpers

    private static Reply fail(int code, String message) { return new Reply(code, o("message", message)); }

    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static String s(JsonObject o, String k) {
        JsonElement v = o == null ? null : o.get(k);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static boolean bool(JsonObject o, String k) { return o.has(k) && o.get(k).getAsBoolean(); }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement v = o == null ? null : o.get(k);
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    private static List<JsonObject> list(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(o, k)) l.add(e.getAsJsonObject());
        return l;
    }

    /** The object under k, or an empty one (not attached) when there is none. */
    private static JsonObject map(JsonObject o, String k) {
        JsonElement v = o == null ? null : o.get(k);
        return v != null && v.isJsonObject() ? v.getAsJsonObject() : new JsonObject();
    }

    private static boolean has(JsonArray a, String v) { return v != null && a.contains(new JsonPrimitive(v)); }
}
