/*
 * Stand-in for the platform's web pages, images and install tracking, part of the stand-in server
 * program (res/xml/wm_server_list.xml and the promotion data point at them).
 *   GET  /images/<name>.png      a placeholder image of one colour (from the name), sized by the
 *                                name's kind: popup 320x480, band 320x60, ending 320x160, icon 48x48
 *   POST /tracking/...           the install tracking of a referred install: kept
 *   GET  any other page          (platform view, terms, agreement, payment history, invite, other
 *                                games, events) a page with a form; the form ("done") returns to the
 *                                page's returnurl, or to the platform view's return URL, with the
 *                                agreement's choices atNightYn and advertisementYn
 * Every page and tracking request is kept in order, so a run or a test can read it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class WebPages {
    /** The platform view's return URL, where its pages go back to the game. */
    private static final String PLATFORM_RETURN = "http://www.vendor.example/sdkreturn";

    /** Pages and tracking requests received, as "METHOD path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    void register(HttpServer http) {
        http.createContext("/images/", this::image);
        http.createContext("/", this::page);
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        int width = 100;
        int height = 100;
        if (name.startsWith("popup")) {
            width = 320;
            height = 480;
        } else if (name.startsWith("band")) {
            width = 320;
            height = 60;
        } else if (name.startsWith("ending")) {
            width = 320;
            height = 160;
        } else if (name.startsWith("icon")) {
            width = 48;
            height = 48;
        }
        if (name.contains("-land")) {
            int swap = width;
            width = height;
            height = swap;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private void page(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        System.out.println("[standin] page " + exchange.getRequestMethod() + " " + path);
        if (path.startsWith("/tracking/")) {
            StandInServer.reply(exchange, 200, "text/plain", "OK");
            return;
        }
        Map<String, String> params = StandInServer.parseQuery(query);
        if (!params.containsKey("done")) {
            StandInServer.reply(exchange, 200, "text/html", "<html><body><h1>" + path + "</h1><form method=\"get\">"
                    + "<input type=\"hidden\" name=\"done\" value=\"1\"/><button>Back to the game</button></form></body></html>");
            return;
        }
        String location = params.containsKey("returnurl") ? params.get("returnurl") : PLATFORM_RETURN;
        if (path.startsWith("/agreement")) {
            location += "?atNightYn=" + params.getOrDefault("atNightYn", "Y") + "&advertisementYn=" + params.getOrDefault("advertisementYn", "Y");
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }
}
