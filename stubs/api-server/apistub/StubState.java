package apistub;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * In-memory data of the stand-in API server, read from seed.json (snake_case keys). Everything is
 * a plain public field so tests can check what the server received and stored. Files are named in
 * the seed and held by hash here: the fields that name files hold hashes after loading.
 */
public class StubState {

    /** The app's date format (cdac DateUtils, ISO 8601 with a +0000 offset), always in UTC. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public Whitelabel whitelabel;
    public Settings settings = new Settings();
    /** The status message as the status call sends it; null sends none. */
    public Map<String, Object> status;
    public List<User> users = new ArrayList<>();
    public List<Definition> contactDefinitions = new ArrayList<>();
    public List<Definition> locationDefinitions = new ArrayList<>();
    public List<Menu> menus = new ArrayList<>();
    public List<Item> items = new ArrayList<>();
    public List<Location> locations = new ArrayList<>();
    public List<Link> links = new ArrayList<>();
    public List<Post> posts = new ArrayList<>();

    /** Files by hash: seed files, uploaded avatars and posted photos. */
    @JsonIgnore public final Map<String, FileRec> files = new HashMap<>();
    /** Live sessions by token. */
    @JsonIgnore public final Map<String, Session> sessions = new HashMap<>();
    /** Per-user item flags by "userId/itemId"; see {@link #flags(int, int)}. */
    @JsonIgnore public final Map<String, Flags> flags = new HashMap<>();
    /** Push settings by device udid (PUT device/{udid}). */
    @JsonIgnore public final Map<String, Device> devices = new HashMap<>();
    /** The last request per "METHOD path", path relative to the API url without the query. */
    @JsonIgnore public final Map<String, Request> lastRequests = new HashMap<>();

    public static class Whitelabel {
        public int id;
        public String stringId, name, key, secret;
        /** File key (e.g. image/sidebar/header, social/v1.html) to file hash. */
        public Map<String, String> files = new HashMap<>();
    }

    public static class Settings {
        public int sessionMinutes = 24 * 60;
        /** Page size of item lists, media stream pages without a limit, and search pages. */
        public int pageSize = 5;
    }

    public static class User {
        public int id;
        public String username, password, alias, lastSignificantChange;
        /** Hash of the avatar, null for none. */
        public String profilePicture;
        public boolean locked;
        public List<String> permissions = new ArrayList<>();
        public Map<String, String> extras = new LinkedHashMap<>();
        public Date created, modified;
    }

    public static class Definition {
        public int id, weight;
        public String key, displayName, type, options;
        /** Contact definitions only: bit 1 readable, bit 2 writable. */
        public Integer permissions;
        public Date created, modified;
    }

    public static class Menu {
        public int id, weight;
        public Integer parentId;
        public String type, layout, displayName, displayNameLong, description, stringIdentifier, groupBy;
        public boolean hidden;
        /** Graphic key (thumbnail, grid, submenu_header) to file hash. */
        public Map<String, String> graphics = new LinkedHashMap<>();
        /** Contact menus: the user ids listed as contacts. */
        public List<Integer> contacts = new ArrayList<>();
        public Date created, modified;
    }

    /** A message or an event, by the type of its menu. */
    public static class Item {
        public int id, menuId, userId, socialCount;
        public String title, content;
        /** Thumbnail hash or null; attachment hashes. */
        public String thumbnail;
        public List<String> attachments = new ArrayList<>();
        public List<Integer> categories = new ArrayList<>();
        /** Feedback (the social thread) can be read and written. */
        public boolean feedback, push;
        public Date publishDate, date, created, modified;
    }

    public static class Location {
        public int id, menuId;
        public String displayName;
        public Map<String, String> extras = new LinkedHashMap<>();
        public Date created, modified;
    }

    public static class Link {
        public int id, menuId, weight;
        public String title, url, target;
        /** The url holds {username} and {user_id}, filled in by the resolve_url call. */
        public boolean resolvable;
        public Date created, modified;
    }

    public static class Post {
        public int id, menuId, userId;
        public String message;
        /** Photo hashes. */
        public List<String> media = new ArrayList<>();
        /** User ids that like the post, in order. */
        public LinkedHashSet<Integer> likes = new LinkedHashSet<>();
        public Date created, modified;
    }

    public static class FileRec {
        public String filename, mime;
        public byte[] data;
    }

    public static class Session {
        public int id, userId, whitelabelId;
        public String token, deviceFingerprint;
        public Date created, expiry;
    }

    public static class Flags {
        public boolean opened, markedAsRead;
        /** Last change; null until the user changes a flag. */
        public Date modified;
    }

    public static class Device {
        public int userId;
        public Boolean push;
        public String pushToken, version;
        public Date modified;
    }

