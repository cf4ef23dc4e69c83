/*
 * Serves a JSON API from an in-memory StubState: the constructor loads the seed, sets the next
 * post id one past the highest seeded post, registers the path-pattern routes, and only then
 * starts the HttpServer on a pool of four daemon threads. Each request is turned into a Call,
 * which holds the path with any /api/ prefix and trailing slash removed, the decoded query, the
 * body and the multipart parts. While holding the lock on state, handle logs the Call in
 * state.lastRequests. It then lets dispatch run the first route whose pattern and method both
 * match; outside /api/, only GET status is answered. A handler returns either a map, which is
 * written as JSON, or a Binary, which is sent raw with its own MIME type. A handler reports a
 * failure by throwing ApiError, which handle turns into the error envelope with that error's HTTP
 * status, while any other exception becomes status 500 with SERVER_ERROR.
 */
package apistub;

import apistub.StubState.Definition;
import apistub.StubState.Flags;
import apistub.StubState.Item;
import apistub.StubState.Link;
import apistub.StubState.Location;
import apistub.StubState.Menu;
import apistub.StubState.Post;
import apistub.StubState.Session;
import apistub.StubState.User;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's JSON-over-HTTP API server, for the tests (started in-process) and the
 * start command (main). Plain HTTP on 127.0.0.1; the state lives in memory ({@link StubState}),
 * seeded from stubs/api-server/seed.json. It checks credentials and session tokens, pages, filters,
 * stores flags, likes, posts, profile changes and device settings, and searches its own data.
 * Every JSON answer is the envelope {"result":bool,"error":{"code":int,"message":str}} plus the
 * keys the app's job parses; errors carry the app's codes (ErrorCodes) and a fitting HTTP status.
 */
public class ApiStubServer {

    public static final String DEFAULT_SEED = "stubs/api-server/seed.json";

    static final int UNKNOWN_CLIENT = -4000, INVALID_CREDENTIALS = -4003, INVALID_SESSION = -4005,
            NO_PERMISSION = -4006, INVALID_PARAMETERS = -4007, NOT_FOUND = -4008, SESSION_EXPIRED = -4018,
            USER_LOCKED = -4031, SERVER_ERROR = -5000;

    /** The data the server holds; tests read it to check what was received and stored. */
    public final StubState state;

    private final HttpServer server;
    private final ExecutorService executor;
    private final ObjectMapper json = StubState.mapper();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int sessionCount;
    private int nextPostId;

    private interface Handler {
        Object handle(Call c) throws IOException;
    }

    private record Route(String method, Pattern path, Handler handler) {}

    private record Binary(String mime, byte[] data) {}

    private record Part(String filename, String type, byte[] data) {}

    private record Hit(Menu menu, int id, String title, String text, Date created, Date modified) {}

