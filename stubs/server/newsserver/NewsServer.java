// Stand-in for the app's news server (no such server can be had here): a small working replacement on 127.0.0.1:9001.
// It answers the splash adverts from adverts.json beside it (images from img/), stores uploaded files and serves them
// again, and takes the statistics records: it checks their token, decrypts them with the app's DES key and keeps them.
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsServer {
    private static final File IMAGES = new File("stubs/server/img");
    public static final File ADVERTS = new File("stubs/server/adverts.json");
    private final String desKey;
    private final File adverts;
    private final File store;
    private final HttpServer http;
    /** The files stored by uploads, in order. */
    public final List<File> uploads = new CopyOnWriteArrayList<>();
    /** The decrypted statistics records, in order. */
    public final List<JSONObject> records = new CopyOnWriteArrayList<>();

    /** Starts the server; desKey is the app's des_key, adverts the adverts file (ADVERTS, or another). */
    public static NewsServer start(String desKey, File adverts) throws IOException {
        return new NewsServer(desKey, adverts);
    }

    private NewsServer(String desKey, File adverts) throws IOException {
        this.desKey = desKey;
        this.adverts = adverts;
        store = Files.createTempDirectory("news-uploads").toFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 9001), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (exchange.getRequestMethod().equals("GET")) {
            File file = path.startsWith("/advert/img/") ? new File(IMAGES, path.substring(12))
                    : path.startsWith("/files/") ? new File(store, path.substring(7)) : null;
            if (file == null || !file.isFile()) {
                send(exchange, 404, new byte[0]);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            }
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.equals("/advert/selectAdvert")) {
            selectAdvert(exchange, new JSONObject(new String(body, StandardCharsets.UTF_8)), base);
        } else if (path.equals("/activities/fileUpload") || path.equals("/activities/videoUpload")) {
            upload(exchange, body, base);
        } else {
            record(exchange, path, new String(body, StandardCharsets.UTF_8));
        }
    }

    private void selectAdvert(HttpExchange exchange, JSONObject request, String base) throws Exception {
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(adverts.toPath()),
                StandardCharsets.UTF_8));
        JSONObject app = apps.optJSONObject(request.optString("appInfoId"));
        JSONObject answer = new JSONObject();
        if (app == null) {
            answer.put("errorCode", "1").put("message", "unknown app");
        } else {
            JSONArray adverts = app.optJSONArray(request.optString("adsenseId"));
            JSONArray data = new JSONArray();
            for (int i = 0; adverts != null && i < adverts.length(); i++) {
                JSONObject advert = new JSONObject(adverts.getJSONObject(i).toString());
                data.put(advert.put("imgPath", base + "/advert/img/" + advert.getString("imgPath")));
            }
            answer.put("errorCode", "0").put("data", data);
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("news server: adverts asked for " + request + ": " + answer);
    }

    /** Takes the first file part of a multipart/form-data body. */
    private void upload(HttpExchange exchange, byte[] body, String base) throws Exception {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int name = text.indexOf("filename=\"");
        if (!type.startsWith("multipart/form-data") || at < 0 || name < 0) {
            send(exchange, 400, "{\"status\":false,\"message\":\"no file\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String fileName = text.substring(name + 10, text.indexOf('"', name + 10));
        int start = text.indexOf("\r\n\r\n", name) + 4;
        int end = text.indexOf("\r\n--" + type.substring(at + 9), start);
        String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : "";
        File file = new File(store, UUID.randomUUID() + extension);
        Files.write(file.toPath(), Arrays.copyOfRange(body, start, end));
        JSONObject answer = new JSONObject().put("status", true)
                .put("data", new JSONArray().put(base + "/files/" + file.getName()));
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("news server: stored " + fileName + " as " + file.getName());
        uploads.add(file);
    }

    /** A statistics record: form fields time, json_data and token = MD5(json_data + time + key). */
    private void record(HttpExchange exchange, String path, String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String jsonData = form.get("json_data");
        String token = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                .digest((jsonData + form.get("time") + desKey).getBytes(StandardCharsets.UTF_8))));
        if (jsonData == null || !token.equals(form.get("token"))) {
            send(exchange, 403, "wrong token".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject record = new JSONObject(decrypt(jsonData));
        send(exchange, 200, "{\"status\":true}".getBytes(StandardCharsets.UTF_8));
        System.out.println("news server: record at " + path + ": " + record);
        records.add(record);
    }

    private String decrypt(String data) throws GeneralSecurityException, JSONException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(desKey.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().putIfAbsent("Content-Type", List.of("application/json; charset=UTF-8"));
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
