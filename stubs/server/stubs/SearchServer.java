/*
 * Local stand-in for the track search service that ImageCoverHelper asks, run by the tests and
 * the README's start command; it listens on 127.0.0.1 only. Its catalogue is stubs/catalogue.txt.
 * - GET /search?term=T&limit=N looks T up in a catalogue file of "artist - track" lines: a line
 *   matches when it holds every word of T, case aside. It answers resultCount and, for the first N
 *   matches, artworkUrl100: a URL on this server holding the size token 100x100bb.
 * - GET /art/<line>/<size>.png answers a placeholder image, one colour a catalogue line, whatever
 *   the size token.
 *
 * Usage: SearchServer <port, 0 for any> <catalogue file>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

public final class SearchServer {
    private final HttpServer server;
    private final List<String> catalogue;

    private SearchServer(int port, String cataloguePath) throws IOException {
        catalogue = Files.readAllLines(Paths.get(cataloguePath), StandardCharsets.UTF_8);
        catalogue.removeIf(line -> line.startsWith("#"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/search", this::search);
        server.createContext("/art/", this::art);
        server.start();
    }

    /**
     * Starts the service with the command line's arguments.
     */
    public static SearchServer start(String... args) throws IOException {
        return new SearchServer(Integer.parseInt(args[0]), args[1]);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Search service at " + start(args).url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/search";
    }

    public void stop() {
        server.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        String term = "";
        int limit = 50;
        String query = exchange.getRequestURI().getRawQuery();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            String value = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
            if (pair[0].equals("term")) term = value;
            if (pair[0].equals("limit")) limit = Integer.parseInt(value);
        }
        String[] words = term.toLowerCase(Locale.ROOT).split("\\W+");
        List<String> results = new ArrayList<>();
        for (int line = 0; line < catalogue.size(); line++) {
            String entry = catalogue.get(line).toLowerCase(Locale.ROOT);
            boolean matches = !term.isBlank();
            for (String word : words) {
                matches &= entry.contains(word);
            }
            if (matches && results.size() < limit) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                results.add("{\"artworkUrl100\":\"http://" + host + "/art/" + line + "/100x100bb.png\"}");
            }
        }
        String json = "{\"resultCount\":" + results.size() + ",\"results\":[" + String.join(",", results) + "]}";
        send(exchange, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void art(HttpExchange exchange) throws IOException {
        String line = exchange.getRequestURI().getPath().split("/")[2];
        // Always 300 by 300 pixels, whatever size the token in the path names.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.getHSBColor(Integer.parseInt(line) * 0.15f, 0.6f, 0.9f).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