    private static final class ApiError extends RuntimeException {
        final int status, code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    public ApiStubServer(int port, File seed) throws IOException {
        state = StubState.load(seed);
        nextPostId = state.posts.stream().mapToInt(p -> p.id).max().orElse(0) + 1;
        addRoutes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the given port (0 = a free one) with the seed at {@link #DEFAULT_SEED}. */
    public static ApiStubServer start(int port) {
        try {
            return new ApiStubServer(port, new File(DEFAULT_SEED));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The app's API_URL: every job URL is this plus its path. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The app's API_STATUS_URL: the status job fetches this plus "status". */
    public String statusUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Runs the server alone: args[0] the port (default 8080), args[1] the seed file. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiStubServer s = new ApiStubServer(port, new File(args.length > 1 ? args[1] : DEFAULT_SEED));
        System.out.println("API url (API_URL):           " + s.apiUrl());
        System.out.println("status url (API_STATUS_URL): " + s.statusUrl());
        System.out.println("API key / secret:            " + s.state.whitelabel.key + " / " + s.state.whitelabel.secret);
        for (User u : s.state.users) {
            if (u.password != null) System.out.println("user / password:             " + u.username + " / " + u.password);
        }
    }

    private void addRoutes() {
        route("POST", "session", this::login);
        route("DELETE", "session", this::logout);
        route("GET", "user/(\\d+)", this::getUser);
        route("PUT", "whitelabel/([^/]+)/user/(\\d+)", this::putUser);
        route("POST", "whitelabel/([^/]+)/user/(\\d+)/profilepicture", this::postAvatar);
        route("DELETE", "whitelabel/([^/]+)/user/(\\d+)/profilepicture", this::deleteAvatar);
        route("PUT", "device/([^/]+)", this::putDevice);
        route("GET", "menu", this::getMenus);
        route("GET", "menu/(\\d+)/(message|event)", this::getItems);
        route("GET", "menu/(\\d+)/item/flags", this::getFlags);
        route("GET", "menu/(\\d+)/item/(\\d+)", this::getItem);
        route("PUT", "menu/(\\d+)/item/(\\d+)/flags", this::putFlags);
        route("PUT", "whitelabel/([^/]+)/item/flags", this::markAllRead);
        route("GET", "menu/(\\d+)/mediastream", this::getPosts);
        route("POST", "menu/(\\d+)/mediastream", this::addPost);
        route("GET", "menu/(\\d+)/mediastream/likes", this::syncLikes);
        route("GET", "menu/(\\d+)/mediastream/(\\d+)", this::getPost);
        route("DELETE", "menu/(\\d+)/mediastream/(\\d+)", this::deletePost);
        route("PUT", "menu/(\\d+)/mediastream/(\\d+)/like", this::toggleLike);
        route("GET", "menu/(\\d+)/mediastream/(\\d+)/likes", this::getLikers);
        route("GET", "whitelabel/([^/]+)/user-extras-definition",
                c -> definitions(c, "user-extras-definition-collection", state.contactDefinitions));
        route("GET", "whitelabel/([^/]+)/location-extras-definition",
                c -> definitions(c, "location-extras-definition-collection", state.locationDefinitions));
        route("GET", "menu/(\\d+)/contact", this::getContacts);
        route("GET", "menu/(\\d+)/contact/(\\d+)", this::getContact);
        route("GET", "menu/(\\d+)/location", this::getLocations);
        route("GET", "menu/(\\d+)/location/(\\d+)", this::getLocation);
        route("GET", "menu/(\\d+)/link", this::getLinks);
        route("GET", "menu/(\\d+)/link/(\\d+)", this::getLink);
        route("GET", "whitelabel/([^/]+)/search", this::search);
        route("GET", "attachment/([0-9a-f]+)/binary", this::getAttachment);
        route("GET", "whitelabel/([^/]+)/menu/(\\d+)/graphic/([0-9a-f]+)/binary", this::getGraphic);
        route("GET", "whitelabel/([^/]+)/file/(.+)/binary", this::getWhitelabelFile);
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, Pattern.compile(path), handler));
    }

    // ---------------------------------------------------------------------------------------------
    // HTTP plumbing
    // ---------------------------------------------------------------------------------------------

    /** One request: method, path relative to the API url, decoded query, body and parts. */
    private static final class Call {
        final String method, path, rawQuery;
        final boolean api;
        final Headers headers;
        final byte[] body;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, Part> parts;
        Matcher match;
        Session session;

        Call(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            // the social page URL is API_URL + "/whitelabel/...": repeated slashes count as one
            String p = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");
            api = p.startsWith("/api/");
            path = (api ? p.substring(5) : p.substring(1)).replaceAll("/$", "");
            rawQuery = ex.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (!pair.isEmpty()) {
                    query.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
                }
            }
            headers = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
            String type = headers.getFirst("Content-Type");
            parts = type != null && type.startsWith("multipart/form-data") ? multipart(body, type) : Map.of();
        }

        String arg(int group) {
            return match.group(group);
        }

        int id(int group) {
            return Integer.parseInt(match.group(group));
        }

        String header(String name) {
            return headers.getFirst(name);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        Object reply;
        try {
            Call c = new Call(ex);
            synchronized (state) {
                record(c);
                reply = dispatch(c);
                if (!(reply instanceof Binary)) reply = json.writeValueAsBytes(reply);
            }
        } catch (ApiError e) {
            status = e.status;
            reply = json.writeValueAsBytes(envelope(e.code, e.getMessage()));
        } catch (Exception e) {
            status = 500;
            reply = json.writeValueAsBytes(envelope(SERVER_ERROR, e.toString()));
        }
        byte[] out = reply instanceof Binary b ? b.data() : (byte[]) reply;
        ex.getResponseHeaders().set("Content-Type", reply instanceof Binary b ? b.mime() : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = ex.getResponseBody()) {
            body.write(out);
        }
    }

    private void record(Call c) {
        StubState.Request r = new StubState.Request();
        r.method = c.method;
        r.path = c.path;
        r.query = c.rawQuery;
        c.headers.forEach((name, values) -> r.headers.put(name.toLowerCase(Locale.ROOT), values.get(0)));
        if (c.parts.isEmpty()) {
            r.body = new String(c.body, UTF_8);
        }
        c.parts.forEach((name, part) -> r.parts.put(name,
                part.filename() != null ? "file:" + part.filename() : new String(part.data(), UTF_8)));
        state.lastRequests.put(c.method + " " + c.path, r);
    }

    private Object dispatch(Call c) throws IOException {
        if (!c.api) {
            if (!c.path.equals("status") || !c.method.equals("GET")) throw error(404, NOT_FOUND, "Unknown path " + c.path);
            requireClient(c);
            return ok("message", state.status);
        }
        boolean pathKnown = false;
        for (Route r : routes) {
            Matcher m = r.path().matcher(c.path);
            if (m.matches()) {
                pathKnown = true;
                if (r.method().equals(c.method)) {
                    c.match = m;
                    return r.handler().handle(c);
                }
            }
        }
        throw pathKnown ? error(405, UNKNOWN_CLIENT, c.method + " is not allowed on " + c.path)
                : error(404, NOT_FOUND, "Unknown path " + c.path);
    }

    private static ApiError error(int status, int code, String message) {
        return new ApiError(status, code, message);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = map("result", true, "error", null);
        m.putAll(map(keysAndValues));
        return m;
    }

    private static Map<String, Object> envelope(int code, String message) {
        return map("result", false, "error", map("code", code, "message", message));
    }

    private Map<String, Object> body(Call c) {
        try {
            Map<String, Object> body = c.body.length == 0 ? null
                    : json.readValue(c.body, new TypeReference<LinkedHashMap<String, Object>>() { });
            return body != null ? body : Map.of();
        } catch (IOException e) {
            throw error(400, INVALID_PARAMETERS, "Body is not a JSON object");
        }
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat(StubState.DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text.replace(' ', '+'));   // a '+' sent unescaped decodes as a space
        } catch (ParseException e) {
            throw error(400, INVALID_PARAMETERS, "Bad date: " + text);
        }
    }

