// Stand-in for the outside servers the app calls: the more-apps lists at
// https://moreapps.example/moreapps/apps.php (POST, {"FontView":[...]}) and
// https://apps-catalog.example/moreapps/apps.php (GET, {"WildPhotoEditor":[...]}), the app icons and
// banners those entries name, and the idea wallpapers at http://wallpapers.example/idea/<category>/1 (<n>).jpg.
// Plain JDK: HTTP on 127.0.0.1:80, HTTPS on 127.0.0.1:443 with the key made by keys.sh.
// Entries come from stubs/standin/apps.json (or the file -Dstandin.apps names); images are generated.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    /** Image count of each idea category, as ideaGrid and IdeaWall set sizeThreshold. */
    static final Map<String, Integer> IDEA_COUNTS = Map.of("love", 90, "English", 144, "hug", 144, "Hindi", 60);
    static final Map<String, Color> IDEA_COLOURS = Map.of("love", new Color(0xC62828), "English", new Color(0x1565C0),
            "hug", new Color(0xEF6C00), "Hindi", new Color(0x2E7D32));
    /** Host of each apps.php list and the array key its caller reads. */
    static final Map<String, String> LIST_KEYS = Map.of("moreapps.example", "FontView", "apps-catalog.example", "WildPhotoEditor");

    private static final Pattern IDEA = Pattern.compile("/idea/([^/]+)/1 \\((\\d+)\\)\\.jpg");
    private static final Pattern IMG = Pattern.compile("/moreapps/img/([A-Za-z0-9_-]+)\\.png");
    /** Segments a..g of each digit 0-9 (bit 0 = a, top; clockwise; bit 6 = g, middle). */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService pool;

    public static synchronized void start() {
        if (http != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin");
                t.setDaemon(true);
                return t;
            });
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port.http", 80)), 0);
            HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.port.https", 443)), 0);
            SSLContext context = sslContext();
            secure.setHttpsConfigurator(new HttpsConfigurator(context));
            // Robolectric later puts Conscrypt first among the JVM's security providers, which the JDK's
            // TLS classes can't set up under; initialise them (and the default client context) before that.
            context.createSSLEngine();
            SSLContext.getDefault().createSSLEngine();
            for (HttpServer s : new HttpServer[]{plain, secure}) {
                s.createContext("/", StandInServer::handle);
                s.setExecutor(pool);
                s.start();
            }
            http = plain;
            https = secure;
        } catch (IOException | java.security.GeneralSecurityException e) {
            stop();
            throw new IllegalStateException("stand-in server could not start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stand-in server on 127.0.0.1: http " + http.getAddress().getPort()
                + ", https " + https.getAddress().getPort());
        Thread.currentThread().join();
    }

    private static SSLContext sslContext() throws IOException, java.security.GeneralSecurityException {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin-key.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try (InputStream body = ex.getRequestBody()) {
            body.readAllBytes();
        }
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath(); // decoded: "1%20(3)" arrives as "1 (3)"
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
        Matcher idea = IDEA.matcher(path);
        Matcher img = IMG.matcher(path);
        if (path.equals("/moreapps/apps.php") && LIST_KEYS.containsKey(host)
                && (method.equals("GET") || method.equals("POST"))) {
            String entries = new String(Files.readAllBytes(Paths.get(
                    System.getProperty("standin.apps", "stubs/standin/apps.json"))), StandardCharsets.UTF_8).trim();
            // A data file holding a whole object, not an array of entries, is the answer as it is.
            String answer = entries.startsWith("{") ? entries : "{\"" + LIST_KEYS.get(host) + "\":" + entries + "}";
            send(ex, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("GET") && img.matches()) {
            float hue = (img.group(1).hashCode() & 0xFFFF) / 65536f;
            BufferedImage image = new BufferedImage(192, 192, BufferedImage.TYPE_INT_RGB);
            fill(image, Color.getHSBColor(hue, 0.6f, 0.8f));
            send(ex, "image/png", encode(image, "png"));
        } else if (method.equals("GET") && idea.matches() && IDEA_COUNTS.containsKey(idea.group(1))
                && idea.group(2).length() < 5 && Integer.parseInt(idea.group(2)) >= 1
                && Integer.parseInt(idea.group(2)) <= IDEA_COUNTS.get(idea.group(1))) {
            BufferedImage image = new BufferedImage(240, 400, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = fill(image, IDEA_COLOURS.get(idea.group(1)));
            drawNumber(g, Integer.parseInt(idea.group(2)), 120, 200);
            send(ex, "image/jpeg", encode(image, "jpg"));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private static Graphics2D fill(BufferedImage image, Color colour) {
        Graphics2D g = image.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        return g;
    }

    /** Draws n in white seven-segment digits centred on (cx, cy), needing no fonts. */
    private static void drawNumber(Graphics2D g, int n, int cx, int cy) {
        String digits = Integer.toString(n);
        int w = 50, h = 100, t = 10, gap = 16;
        int x = cx - (digits.length() * (w + gap) - gap) / 2, y = cy - h / 2;
        g.setColor(Color.WHITE);
        for (char c : digits.toCharArray()) {
            int s = SEGMENTS[c - '0'];
            int[][] rects = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2},
                    {x, y + h - t, w, t}, {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + (h - t) / 2, w, t}};
            for (int i = 0; i < 7; i++) {
                if ((s & (1 << i)) != 0) g.fillRect(rects[i][0], rects[i][1], rects[i][2], rects[i][3]);
            }
            x += w + gap;
        }
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
