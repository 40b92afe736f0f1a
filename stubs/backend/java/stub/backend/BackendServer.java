// Stand-in for the app's REST backend (http://api.sample-host.example/), its profile images and the
// reverse-geocode web service it falls back on (maps.googleapis.com), none of which can be had here.
// One HTTP server on port 80 (of the address stubs/hosts gives its host names) answers all three; FtpStub stands in for the photo FTP servers.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;

import javax.imageio.ImageIO;

/**
 * Public entry point for tests and the README start command.
 * <ul>
 * <li>{@link #startAll()} starts HTTP (port 80, or -Dstub.http.port) and FTP (port 21, or -Dstub.ftp.port) on
 * 127.0.0.1, once per JVM; safe to call from every test class, also from different Robolectric sandboxes.</li>
 * <li>{@link #reset()} reseeds the store from the data file and empties the FTP upload folder.</li>
 * <li>{@link #store()} the live store; {@link #ftpRoot()} the FTP home folder (uploads land in
 * {@code <root>/AttendenceImage/}).</li>
 * </ul>
 * The data file is {@code stubs/backend/data.json} relative to the working directory, or -Dstub.backend.data.
 */
public final class BackendServer {
    public static final String HEADER_KEY = "AuthKey";
    public static final String HEADER_VAL = "gbc-attendance-app";
    /** Within this distance a known place answers a reverse-geocode request with its own address. */
    static final double GEOCODE_RADIUS_M = 1000;
    /** System-properties key holding the stopper of whichever copy of this class owns the ports. */
    private static final String OWNER_KEY = "stub.backend.owner";
    private static final String FTP_HOME_KEY = "stub.backend.ftpHome";
    /** This class loader's stopper; also its identity as owner (Runnable is shared by all loaders). */
    private static final Runnable STOPPER = BackendServer::stopAll;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer http;
    private static FtpServer ftp;
    private static File ftpHome;
    private static volatile Store store;

    private BackendServer() {
    }

    public static void main(String[] args) throws Exception {
        startAll();
        System.out.println("Backend stand-in: http://127.0.0.1:" + httpPort() + "/ , ftp://127.0.0.1:" + ftpPort()
                + "/ (home " + ftpHome + ")");
        Thread.currentThread().join();
    }