    /** Now, to the second: the date format has no milliseconds. */
    private static Date now() {
        return new Date(System.currentTimeMillis() / 1000 * 1000);
    }

    private static Integer intParam(Call c, String name) {
        String value = c.query.get(name);
        try {
            return value == null || value.isEmpty() ? null : Integer.valueOf(value);
        } catch (NumberFormatException e) {
            throw error(400, INVALID_PARAMETERS, "Bad number for " + name + ": " + value);
        }
    }

    private Date since(Call c) {
        return c.query.containsKey("modified_since") ? date(c.query.get("modified_since")) : null;
    }

    private static <T> List<T> page(List<T> list, int limit) {
        return list.subList(0, Math.min(limit, list.size()));
    }

    /** Keeps only the keys named by the fields= option. */
    private static Map<String, Object> fields(Call c, Map<String, Object> object) {
        String fields = c.query.get("fields");
        if (fields != null && !fields.isEmpty()) object.keySet().retainAll(Arrays.asList(fields.split(",")));
        return object;
    }

    // ---------------------------------------------------------------------------------------------
    // access checks
    // ---------------------------------------------------------------------------------------------

    private static void requireClient(Call c) {
        String client = c.header("X-ICP-Client");
        if (client == null || client.isEmpty()) throw error(400, UNKNOWN_CLIENT, "Missing X-ICP-Client header");
    }

    /** The user of the Session-Token header: -4005 when missing or unknown, -4018 when expired. */
    private User session(Call c) {
        requireClient(c);
        return tokenUser(c);
    }

    private User tokenUser(Call c) {
        return tokenUser(c, c.header("Session-Token"));
    }

    private User tokenUser(Call c, String token) {
        Session s = token == null ? null : state.sessions.get(token);
        if (s == null) throw error(401, INVALID_SESSION, "Invalid session token");
        if (!s.expiry.after(new Date())) throw error(401, SESSION_EXPIRED, "Session expired");
        c.session = s;
        return state.user(s.userId);
    }

    /** Binary files: a valid session token (header or query), or Basic auth with the API key and secret. */
    private void fileAccess(Call c) {
        String basic = "Basic " + Base64.getEncoder().encodeToString(
                (state.whitelabel.key + ":" + state.whitelabel.secret).getBytes(UTF_8));
        // the video player (VideoActivity) streams with the token in the query: ?token=
        if (!basic.equals(c.header("Authorization"))) tokenUser(c, c.header("Session-Token") != null
                ? c.header("Session-Token") : c.query.get("token"));
    }

    /** The whitelabel named in the path, by id or string id. */
    private void whitelabel(Call c, int group) {
        String wl = c.arg(group);
        if (!wl.equals(String.valueOf(state.whitelabel.id)) && !wl.equals(state.whitelabel.stringId)) {
            throw error(404, NOT_FOUND, "Unknown whitelabel " + wl);
        }
    }

    /** The session user, who must be the user in the path (group 2) of a whitelabel path. */
    private User ownUser(Call c, String permission) {
        User u = session(c);
        whitelabel(c, 1);
        if (c.id(2) != u.id) throw error(403, NO_PERMISSION, "Users can only change their own profile");
        if (permission != null && !u.permissions.contains(permission)) {
            throw error(403, NO_PERMISSION, "Missing permission " + permission);
        }
        return u;
    }

    /** The menu in path group 1, of the given type (null: any). */
    private Menu menu(Call c, String type) {
        Menu m = state.menu(c.id(1));
        if (m == null || (type != null && !type.equals(m.type))) throw error(404, NOT_FOUND, "No " + type + " menu " + c.arg(1));
        return m;
    }

