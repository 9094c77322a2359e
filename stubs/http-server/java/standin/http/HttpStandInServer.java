/*
 * Stand-in for the app's HTTP hosts, which can't be had here: Fermata (token info and the
 * /auth/federate login-type lookup, reached through FermataClient's host and the data-center
 * fermata_host), the data-center lookup (/auth?hash=), the update check
 * (/.well-known/application-versions) and S3 (object puts and gets of uploads and media, path-style bucket/key, reached
 * through an S3 endpoint pointed at this server), and the Talsatra REST API under /api/talsatra
 * (TalsatraRestApi, reached through the app's REST base url). A loopback server on a free port (or a given address) on the JDK's
 * HTTP server; everything it knows lives in memory and comes from what it is given.
 */
package standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpStandInServer {

    /** A user as Fermata knows it: its permissions, and how it signs in (null url: by password). */
    static final class User {
        final int id;
        final String email;
        final List<String> permissions;
        final String oauthUrl;

        User(int id, String email, List<String> permissions, String oauthUrl) {
            this.id = id;
            this.email = email;
            this.permissions = permissions;
            this.oauthUrl = oauthUrl;
        }
    }

    private static final class S3Object {
        final byte[] bytes;
        final String contentType;
        final long lastModified = System.currentTimeMillis();

        S3Object(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    private final Map<String, User> usersByEmail = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    private final Map<String, S3Object> objects = new ConcurrentHashMap<>();
    private final Map<String, String> dataCentersByHash = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> androidVersions = new ConcurrentHashMap<>();
    /** The e-mail of the user a token it was not given belongs to (e.g. the Galdr stand-in's), or null. */
    private volatile Function<String, String> tokenOwners = token -> null;
    private final HttpServer server;
    private final TalsatraRestApi talsatraRestApi;

    /** Plain HTTP on a free loopback port. */
    public HttpStandInServer() throws IOException {
        this(null);
    }

    /**
     * HTTPS when sslContext is given: the AWS SDK always reaches a region's S3 endpoint over
     * HTTPS, so the S3 side needs it; the caller's trust store must hold the server's certificate.
     */
    public HttpStandInServer(SSLContext sslContext) throws IOException {
        this(sslContext, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** The same, listening at the given address (e.g. where the app's host names resolve, port 443). */
    public HttpStandInServer(SSLContext sslContext, InetSocketAddress address) throws IOException {
        if (sslContext == null) {
            server = HttpServer.create(address, 0);
        } else {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
            server = https;
        }
        server.createContext("/api/v1/token/info", this::tokenInfo);
        server.createContext("/auth/federate", this::federate);
        server.createContext("/auth", this::dataCenter);
        server.createContext("/.well-known/application-versions", this::versions);
        server.createContext("/", this::s3);
        talsatraRestApi = new TalsatraRestApi(this::userOf, this::userWithId, getBaseUrl());
        server.createContext(TalsatraRestApi.PREFIX, talsatraRestApi);
        server.start();
    }

    /**
     * A TLS context holding a new self-signed certificate for 127.0.0.1 (made by the JDK's keytool
     * in dir), both as this server's key and as trust for a client of it.
     */
    public static SSLContext selfSignedContext(File dir) throws Exception {
        File store = new File(dir, "standin-" + System.nanoTime() + ".p12");
        char[] password = "standin".toCharArray();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(password), "-keypass", new String(password))
                .redirectErrorStream(true).start();
        readAll(keytool.getInputStream());
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /**
     * An AWS regions file (read by the SDK's RegionUtils when the system property
     * com.amazonaws.regions.RegionUtils.fileOverride names it) with one region whose S3 endpoint
     * is this server.
     */
    public void writeRegionsFile(File file, String region) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><XmlFile><Regions><Region><Name>" + region
                + "</Name><Endpoint><ServiceName>s3</ServiceName><Http>true</Http><Https>true</Https><Hostname>127.0.0.1:"
                + getPort() + "</Hostname></Endpoint></Region></Regions></XmlFile>";
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The base URL to give the app, e.g. as FermataClient's host. */
    public String getBaseUrl() {
        return (server instanceof HttpsServer ? "https" : "http") + "://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    /** The Talsatra REST API under /api/talsatra (knowledge and ticket procedures). */
    public TalsatraRestApi getTalsatraRestApi() {
        return talsatraRestApi;
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds a user that signs in by password. */
    public void addUser(String email, List<String> permissions) {
        usersByEmail.put(email.toLowerCase(), new User(usersByEmail.size() + 1, email, new ArrayList<>(permissions), null));
    }

    /** Adds a user whose enterprise signs in through the OAuth provider at oauthUrl. */
    public void addOAuthUser(String email, List<String> permissions, String oauthUrl) {
        usersByEmail.put(email.toLowerCase(), new User(usersByEmail.size() + 1, email, new ArrayList<>(permissions), oauthUrl));
    }

    /**
     * Registers a token issued to a user (by the Galdr side at sign-in, or by a test); token info
     * answers only for tokens registered here.
     */
    public void registerToken(String token, String email) {
        User user = usersByEmail.get(email.toLowerCase());
        if (user == null) throw new IllegalArgumentException("unknown user " + email);
        usersByToken.put(token, user);
    }

    /**
     * Where the tokens signed-in users got elsewhere come from: the e-mail of a token's user, or
     * null (e.g. the Galdr stand-in's emailOfToken).
     */
    public void setTokenOwners(Function<String, String> owners) {
        tokenOwners = owners;
    }

    /** The user a token belongs to, or null. */
    User userOf(String token) {
        if (token == null) return null;
        User user = usersByToken.get(token);
        String email = user == null ? tokenOwners.apply(token) : null;
        // one they name and this server was not given (e.g. a guest signed in by a link) has no permissions
        return email == null ? user : usersByEmail.computeIfAbsent(email.toLowerCase(),
                known -> new User(usersByEmail.size() + 1, email, new ArrayList<>(), null));
    }

    /** The user of an id, or null. */
    User userWithId(int id) {
        for (User user : usersByEmail.values()) {
            if (user.id == id) return user;
        }
        return null;
    }

    public void revokeToken(String token) {
        usersByToken.remove(token);
    }

    /** Places a user's account in the data center of the given label (e.g. "eu1"). */
    public void setDataCenter(String email, String label) {
        dataCentersByHash.put(md5Hex(email.toLowerCase().getBytes(StandardCharsets.UTF_8)), label);
    }

    /** Publishes a build for an Android install channel: "apk", "realware" or "vuzix". */
    public void publishVersion(String channel, String currentVersion, int versionCode) {
        try {
            androidVersions.put(channel, new JSONObject().put("current_version", currentVersion).put("version_code", versionCode));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Publishes an enterprise's custom-field translations at bucket/key, in the archive the app's
     * translation sync reads: a zip with a folder for each language holding its texts (field id to
     * text) in "<language>/translations.json".
     */
    public void putTranslations(String bucket, String key, Map<String, Map<String, String>> textsByLanguage) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, Map<String, String>> language : textsByLanguage.entrySet()) {
                // the language's folder comes before its file, as the app unpacks them
                out.putNextEntry(new ZipEntry(language.getKey() + "/"));
                out.closeEntry();
                out.putNextEntry(new ZipEntry(language.getKey() + "/translations.json"));
                out.write(new JSONObject(language.getValue()).toString().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        objects.put(bucket + "/" + key, new S3Object(zip.toByteArray(), "application/zip"));
    }

    /** The stored bytes of bucket/key, or null. */
    public byte[] getObject(String bucket, String key) {
        S3Object object = objects.get(bucket + "/" + key);
        return object == null ? null : object.bytes.clone();
    }

    // Fermata

    private void tokenInfo(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 405, error("method not allowed"));
            return;
        }
        String token = query(exchange).get("token");
        User user = userOf(token);
        if (user == null) {
            sendJson(exchange, 401, error("invalid token"));
            return;
        }
        try {
            JSONObject permissions = new JSONObject().put("user", new JSONArray(user.permissions));
            sendJson(exchange, 200, new JSONObject().put("email", user.email).put("permissions", permissions));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void federate(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 405, error("method not allowed"));
            return;
        }
        try {
            JSONObject body = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String email = body.optString("email", "");
            User user = usersByEmail.get(email.toLowerCase());
            if (user == null) {
                sendJson(exchange, 404, error("unknown user"));
            } else if (user.oauthUrl == null) {
                sendJson(exchange, 200, new JSONObject().put("type", "password"));
            } else {
                JSONObject oauth2 = new JSONObject()
                        .put("url", user.oauthUrl)
                        .put("email", user.email)
                        .put("parameters", new JSONObject().put("login_hint", "login_hint"));
                sendJson(exchange, 200, new JSONObject().put("type", "oauth2").put("oauth2", oauth2));
            }
        } catch (JSONException e) {
            sendJson(exchange, 400, error("body is not a JSON object"));
        }
    }

    // Data-center lookup: the account's data center by the MD5 of its lowercased e-mail

    private void dataCenter(HttpExchange exchange) throws IOException {
        if (!"/auth".equals(exchange.getRequestURI().getPath()) || !"GET".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 404, error("not found"));
            return;
        }
        String hash = query(exchange).get("hash");
        String label = hash == null ? null : dataCentersByHash.get(hash.toLowerCase());
        if (label == null) {
            sendJson(exchange, 404, error("unknown account"));
            return;
        }
        try {
            byte[] bytes = new JSONArray().put(new JSONObject().put("environment", label)).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // Update check: the published versions of each install channel

    private void versions(HttpExchange exchange) throws IOException {
        if (!"GET".equals(exchange.getRequestMethod())) {
            sendJson(exchange, 405, error("method not allowed"));
            return;
        }
        try {
            JSONObject android = new JSONObject();
            for (Map.Entry<String, JSONObject> entry : androidVersions.entrySet()) android.put(entry.getKey(), entry.getValue());
            sendJson(exchange, 200, new JSONObject().put("android", android).put("microsoft", new JSONObject()));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // S3, path-style: /bucket/key

    private void s3(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        if (slash < 0 || slash == path.length() - 1) {
            sendXmlError(exchange, 400, "InvalidRequest", "path-style bucket/key expected");
            return;
        }
        String name = path.substring(1);
        switch (exchange.getRequestMethod()) {
            case "PUT": {
                byte[] body = readAll(exchange.getRequestBody());
                String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
                if (sha != null && sha.startsWith("STREAMING-")) body = decodeAwsChunked(body);
                String copySource = exchange.getRequestHeaders().getFirst("x-amz-copy-source");
                if (copySource != null) {
                    String source = URLDecoder.decode(copySource.startsWith("/") ? copySource.substring(1) : copySource, "UTF-8");
                    S3Object from = objects.get(source);
                    if (from == null) {
                        sendXmlError(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                        return;
                    }
                    objects.put(name, from);
                    String etag = "\"" + md5Hex(from.bytes) + "\"";
                    byte[] xml = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><CopyObjectResult><ETag>" + etag
                            + "</ETag></CopyObjectResult>").getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/xml");
                    exchange.sendResponseHeaders(200, xml.length);
                    try (OutputStream os = exchange.getResponseBody()) {
                        os.write(xml);
                    }
                    return;
                }
                objects.put(name, new S3Object(body, exchange.getRequestHeaders().getFirst("Content-Type")));
                exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(body) + "\"");
                String sse = exchange.getRequestHeaders().getFirst("x-amz-server-side-encryption");
                if (sse != null) exchange.getResponseHeaders().set("x-amz-server-side-encryption", sse);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            }
            case "GET":
            case "HEAD": {
                S3Object object = objects.get(name);
                if (object == null) {
                    sendXmlError(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                    return;
                }
                if (object.contentType != null) exchange.getResponseHeaders().set("Content-Type", object.contentType);
                exchange.getResponseHeaders().set("ETag", "\"" + md5Hex(object.bytes) + "\"");
                exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                        .format(Instant.ofEpochMilli(object.lastModified).atZone(ZoneOffset.UTC)));
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(object.bytes.length));
                exchange.sendResponseHeaders(200, head ? -1 : (object.bytes.length == 0 ? -1 : object.bytes.length));
                if (!head) {
                    try (OutputStream os = exchange.getResponseBody()) {
                        os.write(object.bytes);
                    }
                }
                exchange.close();
                return;
            }
            case "DELETE":
                objects.remove(name);
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            default:
                sendXmlError(exchange, 405, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    /**
     * aws-chunked body: "hex-size;chunk-signature=...\r\n" + data + "\r\n", ending with a
     * zero-size chunk. Returns the data alone.
     */
    static byte[] decodeAwsChunked(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) lineEnd++;
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt((semicolon < 0 ? header : header.substring(0, semicolon)).trim(), 16);
            pos = lineEnd + 2;
            if (size == 0) break;
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    // helpers

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) return Collections.emptyMap();
        Map<String, String> params = new HashMap<>();
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void sendXmlError(HttpExchange exchange, int status, String code, String message) throws IOException {
        byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
