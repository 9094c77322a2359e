// Stand-in for the Galdr account server (an outside service): signs users in by password and
// describes the signed-in account, for the calls GaldrClient makes at sign-in (user_authenticate,
// user_get_info). Users come from a small data file, one a line:
//   username,sha256-of-password-in-hex,id,name,email
// (lines starting with # are skipped). It speaks the project's own protocol through BallyhooServer,
// on a free loopback port. Run: java standin.galdr.GaldrServer <users file>
package standin.galdr;

import com.renvevex.libballyhooj.exceptions.BallyhooException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GaldrServer implements BallyhooServer.Handler, AutoCloseable {

    /** BallyhooExceptionDB.AUTHENTICATION_FAILED */
    static final int AUTHENTICATION_FAILED = 201;
    /** BallyhooExceptionDB.INVALID_TOKEN */
    static final int INVALID_TOKEN = 1042;

    private static final class User {
        final String username;
        final String passwordHash;
        final String id;
        final String name;
        final String email;

        User(String username, String passwordHash, String id, String name, String email) {
            this.username = username;
            this.passwordHash = passwordHash;
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final BallyhooServer server;

    public GaldrServer(Path usersFile) throws IOException {
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            users.put(f[0].toLowerCase(), new User(f[0], f[1].toLowerCase(), f[2], f[3], f[4]));
        }
        server = new BallyhooServer(this);
    }

    public int getPort() {
        return server.getPort();
    }

    @Override
    public Object handle(String method, Object[] params) throws BallyhooException {
        switch (method) {
            case "user_authenticate":
                return authenticate((String) params[1], (String) params[2]);
            case "user_get_info":
                return accountOf(userFor((String) params[0]));
            default:
                throw new BallyhooException(100, "not served by the stand-in: " + method);
        }
    }

    /** {auth token, refresh token} for a stored user with that password. */
    private Object[] authenticate(String username, String password) throws BallyhooException {
        User user = username == null ? null : users.get(username.toLowerCase());
        if (user == null || password == null || !user.passwordHash.equals(sha256(password))) {
            throw new BallyhooException(AUTHENTICATION_FAILED, "authentication failed");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, user);
        return new Object[]{token, UUID.randomUUID().toString()};
    }

    private User userFor(String token) throws BallyhooException {
        User user = token == null ? null : sessions.get(token);
        if (user == null) {
            throw new BallyhooException(INVALID_TOKEN, "invalid token");
        }
        return user;
    }

    private static Map<String, Object> accountOf(User user) {
        Map<String, Object> avatar = new HashMap<>();
        avatar.put("is_default", true);
        avatar.put("url", "");
        avatar.put("timestamp", new Date(0));
        Map<String, Object> oauth2 = new HashMap<>();
        oauth2.put("logout_url", "");
        oauth2.put("provider", null);
        oauth2.put("account_url", "");
        Map<String, Object> account = new HashMap<>();
        account.put("id", user.id);
        account.put("name", user.name);
        account.put("username", user.username);
        account.put("email", user.email);
        account.put("avatar", avatar);
        account.put("auth_type", "password");
        account.put("oauth2", oauth2);
        account.put("license", "expert");
        return account;
    }

    static String sha256(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        GaldrServer server = new GaldrServer(Paths.get(args.length > 0 ? args[0] : "stubs/galdr-server/users.csv"));
        System.out.println("galdr stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }
}