    private static <T> T found(T object, String what) {
        if (object == null) throw error(404, NOT_FOUND, what + " not found");
        return object;
    }

    // ---------------------------------------------------------------------------------------------
    // session and user
    // ---------------------------------------------------------------------------------------------

    private Object login(Call c) {
        requireClient(c);
        Map<String, Object> body = body(c);
        if (!state.whitelabel.key.equals(body.get("key")) || !state.whitelabel.secret.equals(body.get("secret"))) {
            throw error(401, UNKNOWN_CLIENT, "Unknown API key or secret");
        }
        User u = state.user(String.valueOf(body.get("username")));
        if (u == null || u.password == null || !u.password.equals(body.get("password"))) {
            throw error(401, INVALID_CREDENTIALS, "Invalid username or password");
        }
        if (u.locked) throw error(403, USER_LOCKED, "User is locked out");
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        Session s = new Session();
        s.id = ++sessionCount;
        s.token = String.format("%048x", new BigInteger(1, bytes));
        s.userId = u.id;
        s.whitelabelId = state.whitelabel.id;
        s.deviceFingerprint = (String) body.get("device_fingerprint");
        s.created = now();
        s.expiry = new Date(s.created.getTime() + state.settings.sessionMinutes * 60_000L);
        state.sessions.put(s.token, s);
        return ok("session", map("id", s.id, "created", s.created, "modified", s.created, "expiry_date", s.expiry,
                "session_token", s.token, "whitelabel_id", s.whitelabelId, "user_id", s.userId, "user", userJson(u)));
    }

    /** Deletes the session of the token, expired or not. */
    private Object logout(Call c) {
        requireClient(c);
        String token = c.header("Session-Token");
        if (token == null || state.sessions.remove(token) == null) throw error(401, INVALID_SESSION, "Invalid session token");
        return ok();
    }

    private Object getUser(Call c) {
        session(c);
        return ok("user", userJson(found(state.user(c.id(1)), "User " + c.arg(1))));
    }

    /** Alias (needs its permission) and extras (only keys of writable definitions; "" or null removes). */
    private Object putUser(Call c) {
        User u = ownUser(c, null);
        Map<String, Object> body = body(c);
        if (body.containsKey("alias") && !u.permissions.contains("edit-user-alias-self")) {
            throw error(403, NO_PERMISSION, "Missing permission edit-user-alias-self");
        }
        Map<?, ?> extras = body.get("extras") instanceof Map<?, ?> m ? m : Map.of();
        for (Object key : extras.keySet()) {
            Definition d = state.contactDefinitions.stream().filter(x -> x.key.equals(key)).findFirst().orElse(null);
            if (d == null || d.permissions == null || (d.permissions & 2) == 0) {
                throw error(400, INVALID_PARAMETERS, "Extra field is not writable: " + key);
            }
        }
        if (body.containsKey("alias")) u.alias = (String) body.get("alias");
        extras.forEach((key, value) -> {
            if (value == null || "".equals(value)) u.extras.remove(String.valueOf(key));
            else u.extras.put(String.valueOf(key), String.valueOf(value));
        });
        u.modified = now();
        return ok("user", userJson(u));
    }

    private Object postAvatar(Call c) {
        User u = ownUser(c, "edit-user-profile-picture-self");
        Part picture = c.parts.get("profPic");
        if (picture == null || picture.data().length == 0) throw error(400, INVALID_PARAMETERS, "Multipart part profPic missing");
        String name = picture.filename() != null ? picture.filename() : "avatar.jpg";
        u.profilePicture = state.addFile(name, picture.type(), picture.data());
        u.modified = now();
        return ok("attachment-collection", List.of(fileJson(u.profilePicture)));
    }

    private Object deleteAvatar(Call c) {
        User u = ownUser(c, "edit-user-profile-picture-self");
        u.profilePicture = null;
        u.modified = now();
        return ok();
    }

    private Object putDevice(Call c) {
        User u = session(c);
        Map<String, Object> body = body(c);
        StubState.Device d = new StubState.Device();
        d.userId = u.id;
        d.push = body.get("push") instanceof Boolean push ? push : null;
        d.pushToken = body.get("push_token") == null ? null : String.valueOf(body.get("push_token"));
        d.version = body.get("version") == null ? null : String.valueOf(body.get("version"));
        d.modified = now();
        state.devices.put(c.arg(1), d);
        return ok();
    }

    // ---------------------------------------------------------------------------------------------
    // menus, messages and events
    // ---------------------------------------------------------------------------------------------

    private Object getMenus(Call c) {
        session(c);
        return ok("menu-collection", state.menus.stream().map(this::menuJson).toList());
    }

