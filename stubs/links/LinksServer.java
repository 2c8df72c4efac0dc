/*
 * Stand-in for the links server behind http://www.links.appmaker.example/api/link, which can't be
 * reached here. It reads the posted form (package, lang) and answers one line of JSON with up to
 * three titles and links (package names) for the asked language from the small table below, never
 * offering the asking package. Another path gets 404, another method 405. The app reaches it
 * through the JVM's HTTP proxy setting (http.proxyHost 127.0.0.1, http.proxyPort its port), so
 * the URL in the app stays as written.
 */
package links;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LinksServer
{
    /** Title and link pairs for each language; English serves the languages not listed. */
    private static final Map<String, String[]> TABLE = new HashMap<String, String[]>();

    static {
        TABLE.put("en", new String[] {"Sine calculator", "com.calculator.sine",
                "Cosine calculator", "com.calculator.cosine", "Tangent calculator", "com.calculator.tangent",
                "Percentage calculator", "com.calculator.percentage"});
        TABLE.put("fr", new String[] {"Calculatrice sinus", "com.calculator.sine",
                "Calculatrice cosinus", "com.calculator.cosine", "Calculatrice tangente", "com.calculator.tangent",
                "Calculatrice de pourcentage", "com.calculator.percentage"});
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", LinksServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        byte[] body = new byte[0];
        int code = 200;
        if (!"/api/link".equals(exchange.getRequestURI().getPath()))
            code = 404;
        else if (!"POST".equals(exchange.getRequestMethod()))
            code = 405;
        else {
            try {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                body = (answer(parseForm(form)) + "\n").getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                code = 500;
            }
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0)
                fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The language is the part of the locale before "_": "fr_FR" asks for "fr". */
    private static String answer(Map<String, String> form) throws JSONException {
        String language = form.getOrDefault("lang", "").split("_")[0];
        String[] links = TABLE.getOrDefault(language, TABLE.get("en"));
        JSONObject json = new JSONObject();
        int count = 0;
        for (int i = 0; i < links.length && count < 3; i += 2) {
            if (links[i + 1].equals(form.get("package")))
                continue;
            count++;
            json.put("title" + count, links[i]);
            json.put("link" + count, links[i + 1]);
        }
        return json.toString();
    }
}
