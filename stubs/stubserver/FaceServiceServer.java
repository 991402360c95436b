package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A plain stand-in for the vendor's liveness and match service, for tests and the example.
 * Serves POST /api/liveness/3d (masked, length-prefixed body: two JPEGs and a JSON),
 * POST /api/liveness (video upload) and POST /api/match (JSON with base64 JPEG "images")
 * on 127.0.0.1 at a free port. Answers {"code":0,"results":{...}}; code 2 for a body that does not parse.
 */
public class FaceServiceServer {

    /** Uploaded video bytes by tag. */
    public final Map<String, byte[]> videos = new ConcurrentHashMap<>();

    private final byte[] key;
    private final HttpServer server;

    /** Binds 127.0.0.1 at a free port and starts; the key unmasks /api/liveness/3d bodies. */
    public FaceServiceServer(String key) throws IOException {
        this.key = key.getBytes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/liveness/3d", ex -> answer(ex, liveness3d(ex)));
        server.createContext("/api/liveness", ex -> {
            videos.put(query(ex).get("tag"), ex.getRequestBody().readAllBytes());
            answer(ex, ok(new JSONObject()));
        });
        server.createContext("/api/match", ex -> answer(ex, match(ex)));
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private String liveness3d(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        for (int i = 0; i < body.length; i++) {
            body[i] ^= key[i % key.length];
        }
        try {
            ByteBuffer buffer = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
            byte[] first = part(buffer);
            byte[] second = part(buffer);
            JSONObject json = new JSONObject(new String(part(buffer), StandardCharsets.UTF_8));
            boolean passed = decode(first) != null && decode(second) != null
                    && json.optString("guid").equals(query(ex).get("id"));
            return ok(new JSONObject().put("livenessStatus", passed ? 0 : 1));
        } catch (Exception e) {
            return invalid();
        }
    }

    private String match(HttpExchange ex) throws IOException {
        try {
            JSONObject json = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONArray images = json.getJSONArray("images");
            if (images.length() < 2) {
                return invalid();
            }
            int[] a = grey(decode(Base64.getDecoder().decode(images.getString(0))));
            int[] b = grey(decode(Base64.getDecoder().decode(images.getString(1))));
            double diff = 0;
            for (int i = 0; i < a.length; i++) {
                diff += Math.abs(a[i] - b[i]);
            }
            return ok(new JSONObject().put("similarity", 1 - diff / a.length / 255));
        } catch (Exception e) {
            return invalid();
        }
    }

    private static byte[] part(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.getInt()];
        buffer.get(bytes);
        return bytes;
    }

    private static BufferedImage decode(byte[] jpeg) throws IOException {
        return ImageIO.read(new ByteArrayInputStream(jpeg));
    }

    /** The image's grey pixels at 16x16. */
    private static int[] grey(BufferedImage image) {
        BufferedImage small = new BufferedImage(16, 16, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = small.createGraphics();
        g.drawImage(image, 0, 0, 16, 16, null);
        g.dispose();
        return small.getRaster().getPixels(0, 0, 16, 16, (int[]) null);
    }

    private static String ok(JSONObject results) throws IOException {
        try {
            return new JSONObject().put("code", 0).put("results", results).toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static String invalid() {
        return "{\"code\":2,\"message\":\"invalid request\"}";
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static void answer(HttpExchange ex, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