    /** Newest first by publish date; before= pages below an item, modified_since= gives all changes. */
    private Object getItems(Call c) {
        User u = session(c);
        Menu m = menu(c, c.arg(2));
        List<Item> list = itemsOf(m);
        Date since = since(c);
        boolean more = false;
        if (since != null) {
            list = list.stream().filter(i -> i.modified.after(since)).toList();
        } else {
            Integer before = intParam(c, "before");
            if (before != null) {
                Item b = found(list.stream().filter(i -> i.id == before).findFirst().orElse(null), "Item " + before);
                list = list.subList(list.indexOf(b) + 1, list.size());
            }
            more = list.size() > state.settings.pageSize;
            list = page(list, state.settings.pageSize);
        }
        return ok(m.type + "-collection", list.stream().map(i -> itemJson(i, u, m)).toList(), "more-available", more);
    }

    private Object getItem(Call c) {
        User u = session(c);
        Menu m = menu(c, null);
        Item i = found(itemsOf(m).stream().filter(x -> x.id == c.id(2)).findFirst().orElse(null), "Item " + c.arg(2));
        return ok("item", fields(c, itemJson(i, u, m)));
    }

    /** The user's flags of the menu's items, changed after modified_since when given. */
    private Object getFlags(Call c) {
        User u = session(c);
        Date since = since(c);
        List<Object> out = new ArrayList<>();
        for (Item i : itemsOf(menu(c, null))) {
            Map<String, Object> flags = flagsJson(u, i);
            if (since == null || ((Date) flags.get("modified")).after(since)) out.add(map("item_id", i.id, "flags", flags));
        }
        return ok("item-collection", out);
    }

    private Object putFlags(Call c) {
        User u = session(c);
        Item i = found(itemsOf(menu(c, null)).stream().filter(x -> x.id == c.id(2)).findFirst().orElse(null), "Item " + c.arg(2));
        Map<String, Object> body = body(c);
        Flags f = state.flags(u.id, i.id);
        if (body.get("opened") instanceof Boolean opened) f.opened = opened;
        if (body.get("marked_as_read") instanceof Boolean read) f.markedAsRead = read;
        f.modified = now();
        return ok("item", map("item_id", i.id, "flags", flagsJson(u, i)));
    }

    private Object markAllRead(Call c) {
        User u = session(c);
        whitelabel(c, 1);
        Date now = now();
        for (Item i : state.items) {
            Flags f = state.flags(u.id, i.id);
            if (!f.markedAsRead) {
                f.markedAsRead = true;
                f.modified = now;
            }
        }
        return ok();
    }

    private List<Item> itemsOf(Menu m) {
        return state.items.stream().filter(i -> i.menuId == m.id)
                .sorted(Comparator.comparing((Item i) -> i.publishDate).thenComparingInt(i -> i.id).reversed()).toList();
    }

    // ---------------------------------------------------------------------------------------------
    // media stream
    // ---------------------------------------------------------------------------------------------

    /** Newest first; since= and before= bound the ids, limit= the page, h= a hashtag. */
    private Object getPosts(Call c) {
        User u = session(c);
        Menu m = menu(c, "mediastream");
        Integer since = intParam(c, "since"), before = intParam(c, "before"), limit = intParam(c, "limit");
        String tag = c.query.getOrDefault("h", "").replaceFirst("^#", "");
        Pattern hashtag = Pattern.compile("#" + Pattern.quote(tag) + "\\b", Pattern.CASE_INSENSITIVE);
        List<Post> list = postsOf(m).stream()
                .filter(p -> (since == null || p.id > since) && (before == null || p.id < before))
                .filter(p -> tag.isEmpty() || hashtag.matcher(p.message).find()).toList();
        int size = limit != null && limit > 0 ? limit : state.settings.pageSize;
        return ok("mediastream-collection", page(list, size).stream().map(p -> postJson(p, u)).toList(),
                "more-available", list.size() > size);
    }

    /** Multipart: part message (text) and/or part media (a photo, stored as a new file). */
    private Object addPost(Call c) {
        User u = session(c);
        Menu m = menu(c, "mediastream");
        Part text = c.parts.get("message"), media = c.parts.get("media");
        String message = text == null ? "" : new String(text.data(), UTF_8);
        if (message.isEmpty() && media == null) throw error(400, INVALID_PARAMETERS, "A post needs a message or a photo");
        Post p = new Post();
        if (media != null) {
            String mime = media.type() != null ? media.type() : StubState.guessMime(media.filename(), media.data());
            if (!mime.startsWith("image/")) throw error(400, INVALID_PARAMETERS, "Only photos can be posted, not " + mime);
            p.media.add(state.addFile(media.filename() != null ? media.filename() : "image", mime, media.data()));
        }
        p.id = nextPostId++;
        p.menuId = m.id;
        p.userId = u.id;
        p.message = message;
        p.created = p.modified = now();
        state.posts.add(p);
        return ok("mediastream", postJson(p, u));
    }

    private Object getPost(Call c) {
        User u = session(c);
        return ok("mediastream", postJson(post(c), u));
    }