    /** Starts both servers unless this copy of the class already runs them. */
    public static synchronized void startAll() {
        Map<Object, Object> sys = System.getProperties();
        Object owner = sys.get(OWNER_KEY);
        if (owner == STOPPER && http != null) return;
        // Robolectric may load this class once per sandbox: the other copy's servers hold the ports.
        if (owner instanceof Runnable) ((Runnable) owner).run();
        try {
            store = Store.load(dataFile());
            // One FTP home per JVM, kept when another sandbox's copy of this class takes over.
            String home = System.getProperty(FTP_HOME_KEY);
            ftpHome = home != null ? new File(home) : Files.createTempDirectory("ftp-store").toFile();
            System.setProperty(FTP_HOME_KEY, ftpHome.getAbsolutePath());
            http = HttpServer.create(new InetSocketAddress(address("api.sample-host.example"), httpPort()), 50);
            http.createContext("/", BackendServer::handle);
            http.setExecutor(Executors.newFixedThreadPool(8, r -> {
                Thread t = new Thread(r, "backend-stub-http");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            ftp = FtpStub.start(ftpHome, ftpPort());
            sys.put(OWNER_KEY, STOPPER);
        } catch (Exception e) {
            stopAll();
            throw new IllegalStateException("backend stand-in failed to start: " + e, e);
        }
    }

    /** Stops both servers (if this copy runs them). */
    public static synchronized void stopAll() {
        if (http != null) http.stop(0);
        if (ftp != null) ftp.stop();
        http = null;
        ftp = null;
        System.getProperties().remove(OWNER_KEY, STOPPER);
    }

    /** Reseeds the store from the data file and empties the FTP upload folder (starts the servers if needed). */
    public static synchronized void reset() {
        startAll();
        store = Store.load(dataFile());
        File dir = new File(ftpHome, FtpStub.UPLOAD_DIR);
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) f.delete();
        dir.mkdirs();
    }

    /** Where the hosts file (stubs/hosts) points a host name the app uses: the servers listen there. */
    static String address(String host) {
        try {
            return java.net.InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "127.0.0.1";
        }
    }

    public static Store store() {
        startAll();
        return store;
    }

    public static File ftpRoot() {
        startAll();
        return ftpHome;
    }

    static File dataFile() {
        return new File(System.getProperty("stub.backend.data", "stubs/backend/data.json"));
    }

    static int httpPort() {
        return Integer.getInteger("stub.http.port", 80);
    }

    static int ftpPort() {
        return Integer.getInteger("stub.ftp.port", 21);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            String tag = path.toLowerCase(Locale.ROOT);
            // The change-password call sends its fields as a form body, so the passwords stay out of the URL.
            Map<String, String> params = params(tag.equals("user/changeuserpass") ? body : ex.getRequestURI().getRawQuery(), body);
            if (tag.startsWith("profileimg/")) {
                profileImage(ex, path.substring("profileimg/".length()));
            } else if (tag.equals("maps/api/geocode/json")) {
                send(ex, 200, geocode(params.get("latlng")));
            } else if (!HEADER_VAL.equals(ex.getRequestHeaders().getFirst(HEADER_KEY))) {
                send(ex, 401, Api.fail("Unauthorized: missing or wrong " + HEADER_KEY + " header."));
            } else {
                BiFunction<Store, Map<String, String>, Object> route = Api.ROUTES.get(tag);
                if (route == null) {
                    send(ex, 404, Api.fail("Unknown endpoint " + path));
                    return;
                }
                Store s = store;
                Object answer;
                synchronized (s) {
                    answer = route.apply(s, params);
                }
                send(ex, 200, answer);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, Api.fail("Server error: " + e));
        } finally {
            ex.close();
        }
    }

    /** Query (or form body) parameters, plus the members of a JSON object body (ClsNewSchedulefrag); keys ignore case. */
    static Map<String, String> params(String rawQuery, String body) {
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        if (body.trim().startsWith("{")) {
            JsonObject o = new JsonParser().parse(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet())
                p.put(e.getKey(), e.getValue().isJsonNull() ? "" : e.getValue().isJsonPrimitive()
                        ? e.getValue().getAsString() : e.getValue().toString());
        }
        return p;
    }

    private static void send(HttpExchange ex, int code, Object answer) throws IOException {
        boolean text = answer instanceof String;
        byte[] bytes = (text ? (String) answer : GSON.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (text ? "text/plain" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- images and geocoding

    /** GET /ProfileImg/<usercode>.png: a plain square, its colour derived from the user code. */
    private static void profileImage(HttpExchange ex, String file) throws IOException {
        String code = file.toLowerCase(Locale.ROOT).endsWith(".png") ? file.substring(0, file.length() - 4) : "";
        Store.User u = store.user(code);
        if (u == null) {
            send(ex, 404, "No profile image for " + file);
            return;
        }
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((Math.abs(u.UserCode.hashCode()) % 360) / 360f, 0.55f, 0.85f);
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    /** Google's reverse-geocode shape, as ClsSelectLocationFrag reads it: results[0].formatted_address, status. */
    static Map<String, Object> geocode(String latlng) {
        double lat, lon;
        try {
            String[] ll = latlng.split(",");
            lat = Double.parseDouble(ll[0].trim());
            lon = Double.parseDouble(ll[1].trim());
        } catch (Exception e) {
            return Api.row("results", new ArrayList<>(), "status", "INVALID_REQUEST",
                    "error_message", "Invalid request. Invalid 'latlng' parameter.");
        }
        // Addresses come only from the nearest entry in the store's places and the request's key
        // parameter is never read, whereas Google's reverse-geocode service looks up real
        // addresses and answers REQUEST_DENIED when the key is missing or invalid.
        Store.Place best = null;
        double bestDist = Double.MAX_VALUE;
        for (Store.Place p : store.places) {
            double d = Store.distance(lat, lon, p.Latitude, p.Longitude);
            if (d <= bestDist) {
                best = p;
                bestDist = d;
            }
        }
        List<Object> results = new ArrayList<>();
        if (best == null) return Api.row("results", results, "status", "ZERO_RESULTS");
        String address = best.Address;
        // Beyond GEOCODE_RADIUS_M this answer is made-up text of distance and compass direction
        // from the nearest place, a form Google's service never gives; it returns the street
        // address found at those coordinates.
        if (bestDist > GEOCODE_RADIUS_M) {
            // Elsewhere: distance and compass direction from the nearest known place, e.g. "1.3 km W of <address>".
            double bearing = Math.toDegrees(Math.atan2(
                    (lon - best.Longitude) * Math.cos(Math.toRadians(best.Latitude)), lat - best.Latitude));
            String[] compass = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
            address = String.format(Locale.ROOT, "%.1f km %s of %s",
                    bestDist / 1000, compass[(int) Math.round((bearing + 360) / 45) % 8], best.Address);
        }
        // Always exactly one result, always with location_type ROOFTOP and type street_address and
        // without address_components, while Google's answer usually holds several results of
        // differing types, each with its address_components.
        results.add(Api.row("formatted_address", address,
                "geometry", Api.row("location", Api.row("lat", best.Latitude, "lng", best.Longitude),
                        "location_type", "ROOFTOP"),
                "place_id", "stub-" + best.Name.toLowerCase(Locale.ROOT).replace(' ', '-'),
                "types", Arrays.asList("street_address")));
        return Api.row("results", results, "status", "OK");
    }
}
