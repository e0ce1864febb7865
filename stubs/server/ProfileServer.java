package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the profile service (there is no internet here). It knows the accounts named at
 * its start, each also a post code, and computes every answer from the request:
 * <ul>
 * <li>{@code .../p/<code>/?__a=1}: {@code graphql.shortcode_media.display_resources}, three
 * picture URLs of growing size;</li>
 * <li>{@code .../<name>/?__a=1}: {@code graphql.user.profile_pic_url} and
 * {@code profile_pic_url_hd}, a small and a large picture URL;</li>
 * <li>{@code /pic/<name>/<size>.png}: a square PNG of that size, one solid colour derived from the
 * name.</li>
 * </ul>
 * Anything unknown answers 404. Run: {@code java stubs/server/ProfileServer.java PORT NAME...}
 */
public class ProfileServer {

    private final HttpServer server;
    private final Set<String> names;

    public ProfileServer(int port, String... names) throws IOException {
        this.names = new HashSet<>(Arrays.asList(names));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        ProfileServer profileServer = new ProfileServer(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        profileServer.start();
        System.out.println("profile service stand-in on http://127.0.0.1:" + profileServer.getPort() + "/instagram.com/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] segments = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/+");
        String query = exchange.getRequestURI().getQuery();
        String last = segments[segments.length - 1];
        String picBase = "http://127.0.0.1:" + getPort() + "/pic/" + last + "/";
        if (segments.length == 3 && segments[0].equals("pic") && names.contains(segments[1]) && segments[2].matches("\\d{1,4}\\.png")) {
            int size = Integer.parseInt(segments[2].replace(".png", ""));
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Color colour = new Color(segments[1].hashCode() & 0xFFFFFF);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    image.setRGB(x, y, colour.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } else if (!"__a=1".equals(query) || !names.contains(last)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (segments.length >= 2 && segments[segments.length - 2].equals("p")) {
            String json = "{\"graphql\":{\"shortcode_media\":{\"display_resources\":["
                    + "{\"src\":\"" + picBase + "160.png\"},{\"src\":\"" + picBase + "320.png\"},{\"src\":\"" + picBase + "640.png\"}]}}}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else {
            String json = "{\"graphql\":{\"user\":{\"profile_pic_url\":\"" + picBase + "150.png\",\"profile_pic_url_hd\":\"" + picBase + "320.png\"}}}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