    private Object deletePost(Call c) {
        User u = session(c);
        Post p = post(c);
        if (p.userId != u.id) throw error(403, NO_PERMISSION, "Only the poster can delete post " + p.id);
        state.posts.remove(p);
        return ok();
    }

    private Object toggleLike(Call c) {
        User u = session(c);
        Post p = post(c);
        if (!p.likes.remove(u.id)) p.likes.add(u.id);
        p.modified = now();
        return ok("mediastream", postJson(p, u));
    }

    private Object getLikers(Call c) {
        session(c);
        return ok("user-collection", post(c).likes.stream().map(id -> postUserJson(state.user(id))).toList());
    }

    /** Like counts of the posts q=1,2,3, keyed by post id. */
    private Object syncLikes(Call c) {
        User u = session(c);
        List<Post> posts = postsOf(menu(c, "mediastream"));
        Map<String, Object> likes = new LinkedHashMap<>();
        for (String id : c.query.getOrDefault("q", "").split(",")) {
            posts.stream().filter(p -> String.valueOf(p.id).equals(id.trim())).findFirst().ifPresent(p ->
                    likes.put(String.valueOf(p.id), map("likes", p.likes.size(), "did_like", p.likes.contains(u.id))));
        }
        return ok("like-collection", likes);
    }

    private List<Post> postsOf(Menu m) {
        return state.posts.stream().filter(p -> p.menuId == m.id)
                .sorted(Comparator.comparingInt((Post p) -> p.id).reversed()).toList();
    }

    /** The post in path group 2 of the mediastream menu in group 1. */
    private Post post(Call c) {
        int id = c.id(2);
        return found(postsOf(menu(c, "mediastream")).stream().filter(p -> p.id == id).findFirst().orElse(null), "Post " + id);
    }

    // ---------------------------------------------------------------------------------------------
    // contacts, locations, links
    // ---------------------------------------------------------------------------------------------

    private Object definitions(Call c, String key, List<Definition> definitions) {
        session(c);
        whitelabel(c, 1);
        return ok(key, definitions.stream().map(this::definitionJson).toList());
    }

    /** The users listed in the contact menu; count=-1 all, count=n the first n, or modified_since. */
    private Object getContacts(Call c) {
        session(c);
        Menu m = menu(c, "contact");
        List<User> list = m.contacts.stream().map(state::user).filter(Objects::nonNull).toList();
        return ok("contact-collection",
                changedAndCounted(c, list, u -> u.modified).stream().map(u -> contactJson(u, m)).toList());
    }

    private Object getContact(Call c) {
        session(c);
        Menu m = menu(c, "contact");
        int id = c.id(2);
        return ok("contact", contactJson(found(m.contacts.contains(id) ? state.user(id) : null, "Contact " + id), m));
    }

    private Object getLocations(Call c) {
        session(c);
        Menu m = menu(c, "location");
        List<Location> list = state.locations.stream().filter(l -> l.menuId == m.id).toList();
        return ok("location-collection", changedAndCounted(c, list, l -> l.modified).stream().map(this::locationJson).toList());
    }

    private Object getLocation(Call c) {
        session(c);
        Menu m = menu(c, "location");
        int id = c.id(2);
        return ok("location", locationJson(found(state.locations.stream().filter(l -> l.menuId == m.id && l.id == id)
                .findFirst().orElse(null), "Location " + id)));
    }

    private Object getLinks(Call c) {
        session(c);
        Menu m = menu(c, "link");
        List<Link> list = state.links.stream().filter(l -> l.menuId == m.id)
                .sorted(Comparator.comparingInt(l -> l.weight)).toList();
        return ok("link-collection", changedAndCounted(c, list, l -> l.modified).stream().map(this::linkJson).toList());
    }

    /** A link; with resolve_url its url gets the session user's {username} and {user_id}. */
    private Object getLink(Call c) {
        User u = session(c);
        Menu m = menu(c, "link");
        int id = c.id(2);
        Link l = found(state.links.stream().filter(x -> x.menuId == m.id && x.id == id).findFirst().orElse(null), "Link " + id);
        Map<String, Object> link = linkJson(l);
        if (c.query.containsKey("resolve_url")) {
            if (!l.resolvable) throw error(400, INVALID_PARAMETERS, "Link " + id + " cannot be resolved");
            link.put("url", l.url.replace("{username}", URLEncoder.encode(u.username, UTF_8))
                    .replace("{user_id}", String.valueOf(u.id)));
        }
        return ok("link", fields(c, link));
    }

    private <T> List<T> changedAndCounted(Call c, List<T> list, Function<T, Date> modified) {
        Date since = since(c);
        Integer count = intParam(c, "count");
        List<T> changed = since == null ? list : list.stream().filter(x -> modified.apply(x).after(since)).toList();
        return count != null && count > 0 ? page(changed, count) : changed;
    }

    // ---------------------------------------------------------------------------------------------
    // search and files
    // ---------------------------------------------------------------------------------------------

