// Stand-in for the app's two outside services, on this machine: the splash (promo list) service and the mail service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GET /splash/DEVICE_ID/267 answers what SplashLoader reads, built from a data file (its "apps",
 * "ac_link", "privacy" page, optional "ads" ids and optional "status", true unless given); files
 * beside the data file (icons, the privacy page) are served under /files/. POST /app_hide and
 * /uninstall_prevent record the mail that would be sent (email and code) and answer OK. The app
 * points at it with the system property api_splash = http://127.0.0.1:PORT/splash/ and its
 * app_hide / uninstall_prevent strings.
 */
public class StandInServer
{
    public final List<Map<String, String>> mails = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    public final List<String> devices = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer server;
    private final File dataFile;
    private final String base;

    public StandInServer(int port, File dataFile) throws IOException
    {
        this.dataFile = dataFile;
        this.base = "http://127.0.0.1:" + port + "/";
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/splash/", this::splash);
        this.server.createContext("/files/", this::file);
        this.server.createContext("/app_hide", this::mail);
        this.server.createContext("/uninstall_prevent", this::mail);
    }

    public static void main(String[] args) throws IOException
    {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        new StandInServer(port, new File(args.length > 0 ? args[0] : "stubs/promo/promo.json")).start();
        System.out.println("stand-in server on port " + port);
    }

    public void start()
    {
        this.server.start();
    }

    public void stop()
    {
        this.server.stop(0);
    }

    private void splash(HttpExchange exchange) throws IOException
    {
        String[] parts = exchange.getRequestURI().getPath().substring("/splash/".length()).split("/");
        if (parts.length != 2 || parts[0].isEmpty() || !parts[1].equals("267"))
        {
            answer(exchange, 404, "no such app");
            return;
        }
        this.devices.add(parts[0]);
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(this.dataFile.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray items = new JsonArray();
        for (JsonElement app : data.getAsJsonArray("apps"))
        {
            JsonObject item = app.getAsJsonObject().deepCopy();
            item.addProperty("icon_link", this.base + "files/" + item.remove("icon").getAsString());
            items.add(item);
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", !data.has("status") || data.get("status").getAsBoolean());
        response.addProperty("privacy_link", this.base + "files/" + data.get("privacy").getAsString());
        response.add("ac_link", data.get("ac_link"));
        JsonObject ads = data.getAsJsonObject("ads");
        response.addProperty("adsstatus", ads != null);
        if (ads != null)
        {
            for (Map.Entry<String, JsonElement> id : ads.entrySet())
            {
                response.add(id.getKey(), id.getValue());
            }
        }
        response.add("data", items);
        answer(exchange, 200, response.toString());
    }

    private void file(HttpExchange exchange) throws IOException
    {
        File file = new File(this.dataFile.getAbsoluteFile().getParentFile(), new File(exchange.getRequestURI().getPath()).getName());
        if (!file.isFile())
        {
            answer(exchange, 404, "no such file");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }

    /**
     * Records the mail instead of sending it: the service path, the email and the code ("" when
     * the form has none).
     */
    private void mail(HttpExchange exchange) throws IOException
    {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, String> mail = new HashMap<String, String>();
        mail.put("path", exchange.getRequestURI().getPath());
        mail.put("email", form.getOrDefault("email", ""));
        mail.put("code", form.getOrDefault("code", ""));
        this.mails.add(mail);
        System.out.println("stand-in mail " + mail);
        answer(exchange, 200, "OK");
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException
    {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0)
            {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException
    {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body);
        }
    }
}