    public static class Request {
        public String method, path, query, body;
        /** Header names in lower case, first value. */
        public Map<String, String> headers = new HashMap<>();
        /** Multipart parts by name: text value, or "file:" + file name. */
        public Map<String, String> parts = new LinkedHashMap<>();
    }

    /** Reads the seed and the files it names (relative to the seed's folder, in files/). */
    public static StubState load(File seed) {
        try {
            StubState s = mapper().readValue(seed, StubState.class);
            s.resolveFiles(new File(seed.getAbsoluteFile().getParentFile(), "files"));
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read seed " + seed, e);
        }
    }

    /** Jackson mapper for the seed: snake_case keys, dates in {@link #DATE_FORMAT}. */
    static ObjectMapper mapper() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new ObjectMapper().setDateFormat(format).setTimeZone(TimeZone.getTimeZone("UTC"))
                .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE);
    }

    private void resolveFiles(File dir) throws IOException {
        Date seedDate = new Date(1704067200000L);   // 2024-01-01T00:00:00+0000 where the seed gives no date
        whitelabel.files.replaceAll((key, name) -> addSeedFile(dir, name));
        for (User u : users) {
            u.profilePicture = addSeedFile(dir, u.profilePicture);
            u.created = or(u.created, seedDate);
            u.modified = or(u.modified, u.created);
        }
        for (Definition d : contactDefinitions) { d.created = or(d.created, seedDate); d.modified = or(d.modified, d.created); }
        for (Definition d : locationDefinitions) { d.created = or(d.created, seedDate); d.modified = or(d.modified, d.created); }
        for (Menu m : menus) {
            m.graphics.replaceAll((key, name) -> addSeedFile(dir, name));
            m.created = or(m.created, seedDate);
            m.modified = or(m.modified, m.created);
        }
        for (Item i : items) {
            i.thumbnail = addSeedFile(dir, i.thumbnail);
            i.attachments.replaceAll(name -> addSeedFile(dir, name));
            i.created = or(i.created, or(i.publishDate, seedDate));
            i.publishDate = or(i.publishDate, i.created);
            i.modified = or(i.modified, i.created);
            // the app drops past events: an event keeps its month and day, in the coming year
            if (i.date != null) {
                Calendar date = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                int nextYear = date.get(Calendar.YEAR) + 1;
                date.setTime(i.date);
                date.set(Calendar.YEAR, nextYear);
                i.date = date.getTime();
            }
        }
        for (Location l : locations) { l.created = or(l.created, seedDate); l.modified = or(l.modified, l.created); }
        for (Link l : links) { l.created = or(l.created, seedDate); l.modified = or(l.modified, l.created); }
        for (Post p : posts) {
            p.media.replaceAll(name -> addSeedFile(dir, name));
            p.created = or(p.created, seedDate);
            p.modified = or(p.modified, p.created);
        }
    }

    private String addSeedFile(File dir, String name) {
        if (name == null) return null;
        try {
            return addFile(name, null, Files.readAllBytes(new File(dir, name).toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException("Seed file missing: " + name, e);
        }
    }

    /**
     * Stores bytes as a file and returns its hash (SHA-1, hex); the mime type is guessed when null.
     * The same bytes stored again keep their first name and type.
     */
    public String addFile(String filename, String mime, byte[] data) {
        FileRec f = new FileRec();
        f.filename = filename;
        f.mime = mime != null ? mime : guessMime(filename, data);
        f.data = data;
        String hash = sha1(data);
        files.putIfAbsent(hash, f);
        return hash;
    }

    static String guessMime(String filename, byte[] data) {
        String name = filename == null ? "" : filename.toLowerCase();
        if (name.endsWith(".png") || (data.length > 3 && data[0] == (byte) 0x89 && data[1] == 'P')) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg") || (data.length > 2 && data[0] == (byte) 0xFF && data[1] == (byte) 0xD8)) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".html")) return "text/html";
        if (name.endsWith(".txt")) return "text/plain";
        return "application/octet-stream";
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Date or(Date value, Date fallback) {
        return value != null ? value : fallback;
    }

    // ---- lookups (tests use them too) ----

    public User user(int id) {
        return users.stream().filter(u -> u.id == id).findFirst().orElse(null);
    }

    public User user(String username) {
        return users.stream().filter(u -> u.username.equals(username)).findFirst().orElse(null);
    }

    public Menu menu(int id) {
        return menus.stream().filter(m -> m.id == id).findFirst().orElse(null);
    }

    public Item item(int id) {
        return items.stream().filter(i -> i.id == id).findFirst().orElse(null);
    }

    public Post post(int id) {
        return posts.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    /** The flags of an item for a user, created unset on first use. */
    public Flags flags(int userId, int itemId) {
        return flags.computeIfAbsent(userId + "/" + itemId, k -> new Flags());
    }
}