    /**
     * Title or text contains q (any case); unread keeps the user's unread messages and events, all
     * on one page (the app's unread search has no page); models= and menus= (comma lists) filter by
     * menu type and id; page= is 0-based.
     */
    private Object search(Call c) {
        User u = session(c);
        whitelabel(c, 1);
        String q = c.query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
        boolean unread = c.query.containsKey("unread");
        Set<String> models = csv(c.query.get("models")), menus = csv(c.query.get("menus"));
        List<Hit> hits = new ArrayList<>();
        for (Menu m : state.menus) {
            if (!models.isEmpty() && !models.contains(m.type)) continue;
            if (!menus.isEmpty() && !menus.contains(String.valueOf(m.id))) continue;
            switch (m.type) {
                case "message", "event" -> itemsOf(m).stream().filter(i -> !unread || !state.flags(u.id, i.id).markedAsRead)
                        .forEach(i -> hits.add(new Hit(m, i.id, i.title, i.content, i.created, i.modified)));
                case "contact" -> m.contacts.stream().map(state::user).filter(Objects::nonNull).forEach(x -> hits.add(
                        new Hit(m, x.id, x.alias == null || x.alias.isEmpty() ? x.username : x.alias,
                                x.username + " " + x.extras.values(), x.created, x.modified)));
                case "location" -> state.locations.stream().filter(l -> l.menuId == m.id)
                        .forEach(l -> hits.add(new Hit(m, l.id, l.displayName, l.extras.values().toString(), l.created, l.modified)));
                case "link" -> state.links.stream().filter(l -> l.menuId == m.id)
                        .forEach(l -> hits.add(new Hit(m, l.id, l.title, l.url, l.created, l.modified)));
                case "mediastream" -> postsOf(m).forEach(p -> hits.add(new Hit(m, p.id, p.message, "", p.created, p.modified)));
                default -> { }
            }
        }
        List<Hit> found = hits.stream()
                .filter(h -> (!unread || Set.of("message", "event").contains(h.menu().type))
                        && (h.title() + " " + h.text()).toLowerCase(Locale.ROOT).contains(q))
                .sorted(Comparator.comparing(Hit::modified).thenComparingInt(Hit::id).reversed()).toList();
        Integer pageParam = intParam(c, "page");
        int page = unread || pageParam == null ? 0 : Math.max(0, pageParam);
        int size = unread ? found.size() : state.settings.pageSize;
        List<Hit> slice = found.subList(Math.min(found.size(), page * size), Math.min(found.size(), (page + 1) * size));
        return ok("result-collection", slice.stream().map(h -> map("id", h.id(), "created", h.created(), "modified", h.modified(),
                        "menu_id", h.menu().id, "title", h.title(), "subtitle", h.menu().displayName, "isa", h.menu().type)).toList(),
                "paging-info", map("page", page, "count", slice.size(), "page-size", size, "total", found.size()));
    }

