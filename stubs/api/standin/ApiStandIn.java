// A stand-in for the shots API server (https://api.dribbble.com/v1/...) and its OAuth sign-in
// (https://dribbble.com/oauth/...), used by the tests; it is not part of the app.
// An HTTPS server on 127.0.0.1:443 (JDK HttpsServer + Gson) that keeps all its state in memory,
// seeded from a JSON file (stubs/api/seed.json by default), and computes every answer from that
// state. The JVM reaches it through -Djdk.net.hosts.file=stubs/api/hosts and trusts its
// certificate through -Djavax.net.ssl.trustStore=stubs/api/standin.p12 (password "standin").
package standin;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ApiStandIn {
    private static final String API = "https://api.dribbble.com";
    private static final String WEB = "https://dribbble.com";
    private static final Path DEFAULT_SEED = Paths.get("stubs/api/seed.json");
    private static final Path KEY_STORE = Paths.get("stubs/api/standin.p12");
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static ApiStandIn running;

    // The seed file's shape (snake_case keys); also the in-memory state's records.
    private static final class Seed {
        String clientKey, clientId, clientSecret, redirectUri, signinUsername;
        int requestsPerMinute = 600;
        List<User> users = new ArrayList<>();
        List<Shot> shots = new ArrayList<>();
        List<Comment> comments = new ArrayList<>();
        List<Like> likes = new ArrayList<>();
        List<Follow> follows = new ArrayList<>();
    }
    private static final class User { long id; String username, name, bio, location, web, twitter; }
    private static final class Shot {
        long id; String title, description, user, createdAt; int viewsCount;
        boolean animated, debut, hidpi;
    }
    private static final class Comment { long id, shot; String user, body, createdAt; }
    private static final class Like { long id, shot; String user, createdAt; }
    private static final class Follow { long id; String follower, followee, createdAt; }

    /** One HTTP answer; a null body is sent as an empty one. */
    private static final class Reply {
        final int status; final String type; final byte[] body; final String location;
        Reply(int status, String type, byte[] body, String location) {
            this.status = status; this.type = type; this.body = body; this.location = location;
        }
    }

    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<Long, Shot> shots = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // token -> username ("" = client key)
    private final Map<String, String> codes = new HashMap<>();    // unused OAuth code -> username
    private final Map<String, long[]> windows = new HashMap<>();  // token -> {window start, count}
    private long nextId = 1;
    private HttpsServer server;
    private ExecutorService executor;

    private ApiStandIn(Seed seed) {
        this.seed = seed;
        for (User u : seed.users) { if (u.id == 0) u.id = nextId++; users.put(u.username, u); }
        for (Shot s : seed.shots) shots.put(s.id, s);
        Instant base = Instant.parse("2015-07-01T00:00:00Z");
        int i = 0;
        for (Comment c : seed.comments) { c.id = nextId++; if (c.createdAt == null) c.createdAt = base.plusSeconds(3600L * i++).toString(); }
        for (Like l : seed.likes) { l.id = nextId++; if (l.createdAt == null) l.createdAt = base.plusSeconds(3600L * i++).toString(); }
        for (Follow f : seed.follows) { f.id = nextId++; if (f.createdAt == null) f.createdAt = base.plusSeconds(3600L * i++).toString(); }
        tokens.put(seed.clientKey, "");
    }

    // ---------------------------------------------------------------- public API for the tests

    /** Starts the server with the default seed stubs/api/seed.json (relative to the working directory). */
    public static ApiStandIn start() {
        return start(DEFAULT_SEED);
    }

    /** Starts the server with the given seed file; a still running stand-in is stopped first. */
    public static synchronized ApiStandIn start(Path seedFile) {
        if (running != null) running.stop();
        Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
        try (Reader in = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            ApiStandIn standIn = new ApiStandIn(gson.fromJson(in, Seed.class));
            standIn.listen();
            running = standIn;
            return standIn;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the server at once; start may be called again afterwards (with a fresh state). */
    public void stop() {
        synchronized (ApiStandIn.class) {
            if (server != null) { server.stop(0); executor.shutdownNow(); server = null; }
            if (running == this) running = null;
        }
    }

    /** Issues a user token for username into the state, as a completed sign-in would. */
    public synchronized String tokenFor(String username) {
        if (!users.containsKey(username)) throw new IllegalArgumentException("no user " + username);
        String token = "token-" + username;
        tokens.put(token, username);
        return token;
    }

    public synchronized boolean isLiked(String username, long shotId) {
        return findLike(username, shotId) != null;
    }

    public synchronized boolean isFollowing(String follower, String followee) {
        return findFollow(follower, followee) != null;
    }

    public synchronized int followersCount(String username) {
        return count(seed.follows, f -> f.followee.equals(username));
    }

    // ---------------------------------------------------------------- server

    private void listen() throws IOException {
        SSLContext ssl = sslContext();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Inside the Robolectric sandbox Conscrypt is the first security provider, and SunJSSE's first
     * handshake then fails; building the context and one engine without it avoids that.
     */
    private static SSLContext sslContext() throws IOException {
        Provider conscrypt = Security.getProvider("Conscrypt");
        int position = Arrays.asList(Security.getProviders()).indexOf(conscrypt) + 1;
        if (conscrypt != null) Security.removeProvider(conscrypt.getName());
        try (InputStream in = Files.newInputStream(KEY_STORE)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            context.createSSLEngine();
            return context;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stand-in SSL setup failed", e);
        } finally {
            if (conscrypt != null) Security.insertProviderAt(conscrypt, position);
        }
    }

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath(), method = ex.getRequestMethod();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            synchronized (this) {
                if (path.startsWith("/v1/")) reply = api(method, path.substring(4).split("/"), query);
                else if (path.startsWith("/oauth/")) reply = oauth(method, path, query, body);
                else if (path.startsWith("/images/") && method.equals("GET")) reply = image(path);
                else reply = status(404);
            }
        } catch (IllegalArgumentException e) {
            reply = status(400);
        } catch (Exception e) {
            e.printStackTrace();
            reply = status(500);
        }
        try {
            if (reply.type != null) ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
            boolean empty = reply.body == null || reply.body.length == 0;
            ex.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
            if (!empty) ex.getResponseBody().write(reply.body);
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    // ---------------------------------------------------------------- /v1

    private Reply api(String method, String[] p, Map<String, String> q) {
        // Only the access_token query parameter is read here; the live API also takes the token
        // from an Authorization: Bearer header, and a request that sends it only that way gets 401
        // here.
        String token = q.get("access_token");
        if (token == null || !tokens.containsKey(token)) return status(401);
        // The live API sends rate-limit headers with its answers; none are sent here, and only one
        // per-minute window per token is counted, sized by the seed's requests_per_minute.
        if (!allow(token)) return status(429);
        String me = tokens.get(token);
        boolean get = method.equals("GET");
        if (p[0].equals("shots")) {
            if (p.length == 1) return get ? shotList(q) : status(405);
            boolean like = p.length == 3 && p[2].equals("like");
            if (like && me.isEmpty()) return status(401);
            Shot s = shot(p[1]);
            if (s == null || p.length > 3) return status(404);
            if (p.length == 2) return get ? ok(shotJson(s, true)) : status(405);
            if (p[2].equals("comments")) {
                List<Comment> list = filter(seed.comments, c -> c.shot == s.id);
                list.sort(Comparator.comparing((Comment c) -> c.createdAt).thenComparingLong(c -> c.id));
                return get ? ok(array(page(list, q), this::commentJson)) : status(405);
            }
            if (like) return like(method, me, s);
        } else if (p[0].equals("user")) {
            if (me.isEmpty()) return status(401);
            if (p.length == 1) return get ? ok(userJson(users.get(me))) : status(405);
            if (p.length == 3 && p[1].equals("following") && get) return status(findFollow(me, p[2]) != null ? 204 : 404);
        } else if (p[0].equals("users") && p.length >= 2 && p.length <= 3) {
            User u = users.get(p[1]);
            if (p.length == 3 && p[2].equals("follow")) return follow(method, me, u);
            if (u == null) return status(404);
            if (!get) return status(405);
            if (p.length == 2) return ok(userJson(u));
            switch (p[2]) {
                case "shots":
                    return ok(array(page(newest(filter(seed.shots, s -> s.user.equals(u.username)), s -> s.createdAt, s -> s.id), q),
                            s -> shotJson(s, false)));
                case "likes":
                    return ok(array(page(newest(filter(seed.likes, l -> l.user.equals(u.username)), l -> l.createdAt, l -> l.id), q),
                            l -> withTime(l.id, l.createdAt, "shot", shotJson(shots.get(l.shot), true))));
                case "followers":
                    return ok(array(page(newest(filter(seed.follows, f -> f.followee.equals(u.username)), f -> f.createdAt, f -> f.id), q),
                            f -> withTime(f.id, f.createdAt, "follower", userJson(users.get(f.follower)))));
                case "following":
                    return ok(array(page(newest(filter(seed.follows, f -> f.follower.equals(u.username)), f -> f.createdAt, f -> f.id), q),
                            f -> withTime(f.id, f.createdAt, "followee", userJson(users.get(f.followee)))));
                default:
            }
        }
        // Any path outside the shots, user and users routes answers 404 here, though the live API
        // serves further resources such as buckets, projects and teams.
        return status(404);
    }

    private Reply shotList(Map<String, String> q) {
        // The live API knows more list values, such as attachments, rebounds and teams; here only
        // debuts and animated are known, and any other value gets 400.
        String list = q.getOrDefault("list", "");
        Predicate<Shot> keep;
        if (list.isEmpty()) keep = s -> true;
        else if (list.equals("debuts")) keep = s -> s.debut;
        else if (list.equals("animated")) keep = s -> s.animated;
        else return status(400);
        Comparator<Shot> order;
        // Every sort other than recent, including the live API's comments and views, falls back to
        // the popularity order here, and the live API's timeframe and date parameters are ignored.
        switch (q.getOrDefault("sort", "popular")) {
            case "recent": order = Comparator.comparing((Shot s) -> s.createdAt); break;
            default: order = Comparator.comparingInt(this::likesCount).thenComparingInt(s -> s.viewsCount);
        }
        List<Shot> result = filter(seed.shots, keep);
        result.sort(order.thenComparingLong(s -> s.id).reversed());
        return ok(array(page(result, q), s -> shotJson(s, true)));
    }

    private Reply like(String method, String me, Shot s) {
        Like like = findLike(me, s.id);
        switch (method) {
            case "GET":
                return like == null ? status(404) : ok(withTime(like.id, like.createdAt, null, null));
            case "POST":
                if (like == null) {
                    like = new Like();
                    like.id = nextId++; like.shot = s.id; like.user = me; like.createdAt = now();
                    seed.likes.add(like);
                }
                return json(201, withTime(like.id, like.createdAt, null, null));
            case "DELETE":
                seed.likes.remove(like);
                return status(204);
            default:
                return status(405);
        }
    }

    private Reply follow(String method, String me, User u) {
        if (me.isEmpty()) return status(401);
        if (u == null) return status(404);
        if (u.username.equals(me)) return status(403);
        Follow follow = findFollow(me, u.username);
        switch (method) {
            case "PUT":
                if (follow == null) {
                    follow = new Follow();
                    follow.id = nextId++; follow.follower = me; follow.followee = u.username; follow.createdAt = now();
                    seed.follows.add(follow);
                }
                return status(204);
            case "DELETE":
                seed.follows.remove(follow);
                return status(204);
            default:
                return status(405);
        }
    }

    /** Counts the request against the token's per-minute window; false once the limit is passed. */
    private boolean allow(String token) {
        long now = System.currentTimeMillis();
        long[] w = windows.computeIfAbsent(token, k -> new long[] {now, 0});
        if (now - w[0] >= 60_000) { w[0] = now; w[1] = 0; }
        return ++w[1] <= seed.requestsPerMinute;
    }

    // ---------------------------------------------------------------- JSON

    private JsonObject shotJson(Shot s, boolean withUser) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("title", s.title);
        o.addProperty("description", s.description == null ? null : "<p>" + s.description + "</p>");
        JsonObject images = new JsonObject();
        images.addProperty("hidpi", s.hidpi ? imageUrl(s, "hidpi") : null);
        images.addProperty("normal", imageUrl(s, "normal"));
        images.addProperty("teaser", imageUrl(s, "teaser"));
        o.add("images", images);
        o.addProperty("views_count", s.viewsCount);
        o.addProperty("likes_count", likesCount(s));
        o.addProperty("comments_count", commentsCount(s));
        o.addProperty("created_at", s.createdAt);
        o.addProperty("html_url", WEB + "/shots/" + s.id);
        o.addProperty("comments_url", API + "/v1/shots/" + s.id + "/comments");
        o.addProperty("animated", s.animated);
        if (withUser) o.add("user", userJson(users.get(s.user)));
        return o;
    }

    private JsonObject userJson(User u) {
        String name = u.username, api = API + "/v1/users/" + name;
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("username", name);
        o.addProperty("html_url", WEB + "/" + name);
        o.addProperty("avatar_url", API + "/images/users/" + name + "/avatar.png");
        o.addProperty("bio", u.bio);
        o.addProperty("location", u.location);
        JsonObject links = new JsonObject();
        links.addProperty("web", u.web);
        links.addProperty("twitter", u.twitter);
        o.add("links", links);
        o.addProperty("followers_count", count(seed.follows, f -> f.followee.equals(name)));
        o.addProperty("followings_count", count(seed.follows, f -> f.follower.equals(name)));
        o.addProperty("likes_count", count(seed.likes, l -> l.user.equals(name)));
        o.addProperty("likes_received_count", count(seed.likes, l -> shots.get(l.shot).user.equals(name)));
        o.addProperty("shots_count", count(seed.shots, s -> s.user.equals(name)));
        o.addProperty("shots_url", api + "/shots");
        o.addProperty("likes_url", api + "/likes");
        o.addProperty("followers_url", api + "/followers");
        o.addProperty("following_url", api + "/following");
        return o;
    }

    private JsonObject commentJson(Comment c) {
        JsonObject o = withTime(c.id, c.createdAt, null, null);
        o.addProperty("body", "<p>" + c.body + "</p>");
        o.add("user", userJson(users.get(c.user)));
        return o;
    }

    /** {id, created_at} plus one nested object (a like's shot, a follower, a followee). */
    private static JsonObject withTime(long id, String createdAt, String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("created_at", createdAt);
        if (key != null) o.add(key, value);
        return o;
    }

    // ---------------------------------------------------------------- OAuth

    private Reply oauth(String method, String path, Map<String, String> q, byte[] body) {
        // The live service shows the user a sign-in and approval page at this path; here the
        // redirect comes at once, with a code for the seed's signin_username, and any scope
        // parameter is ignored.
        if (path.equals("/oauth/authorize") && method.equals("GET")) {
            if (!seed.clientId.equals(q.get("client_id")) || !seed.redirectUri.equals(q.get("redirect_uri"))
                    || !users.containsKey(seed.signinUsername)) return status(400);
            String code = fresh();
            codes.put(code, seed.signinUsername);
            String state = q.get("state");
            String location = seed.redirectUri + "?code=" + code
                    + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8).replace("+", "%20"));
            return new Reply(302, null, null, location);
        }
        if (path.equals("/oauth/token") && method.equals("POST")) {
            Map<String, String> p = parseQuery(new String(body, StandardCharsets.UTF_8));
            p.putAll(q);
            String code = p.get("code"), user = code == null ? null : codes.get(code), redirect = p.get("redirect_uri");
            if (user == null || !seed.clientId.equals(p.get("client_id")) || !seed.clientSecret.equals(p.get("client_secret"))
                    || (redirect != null && !redirect.equals(seed.redirectUri))) return status(401);
            codes.remove(code);
            String token = fresh();
            tokens.put(token, user);
            JsonObject o = new JsonObject();
            o.addProperty("access_token", token);
            o.addProperty("token_type", "bearer");
            // The scope is fixed here, whatever the authorize request asked for, while the live
            // service reports the scope that was granted.
            o.addProperty("scope", "public write");
            return ok(o);
        }
        return status(404);
    }

    // ---------------------------------------------------------------- images

    private static String imageUrl(Shot s, String name) {
        // The live API hands out image URLs on a separate content host; here they sit under the
        // API host's /images path and are answered with generated solid-colour pictures.
        return API + "/images/shots/" + s.id + "/" + name + (s.animated && !name.equals("teaser") ? ".gif" : ".png");
    }

    /** A small solid image whose colour comes from the shot id or the username; only URLs handed out exist. */
    private Reply image(String path) throws IOException {
        String[] p = path.substring(1).split("/");
        if (p.length != 4) return status(404);
        if (p[1].equals("users") && users.containsKey(p[2]) && p[3].equals("avatar.png")) {
            return picture(20, 20, p[2].hashCode(), "png");
        }
        Shot s = p[1].equals("shots") ? shot(p[2]) : null;
        if (s == null) return status(404);
        String url = API + path;
        if (url.equals(imageUrl(s, "teaser"))) return picture(20, 15, s.id, "png");
        if (url.equals(imageUrl(s, "normal"))) return picture(40, 30, s.id, s.animated ? "gif" : "png");
        if (s.hidpi && url.equals(imageUrl(s, "hidpi"))) return picture(80, 60, s.id, s.animated ? "gif" : "png");
        return status(404);
    }

    private static Reply picture(int width, int height, long seedValue, String format) throws IOException {
        int rgb = Color.HSBtoRGB((seedValue * 0.137f) % 1f, 0.6f, 0.9f);
        BufferedImage image = new BufferedImage(width, height,
                format.equals("gif") ? BufferedImage.TYPE_BYTE_INDEXED : BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.setUseCache(false);
        if (!ImageIO.write(image, format, out)) throw new IOException("no ImageIO writer for " + format);
        return new Reply(200, "image/" + format, out.toByteArray(), null);
    }

    // ---------------------------------------------------------------- helpers

    private Shot shot(String id) {
        try {
            return shots.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Like findLike(String user, long shotId) {
        return seed.likes.stream().filter(l -> l.user.equals(user) && l.shot == shotId).findFirst().orElse(null);
    }

    private Follow findFollow(String follower, String followee) {
        return seed.follows.stream().filter(f -> f.follower.equals(follower) && f.followee.equals(followee))
                .findFirst().orElse(null);
    }

    private int likesCount(Shot s) { return count(seed.likes, l -> l.shot == s.id); }

    private int commentsCount(Shot s) { return count(seed.comments, c -> c.shot == s.id); }

    private static <T> List<T> filter(List<T> all, Predicate<T> keep) {
        return all.stream().filter(keep).collect(Collectors.toCollection(ArrayList::new));
    }

    private static <T> int count(List<T> all, Predicate<T> keep) {
        return (int) all.stream().filter(keep).count();
    }

    /** Sorts newest first by created_at, then by id. */
    private static <T> List<T> newest(List<T> list, Function<T, String> time, Function<T, Long> id) {
        list.sort(Comparator.comparing(time).thenComparing(id).reversed());
        return list;
    }

    /** One page: per_page (default 30, at most 100) and 1-based page. */
    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        // The live API adds a Link header that points to the next and previous pages; paged
        // answers here carry none, so the end of a list shows only as a short or empty array.
        int perPage = Math.min(100, Math.max(1, intParam(q, "per_page", 30)));
        int page = Math.max(1, intParam(q, "page", 1));
        int from = (int) Math.min((long) (page - 1) * perPage, all.size());
        return all.subList(from, Math.min(from + perPage, all.size()));
    }

    private static int intParam(Map<String, String> q, String key, int fallback) {
        try {
            return q.containsKey(key) ? Integer.parseInt(q.get(key)) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static <T> JsonArray array(List<T> items, Function<T, JsonObject> toJson) {
        JsonArray a = new JsonArray();
        for (T item : items) a.add(toJson.apply(item));
        return a;
    }

    /** Lenient query parsing: empty pairs (as in "?&per_page=30") are skipped, the first value wins. */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            m.putIfAbsent(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    private static String fresh() {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static Reply ok(JsonElement json) { return json(200, json); }

    private static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8), null);
    }

    /** Error answers carry a JSON object with a message, as the real API's do; others have no body. */
    private static Reply status(int status) {
        if (status < 400) return new Reply(status, null, null, null);
        JsonObject o = new JsonObject();
        o.addProperty("message", "HTTP " + status);
        return json(status, o);
    }
}
