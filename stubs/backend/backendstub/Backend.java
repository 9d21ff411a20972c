/*
 * A stand-in for the app's servers (reviews, toplists, offers, friends' apps, push registration)
 * and a plain stand-in for the Facebook Graph API (me, fql friends, batch); not a rebuild of
 * Facebook's sign-in. Every answer is computed from an in-memory store, seeded from
 * <dataDir>/seed.json, and from the request. Routes by path; the Host header only tells
 * graph.facebook.com from the rest.
 */
package backendstub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend {

    private record Reply(int code, String type, byte[] body) {
        static Reply json(int code, Object value) {
            return new Reply(code, "application/json; charset=utf-8",
                    JSONObject.wrap(value).toString().getBytes(UTF_8));
        }

        static Reply text(int code, String text) {
            return new Reply(code, "text/plain; charset=utf-8", text.getBytes(UTF_8));
        }
    }

    private record FacebookUser(long id, String name, String pic, String token, List<Long> friendIds) {
    }

    private static final int PAGE = 20;
    private static final int FRIENDS_APPS_PAGE = 50;

    private final Map<Long, Map<String, Object>> reviews = new HashMap<>();
    private final Map<Long, Map<String, Object>> toplists = new HashMap<>();
    private final List<Map<String, Object>> offers = new ArrayList<>();
    private final Set<String> registrations = new TreeSet<>();
    private final Map<String, Set<String>> subscriptions = new HashMap<>();
    private final Map<Long, Map<String, Long>> installedApps = new HashMap<>();
    private final Map<Long, FacebookUser> facebookUsers = new LinkedHashMap<>();
    private final List<String> plainPaths = new ArrayList<>();
    private long stickyId;
    private ExecutorService executor;
    private HttpServer http;
    private HttpsServer https;

    private Backend() {
    }

    /** Starts the servers on 127.0.0.1:80 and 127.0.0.1:443, seeded from dataDir/seed.json. */
    public static Backend start(Path dataDir) {
        Backend b = new Backend();
        try {
            b.load(dataDir.resolve("seed.json"));
            SSLContext ssl = sslContext();
            b.executor = Executors.newFixedThreadPool(8);
            b.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            b.https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            b.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer s : List.of(b.http, b.https)) {
                s.createContext("/", b::handle);
                s.setExecutor(b.executor);
                s.start();
            }
            return b;
        } catch (IOException | GeneralSecurityException | JSONException e) {
            b.stop();
            throw new IllegalStateException("backend stub failed to start", e);
        }
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (https != null) {
            https.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** The paths that were asked for over plain http, in order. */
    public synchronized List<String> plainPaths() {
        return new ArrayList<>(plainPaths);
    }

    public synchronized void addReview(long id, String pname, String publishedDate, int publishedTime,
            String modifiedDate, String price, String iconSrc, String storeLink, boolean affiliateDe,
            boolean affiliateAt, boolean affiliateCh, long affiliateExpiration, String title, String content,
            int category, int rating, int aod) {
        reviews.put(id, obj("ID", id, "pname", pname, "publisheddate", publishedDate, "publishedtime", publishedTime,
                "modifieddate", modifiedDate, "price", price, "iconSrc", iconSrc, "storeLink", storeLink,
                "affiliate_de", affiliateDe, "affiliate_at", affiliateAt, "affiliate_ch", affiliateCh,
                "affiliate_expiration", affiliateExpiration, "title", title, "content", content,
                "category", category, "rating", rating, "aod", aod));
    }

    public synchronized void addToplist(long id, String title, List<String> pnames, String publishedDate,
            String featuredImage, String modifiedDate) {
        toplists.put(id, obj("ID", id, "title", title, "pnames", new ArrayList<>(pnames),
                "publisheddate", publishedDate, "featuredimage", featuredImage, "modifieddate", modifiedDate));
    }

    /** date is yyyyMMdd. */
    public synchronized void addOffer(String title, String description, String pname, String date, String url,
            String iconSrc, String oldPrice, String newPrice) {
        offers.add(obj("title", title, "description", description, "pname", pname, "date", date, "url", url,
                "iconSrc", iconSrc, "oldPrice", oldPrice, "newPrice", newPrice));
    }

    public synchronized void addFacebookUser(long id, String name, String pic, String token, List<Long> friendIds) {
        facebookUsers.put(id, new FacebookUser(id, name, pic, token, List.copyOf(friendIds)));
    }

    public synchronized Set<String> registrations() {
        return new TreeSet<>(registrations);
    }

    /** Entries "aod", "offers" or "category:<id>". */
    public synchronized Set<String> subscriptions(String regId) {
        return new TreeSet<>(subscriptions.getOrDefault(regId, Set.of()));
    }

    /** Package name to install time in ms. */
    public synchronized Map<String, Long> installedApps(long uid) {
        return new LinkedHashMap<>(installedApps.getOrDefault(uid, Map.of()));
    }

    private void load(Path file) throws IOException, JSONException {
        JSONObject seed = new JSONObject(Files.readString(file, UTF_8));
        for (JSONObject r : objects(seed.optJSONArray("reviews"))) {
            addReview(num(r, "ID"), str(r, "pname"), str(r, "publisheddate"), (int) num(r, "publishedtime"),
                    str(r, "modifieddate"), str(r, "price"), str(r, "iconSrc"), str(r, "storeLink"),
                    Boolean.TRUE.equals(r.opt("affiliate_de")), Boolean.TRUE.equals(r.opt("affiliate_at")),
                    Boolean.TRUE.equals(r.opt("affiliate_ch")), num(r, "affiliate_expiration"), str(r, "title"),
                    str(r, "content"), (int) num(r, "category"), (int) num(r, "rating"), (int) num(r, "aod"));
        }
        for (JSONObject t : objects(seed.optJSONArray("toplists"))) {
            List<String> pnames = new ArrayList<>();
            JSONArray names = t.getJSONArray("pnames");
            for (int i = 0; i < names.length(); i++) {
                pnames.add(names.getString(i));
            }
            addToplist(num(t, "ID"), str(t, "title"), pnames, str(t, "publisheddate"), str(t, "featuredimage"),
                    str(t, "modifieddate"));
        }
        for (JSONObject o : objects(seed.optJSONArray("offers"))) {
            String date = LocalDate.now().plusDays(num(o, "dayOffset")).format(DateTimeFormatter.BASIC_ISO_DATE);
            addOffer(str(o, "title"), str(o, "description"), str(o, "pname"), date, str(o, "url"),
                    str(o, "iconSrc"), str(o, "oldPrice"), str(o, "newPrice"));
        }
        stickyId = num(seed, "stickyId");
        for (JSONObject u : objects(seed.optJSONArray("facebookUsers"))) {
            List<Long> friends = new ArrayList<>();
            JSONArray ids = u.getJSONArray("friendIds");
            for (int i = 0; i < ids.length(); i++) {
                friends.add(ids.getLong(i));
            }
            addFacebookUser(num(u, "id"), str(u, "name"), str(u, "pic"), str(u, "token"), friends);
        }
        for (JSONObject i : objects(seed.optJSONArray("installedApps"))) {
            Map<String, Long> apps = installedApps.computeIfAbsent(num(i, "uid"), k -> new LinkedHashMap<>());
            for (JSONObject a : objects(i.optJSONArray("apps"))) {
                apps.put(str(a, "pname"), num(a, "time"));
            }
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        String file = System.getProperty("javax.net.ssl.trustStore");
        if (file == null) {
            throw new IllegalStateException("javax.net.ssl.trustStore is not set");
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(file))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply reply;
            try {
                Map<String, String> p = Params.read(ex);
                String path = ex.getRequestURI().getPath();
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                if (!(ex instanceof HttpsExchange)) {
                    synchronized (this) {
                        plainPaths.add(path);
                    }
                }
                if (path.startsWith("/img/") && path.endsWith(".png")) {
                    reply = png(path);
                } else {
                    synchronized (this) {
                        reply = host.equalsIgnoreCase("graph.facebook.com") ? graph(path, p) : route(path, p);
                    }
                }
            } catch (IllegalArgumentException | ClassCastException | JSONException e) {
                reply = Reply.text(400, "bad request: " + e.getMessage());
            }
            ex.getResponseHeaders().set("Content-Type", reply.type());
            ex.sendResponseHeaders(reply.code(), reply.body().length == 0 ? -1 : reply.body().length);
            ex.getResponseBody().write(reply.body());
        }
    }

    private Reply route(String path, Map<String, String> p) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        switch (name) {
            case "neueapps_remote_with_gp_info.php":
            case "neueapps_remote_with_gp_info_test.php":
                return Reply.json(200, page(reviews.values(), p.getOrDefault("frommodifieddate", "")));
            case "toplists_remote.php":
                return Reply.json(200, page(toplists.values(), p.getOrDefault("frommodifieddate", "")));
            case "get_sticky_post_id.php":
                return Reply.json(200, obj("sticky_id", stickyId));
            case "get_offers.php":
                return Reply.json(200, offers);
            case "ac_send_installed_apps.php":
                return sendInstalledApps(p);
            case "ac_get_friends_apps.php":
                return friendsApps(p);
            case "ac_clear_installed_apps.php":
                installedApps.remove(Long.parseLong(p.getOrDefault("uid", "")));
                return Reply.text(200, "1");
            case "register":
            case "unregister":
            case "subscribe":
            case "unsubscribe":
                return push(name, p);
            default:
                return Reply.text(404, "");
        }
    }

    /** Items modified on or after from, oldest first, one page. */
    private static List<Map<String, Object>> page(Collection<Map<String, Object>> items, String from) {
        return items.stream()
                .filter(m -> ((String) m.get("modifieddate")).compareTo(from) >= 0)
                .sorted(Comparator.comparing((Map<String, Object> m) -> (String) m.get("modifieddate"))
                        .thenComparing(m -> (Long) m.get("ID")))
                .limit(PAGE)
                .toList();
    }

    private Reply sendInstalledApps(Map<String, String> p) {
        long uid = Long.parseLong(p.getOrDefault("uid", ""));
        String[] names = p.getOrDefault("installedApps", "").split(",");
        String[] times = p.getOrDefault("time", "").split(",");
        if (names.length != times.length) {
            return Reply.text(400, "installedApps and time differ in length");
        }
        Map<String, Long> apps = installedApps.computeIfAbsent(uid, k -> new LinkedHashMap<>());
        for (int i = 0; i < names.length; i++) {
            if (!names[i].isBlank()) {
                apps.put(names[i].trim(), Long.parseLong(times[i].trim()));
            }
        }
        return Reply.text(200, "1");
    }

    private Reply friendsApps(Map<String, String> p) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String id : p.getOrDefault("friendsIds", "").split(",")) {
            if (id.isBlank()) {
                continue;
            }
            long uid = Long.parseLong(id.trim());
            installedApps.getOrDefault(uid, Map.of()).forEach((pname, time) -> {
                Map<String, Object> review = reviewFor(pname);
                rows.add(obj("uid", uid, "pname", pname,
                        "title", review == null ? pname : review.get("title"), "time", time,
                        "reviewId", review == null ? 0L : review.get("ID"),
                        "price", review == null ? "" : review.get("price"),
                        "iconSrc", review == null ? "" : review.get("iconSrc")));
            });
        }
        rows.sort(Comparator.comparing((Map<String, Object> m) -> (Long) m.get("time")).reversed());
        int offset = Integer.parseInt(p.getOrDefault("offset", "0").trim());
        return Reply.json(200, rows.subList(Math.min(offset, rows.size()),
                Math.min(offset + FRIENDS_APPS_PAGE, rows.size())));
    }

    /** The most recently modified review of pname, or null. */
    private Map<String, Object> reviewFor(String pname) {
        return reviews.values().stream()
                .filter(r -> pname.equals(r.get("pname")))
                .max(Comparator.comparing((Map<String, Object> r) -> (String) r.get("modifieddate"))
                        .thenComparing(r -> (Long) r.get("ID")))
                .orElse(null);
    }

    private Reply push(String action, Map<String, String> p) {
        String regId = p.get("regId");
        if (regId == null || regId.isEmpty()) {
            return Reply.text(400, "regId missing");
        }
        if (action.equals("register")) {
            registrations.add(regId);
        } else if (action.equals("unregister")) {
            registrations.remove(regId);
            subscriptions.remove(regId);
        } else {
            String topic = p.getOrDefault("topic", "");
            if (topic.equals("category")) {
                topic = "category:" + Integer.parseInt(p.getOrDefault("categoryId", "").trim());
            } else if (!topic.equals("aod") && !topic.equals("offers")) {
                return Reply.text(400, "unknown topic");
            }
            Set<String> topics = subscriptions.computeIfAbsent(regId, k -> new TreeSet<>());
            if (action.equals("subscribe")) {
                topics.add(topic);
            } else {
                topics.remove(topic);
            }
        }
        return Reply.text(200, "OK");
    }

    private Reply graph(String path, Map<String, String> p) throws JSONException {
        String node = path.replaceFirst("^/*(v\\d+\\.\\d+)?/*", "").replaceFirst("/+$", "");
        // In a batch, each answer holds only code and body, and each entry's method is ignored.
        // The Graph API's batch answers also carry headers.
        if (node.isEmpty() && p.containsKey("batch")) {
            List<Object> answers = new ArrayList<>();
            for (JSONObject entry : objects(new JSONArray(p.get("batch")))) {
                String url = str(entry, "relative_url");
                int q = url.indexOf('?');
                Map<String, String> params = new HashMap<>();
                if (p.containsKey("access_token")) {
                    params.put("access_token", p.get("access_token"));
                }
                if (q >= 0) {
                    params.putAll(Params.form(url.substring(q + 1)));
                }
                params.putAll(Params.form(str(entry, "body")));
                Reply r = graph("/" + (q < 0 ? url : url.substring(0, q)), params);
                answers.add(obj("code", r.code(), "body", new String(r.body(), UTF_8)));
            }
            return Reply.json(200, answers);
        }
        if (!node.equals("me") && !node.equals("fql")) {
            // Any node other than me or fql gets 200 with an empty object, and no token is
            // checked. The Graph API answers unknown paths with an error.
            return Reply.json(200, obj());
        }
        FacebookUser user = facebookUsers.values().stream()
                .filter(u -> !u.token().isEmpty() && u.token().equals(p.get("access_token")))
                .findFirst().orElse(null);
        if (user == null) {
            return Reply.json(400, obj("error",
                    obj("message", "Invalid OAuth access token.", "type", "OAuthException", "code", 190)));
        }
        if (node.equals("me")) {
            // Only id and name are returned, and any fields parameter is ignored. The Graph API
            // honours fields.
            return Reply.json(200, obj("id", String.valueOf(user.id()), "name", user.name()));
        }
        // The q parameter is never read. Each fql call returns the user's seeded friends with uid,
        // name and pic_square, whatever was asked. The real fql endpoint ran the query given in q.
        List<Object> friends = new ArrayList<>();
        for (long id : user.friendIds()) {
            FacebookUser f = facebookUsers.get(id);
            if (f != null) {
                friends.add(obj("uid", f.id(), "name", f.name(), "pic_square", f.pic()));
            }
        }
        return Reply.json(200, obj("data", friends));
    }

    /** A small solid square whose colour follows the file name. */
    private static Reply png(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[48 * 48];
        Arrays.fill(pixels, 0x404040 | (path.hashCode() & 0xbfbfbf));
        image.setRGB(0, 0, 48, 48, pixels, 0, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static List<JSONObject> objects(JSONArray list) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            out.add(list.getJSONObject(i));
        }
        return out;
    }

    private static String str(JSONObject m, String key) {
        return m.isNull(key) ? "" : m.opt(key).toString();
    }

    private static long num(JSONObject m, String key) {
        return m.isNull(key) ? 0 : ((Number) m.opt(key)).longValue();
    }
}