    private static Set<String> csv(String value) {
        return value == null || value.isEmpty() ? Set.of()
                : Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    private Object getAttachment(Call c) {
        fileAccess(c);
        return binary(c.arg(1));
    }

    private Object getGraphic(Call c) {
        fileAccess(c);
        whitelabel(c, 1);
        Menu m = found(state.menu(c.id(2)), "Menu " + c.arg(2));
        return binary(m.graphics.containsValue(c.arg(3)) ? c.arg(3) : null);
    }

    /** Whitelabel files by key, e.g. image/sidebar/header or social/v1.html (the social page). */
    private Object getWhitelabelFile(Call c) {
        fileAccess(c);
        whitelabel(c, 1);
        return binary(state.whitelabel.files.get(c.arg(2)));
    }

    private Binary binary(String hash) {
        StubState.FileRec f = found(hash == null ? null : state.files.get(hash), "File " + hash);
        return new Binary(f.mime, f.data);
    }

    // ---------------------------------------------------------------------------------------------
    // JSON objects as the app's response models read them
    // ---------------------------------------------------------------------------------------------

    private Map<String, Object> fileJson(String hash) {
        if (hash == null) return null;
        StubState.FileRec f = state.files.get(hash);
        return map("filename", f.filename, "hash", hash, "mime", f.mime);
    }

    private Map<String, Object> userJson(User u) {
        return map("id", u.id, "created", u.created, "modified", u.modified, "username", u.username, "alias", u.alias,
                "last_significant_change", u.lastSignificantChange, "permissions", u.permissions,
                "profile_picture", fileJson(u.profilePicture), "locked", u.locked, "extras", u.extras);
    }

    private Map<String, Object> menuJson(Menu m) {
        Map<String, Object> graphics = new LinkedHashMap<>();
        m.graphics.forEach((key, hash) -> graphics.put(key, fileJson(hash)));
        return map("id", m.id, "created", m.created, "modified", m.modified, "last_reset", null,
                "description", m.description, "display_name", m.displayName, "display_name_long", m.displayNameLong,
                "hidden", m.hidden, "type", m.type, "layout", m.layout, "parent_id", m.parentId,
                "string_identifier", m.stringIdentifier, "weight", m.weight, "group_by", m.groupBy, "graphics", graphics);
    }

    private Map<String, Object> itemJson(Item i, User u, Menu m) {
        long readCount = state.users.stream().filter(x -> {
            Flags f = state.flags.get(x.id + "/" + i.id);
            return f != null && f.opened;
        }).count();
        List<Object> attachments = new ArrayList<>();
        for (String hash : i.attachments) {
            Map<String, Object> a = fileJson(hash);
            a.put("offline_available", false);
            attachments.add(a);
        }
        Map<String, Object> item = map("id", i.id, "created", i.created, "modified", i.modified, "user_id", i.userId,
                "menu_id", i.menuId, "publish_date", i.publishDate, "status", 1, "push", i.push, "read_count", readCount,
                "feedback_read_enabled", i.feedback, "feedback_write_enabled", i.feedback, "feedback_vote_enabled", false,
                "social_count", i.socialCount, "title", i.title, "content", i.content, "thumbnail", fileJson(i.thumbnail),
                "attachments", attachments, "categories", i.categories, "flags", flagsJson(u, i));
        if ("event".equals(m.type)) item.put("date", i.date);
        return item;
    }

    /** Unset flags read as false, changed when the item was created. */
    private Map<String, Object> flagsJson(User u, Item i) {
        Flags f = state.flags.get(u.id + "/" + i.id);
        return map("modified", f != null && f.modified != null ? f.modified : i.created,
                "opened", f != null && f.opened, "marked_as_read", f != null && f.markedAsRead);
    }

    private Map<String, Object> postUserJson(User u) {
        return map("id", u.id, "alias", u.alias, "username", u.username);
    }

    private Map<String, Object> postJson(Post p, User u) {
        // the app keys a media attachment by its link: one link per post, even for the same photo
        List<Object> media = p.media.stream().map(hash -> (Object) map("mimetype", state.files.get(hash).mime,
                "link", apiUrl() + "attachment/" + hash + "/binary?post=" + p.id, "type", 1)).toList();
        return map("id", p.id, "created", p.created, "modified", p.modified, "menu_id", p.menuId, "message", p.message,
                "likes", p.likes.size(), "did_like", p.likes.contains(u.id), "user", postUserJson(state.user(p.userId)),
                "media", media);
    }

    private Map<String, Object> definitionJson(Definition d) {
        Map<String, Object> json = map("id", d.id, "created", d.created, "modified", d.modified, "key", d.key,
                "display_name", d.displayName, "options", d.options, "weight", d.weight, "type", d.type);
        if (d.permissions != null) json.put("permissions", d.permissions);
        return json;
    }

    private Map<String, Object> contactJson(User u, Menu m) {
        return map("id", u.id, "created", u.created, "modified", u.modified, "menu_id", m.id, "deleted", null,
                "extras", u.extras, "alias", u.alias, "username", u.username, "profile_picture", fileJson(u.profilePicture));
    }

    private Map<String, Object> locationJson(Location l) {
        return map("id", l.id, "created", l.created, "modified", l.modified, "menu_id", l.menuId, "deleted", null,
                "extras", l.extras, "display_name", l.displayName);
    }

    private Map<String, Object> linkJson(Link l) {
        return map("id", l.id, "created", l.created, "modified", l.modified, "status", 1, "menu_id", l.menuId,
                "url", l.url, "is_resolvable", l.resolvable, "title", l.title, "weight", l.weight, "target", l.target);
    }

    // ---------------------------------------------------------------------------------------------
    // multipart/form-data
    // ---------------------------------------------------------------------------------------------

    /** Parts by name, as MultiPartRequest writes them ("--b" CRLF headers CRLF CRLF data CRLF ...). */
    private static Map<String, Part> multipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundary.find()) return parts;
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(ISO_8859_1);
        byte[] data = new byte[body.length + 2];   // a CRLF in front lets the first delimiter match too
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int at = indexOf(data, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length + 2;   // past the delimiter and its CRLF (or "--" at the end)
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(ISO_8859_1), start - 2);
            int next = indexOf(data, delimiter, start);
            if (start > data.length || data[start - 2] == '-' || headerEnd < 0 || next < 0 || headerEnd > next) break;
            String headers = new String(data, start, Math.max(0, headerEnd - start), ISO_8859_1);
            Matcher name = Pattern.compile("(?i);\\s*name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("(?i);\\s*filename=\"([^\"]*)\"").matcher(headers);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
            if (name.find()) {
                parts.put(name.group(1), new Part(file.find() ? file.group(1) : null, type.find() ? type.group(1) : null,
                        Arrays.copyOfRange(data, headerEnd + 4, next)));
            }
            at = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
