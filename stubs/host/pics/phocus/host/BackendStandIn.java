package pics.phocus.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the art-style backend (pics.phocus.rest), whose neural style renderer runs on other
 * machines and is not rebuilt. Serves the multipart API on 127.0.0.1:1030 and the results under
 * /kotlin_output/ on 127.0.0.1:443, both over HTTPS with the self-signed key the build makes
 * (target/standin.p12, or -Dbackend.keystore); stubs/hosts points the app's host names here. Each
 * user's upload is kept; a queued task's queue number falls on each check, and when it reaches 0 the
 * result is made from the upload by a plain transform: the colours inverted for a style, a light
 * ellipse on black for the mask. Run with `java BackendStandIn.java`, or start() from the tests.
 */
public class BackendStandIn {
    public static final int QUEUE_START = 3;
    private static BackendStandIn running;

    private final File root;
    /** Queue number of each task by "userId/style" ("userId/mask" for the mask); 0 once done. */
    private final Map<String, Integer> tasks = new ConcurrentHashMap<>();

    private BackendStandIn(File root) {
        this.root = root;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend stand-in: API on 127.0.0.1:1030, images on 127.0.0.1:443");
    }

    /** Starts the two servers once per JVM, over a fresh folder. */
    public static synchronized BackendStandIn start() throws IOException {
        if (running != null) return running;
        BackendStandIn backend = new BackendStandIn(Files.createTempDirectory("backend").toFile());
        HttpsConfigurator tls = new HttpsConfigurator(tlsContext());
        HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 1030), 0);
        api.setHttpsConfigurator(tls);
        api.createContext("/", backend::answer);
        api.start();
        HttpsServer images = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        images.setHttpsConfigurator(tls);
        images.createContext("/kotlin_output/", backend::serveFile);
        images.start();
        running = backend;
        return backend;
    }

    /** TLS with the stand-in's own key (see tools/prepare.sh); the tests trust its certificate. */
    private static SSLContext tlsContext() throws IOException {
        char[] password = "standin".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/standin.p12"))) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Whether a task for the user's style (or "mask") is queued or done. */
    public boolean hasTask(String userId, String style) {
        return tasks.containsKey(userId + "/" + style);
    }

    private File userDir(String userId) {
        return new File(root, "kotlin_output/" + userId);
    }

    private File upload(String userId) {
        return new File(userDir(userId), "upload");
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = parseMultipart(exchange);
        String userId = text(parts, "userId");
        String style = text(parts, "style");
        boolean cached = userId != null && upload(userId).exists();
        String json;
        switch (exchange.getRequestURI().getPath()) {
            case "/upload": {
                byte[] file = parts.get("userfile");
                if (file == null || file.length == 0) {
                    json = "{\"success\":false,\"userId\":\"\",\"contentType\":\"\",\"errorMessage\":\"no file\"}";
                    break;
                }
                String newUser = UUID.randomUUID().toString();
                userDir(newUser).mkdirs();
                Files.write(upload(newUser).toPath(), file);
                json = "{\"success\":true,\"userId\":\"" + newUser + "\",\"contentType\":\"image/jpeg\",\"errorMessage\":\"\"}";
                break;
            }
            case "/process":
            case "/createMask":
                if (cached) tasks.putIfAbsent(userId + "/" + (style == null ? "mask" : style), QUEUE_START);
                json = "{\"success\":" + cached + ",\"sourceCached\":" + cached + ",\"errorMessage\":\"\"}";
                break;
            case "/check":
            case "/checkMask":
                json = check(userId, style == null ? "mask" : style, cached);
                break;
            case "/remove":
            case "/removeMask":
                boolean removed = tasks.remove(userId + "/" + (style == null ? "mask" : style)) != null;
                json = "{\"deleteCount\":" + (removed ? 1 : 0) + "}";
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private String check(String userId, String style, boolean cached) throws IOException {
        String key = userId + "/" + style;
        Integer queue = tasks.get(key);
        if (queue != null && queue > 0) {
            tasks.put(key, --queue);
            if (queue == 0) render(userId, style);
        }
        return "{\"inDatabase\":" + (queue != null) + ",\"processed\":" + (queue != null && queue == 0)
                + ",\"queueNumber\":" + (queue == null ? 0 : queue) + ",\"sourceCached\":" + cached + "}";
    }

    private void render(String userId, String style) throws IOException {
        BufferedImage source = ImageIO.read(upload(userId));
        int width = source.getWidth();
        int height = source.getHeight();
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        if (style.equals("mask")) {
            Graphics2D g = result.createGraphics();
            g.setColor(Color.WHITE);
            g.fillOval(width / 4, height / 4, width / 2, height / 2);
            g.dispose();
            ImageIO.write(result, "png", new File(userDir(userId), "mask.png"));
        } else {
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    result.setRGB(x, y, ~source.getRGB(x, y) & 0xFFFFFF);
            String name = "output_" + style.substring(style.indexOf('_') + 1) + ".jpg";
            ImageIO.write(result, "jpg", new File(userDir(userId), name));
        }
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, file.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by their names. */
    private static Map<String, byte[]> parseMultipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) return parts;
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] value = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
