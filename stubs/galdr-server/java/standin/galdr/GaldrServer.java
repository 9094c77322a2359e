// Stand-in for the Galdr account server (an outside service), for the GaldrClient calls the login,
// account, contacts and call set-up features make: sign-in by password, refresh token, anonymous guest,
// instant user by link (link_create), appliance PIN and workspace switch; permissions, connection
// registration; password policy; profile and availability; contacts, favourites and contact
// requests; push ids (taken, never used); call sessions (create, told to each participant as
// session_created; video request, accept, decline, cancel), recent calls and their
// rating, tags, comments and attachments (an in-call screenshot's image); a contact invited into a session (session_video_invite_with_contact);
// session chats and their history and search; workboxes (create, list, open, title, close / reopen,
// participants, guests and their invite links, custom fields, procedure runs, calls from a workbox
// and a call's workbox) and their chat messages (edits, deletes, last read, receipts), each change
// told to the other members as workbox_updated / workbox_message_updated; link_send (no mail or SMS
// service: nothing goes out); a member's enterprise (its record, with an enterprise token and AWS
// credentials for its bucket in the S3 region S3_REGION, password policy, user search) and the
// enterprise's smart-pin areas and assets (create, update, delete, transfer, list by last change).
// The enterprise disclaimer its admin sets (setEnterpriseDisclaimer) is asked of its members and of
// those joining a member's meeting room, and their answers kept.
// Each call session gets its own GSS session server (standin.gss),
// started at its first call, that lets in the session's participants.
// A video request is sent to the callee's connection as session_video_requested, and the answer
// back to the caller's as session_video_request_accepted / _declined (the client's remote*
// handlers). Everything lives in memory. Users come from a small data file, one a line:
//   username,sha256-of-password-in-hex,id,name,email[,enterprise[;enterprise...]]
// (lines starting with # are skipped); they see each other as contacts. A user in no enterprise has
// the one shared workspace (enterprise 1); a member has a workspace for each of their enterprises (the
// first enterprise named has id 1) and works in one at a time (workspace_switch); a workspace's id is
// the user's id in it. It speaks the project's own protocol through BallyhooServer, on a
// free loopback port.
// Run: java standin.galdr.GaldrServer <users file>
package standin.galdr;

import com.renvevex.libballyhooj.exceptions.BallyhooException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

import standin.gss.GssSessionServer;

public class GaldrServer implements BallyhooServer.Handler, AutoCloseable {

    /** BallyhooExceptionDB.AUTHENTICATION_FAILED */
    static final int AUTHENTICATION_FAILED = 201;
    /** BallyhooExceptionDB.INVALID_TOKEN */
    static final int INVALID_TOKEN = 1042;
    /** BallyhooExceptionDB.INVALID_PASSWORD */
    static final int INVALID_PASSWORD = 1008;
    /** BallyhooExceptionDB.UNKNOWN_REGISTRATION */
    static final int UNKNOWN_REGISTRATION = 1015;
    /** BallyhooExceptionDB.REGISTRATION_INCOMPLETE */
    static final int REGISTRATION_INCOMPLETE = 1101;
    /** BallyhooExceptionDB.LINK_EXPIRED */
    static final int LINK_EXPIRED = 1051;
    /** BallyhooExceptionDB.NOT_FOUND */
    static final int NOT_FOUND = 1062;
    /** BallyhooExceptionDB.EXPIRED_TOKEN: an enterprise token the server doesn't know */
    static final int EXPIRED_TOKEN = 1003;
    /** BallyhooExceptionDB.UUID_CONFLICT */
    static final int UUID_CONFLICT = 2407;
    /** the workspace of the users in no enterprise, and the id of the first enterprise the users file names */
    static final int WORKSPACE_ID = 1;
    /** the S3 region the enterprise's AWS credentials name: a test points it at the HTTP stand-in */
    public static final String S3_REGION = "standin-1";
    /** the page of areas or assets a list call hands when the client asks for no size */
    static final int SMART_PIN_PAGE = 50;
    /** the page of session messages the history calls hand (the client takes a shorter one as the last) */
    static final int HISTORY_PAGE = 20;
    /** the password rule user_password_policy states and user_set_password enforces */
    static final String PASSWORD_RULE = ".{8,}";

    private static final class User {
        final String username;
        String passwordHash;
        final String id;
        String name;
        final String email;
        String title = "";
        String phone = "";
        String location = "";
        String language = "en_US";
        boolean available = true;
        boolean onCall;
        /** the enterprises this user belongs to (users file, last column), each a workspace of theirs */
        final List<String> enterprises = new ArrayList<>();
        /** the enterprise of the workspace this user works in now, or null */
        volatile String enterprise;
        /** whether this member accepted their enterprise's disclaimer (its latest text) */
        volatile boolean disclaimerAccepted;
        final Set<String> favorites = ConcurrentHashMap.newKeySet();
        /** the on-call groups (their ids) this user starred */
        final Set<Integer> groupFavorites = ConcurrentHashMap.newKeySet();
        /** the logs their client uploaded when asked (diagnostic_upload_log_file), each its bytes */
        final List<byte[]> logs = new CopyOnWriteArrayList<>();
        /** the connection this user last called on: where its events go */
        volatile Object connection;

        User(String username, String passwordHash, String id, String name, String email) {
            this.username = username;
            this.passwordHash = passwordHash;
            this.id = id;
            this.name = name;
            this.email = email;
        }
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> usersById = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, User> refreshTokens = new ConcurrentHashMap<>();
    private final Map<Integer, ContactRequest> contactRequests = new ConcurrentHashMap<>();
    private final Map<String, CallSession> callSessions = new ConcurrentHashMap<>();
    /** a participant's session token -> that participant's place in its call session */
    private final Map<String, Participant> sessionTokens = new ConcurrentHashMap<>();
    private final Map<String, VideoRequest> videoRequests = new ConcurrentHashMap<>();
    /** every video request made, newest last: the calls */
    private final List<VideoRequest> calls = new CopyOnWriteArrayList<>();
    /** appliance uuid -> its pin and, once a user registers it, that user */
    private final Map<String, AppliancePin> pins = new ConcurrentHashMap<>();
    /** link url (short or long) -> the link */
    private final Map<String, Link> links = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final AtomicInteger nextGuestId = new AtomicInteger(900);
    private final BallyhooServer server;
    /** enterprise name -> id, in the order the users file names them */
    private final Map<String, Integer> enterpriseIds = new LinkedHashMap<>();
    /** a member's enterprise token (the user's alias in the enterprise) -> that member */
    private final Map<String, User> enterpriseTokens = new ConcurrentHashMap<>();
    /** the enterprises' smart-pin areas and assets, by id, as the client reads them */
    private final Map<Integer, Map<String, Object>> areas = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, Object>> assets = new ConcurrentHashMap<>();

    private static final class ContactRequest {
        final int id;
        final User from;
        final String target;
        final Date sentAt = new Date();

        ContactRequest(int id, User from, String target) {
            this.id = id;
            this.from = from;
            this.target = target;
        }
    }

    private static final class CallSession {
        final String id = UUID.randomUUID().toString();
        /** the call held in this session, as GSS's join answers it and the post-call screens use it */
        final String callId = UUID.randomUUID().toString();
        final List<Participant> participants = new ArrayList<>();
        volatile boolean videoActive;
        volatile Date updatedAt = new Date();
        final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
        /** the session's own GSS server, started at its first call */
        GssSessionServer gss;
        /** the workbox the session was started from, or made for its call afterwards */
        Workbox workbox;
        boolean workboxAutoCreated;

        /** Adds a participant; one joining a running call is let into its GSS session too. */
        synchronized void add(Participant p) {
            participants.add(p);
            if (gss != null) {
                gss.admit(p.gssToken, p.user.id, p.user.name);
            }
        }

        /** The session's GSS server, started now if it has none, with every participant admitted (the first the owner). */
        synchronized GssSessionServer gss() throws BallyhooException {
            if (gss == null) {
                try {
                    gss = new GssSessionServer(id, callId);
                } catch (IOException e) {
                    throw new BallyhooException(100, "no GSS session server: " + e);
                }
                for (Participant p : participants) {
                    gss.admit(p.gssToken, p.user.id, p.user.name);
                }
            }
            return gss;
        }
    }

    private static final class Participant {
        final CallSession session;
        final User user;
        final String token = UUID.randomUUID().toString();
        /** the token this participant's client authenticates to the session's GSS server with */
        final String gssToken = UUID.randomUUID().toString();
        /** the newest of the session's messages this participant has read (session_batch_set_message_flag), or none */
        volatile Map<String, Object> lastRead;

        Participant(CallSession session, User user) {
            this.session = session;
            this.user = user;
        }
    }

    private static final class VideoRequest {
        final String id = UUID.randomUUID().toString();
        final Participant caller;
        final Participant callee;
        /** the call this request is, as recent calls and the post-call screens see it: its session's */
        final String callId;
        final Date startTime = new Date();
        volatile String reason = "no_answer";
        volatile boolean answered;
        volatile int rating;
        final Set<String> tags = ConcurrentHashMap.newKeySet();
        final List<Map<String, Object>> comments = new CopyOnWriteArrayList<>();
        /** the files added to the call (call_add_attachment), each its bytes */
        final List<byte[]> attachments = new CopyOnWriteArrayList<>();

        VideoRequest(Participant caller, Participant callee) {
            this.caller = caller;
            this.callee = callee;
            this.callId = caller.session.callId;
        }
    }

    /** the app's link host, where the links this server makes live (the app's manifest takes them there) */
    static final String LINK_HOST = "https://customer.eu1.example";

    private static final class Link {
        final User creator;
        final String type;
        final String code = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        boolean used;

        Link(User creator, String type) {
            this.creator = creator;
            this.type = type;
        }
    }

    private static final class AppliancePin {
        final String pin;
        volatile User user;

        AppliancePin(String pin) {
            this.pin = pin;
        }
    }

    private final Map<Integer, Workbox> workboxes = new ConcurrentHashMap<>();
    /** a member's own workbox token -> that member */
    private final Map<String, WorkboxMember> workboxTokens = new ConcurrentHashMap<>();

    private final class Workbox {
        final int id = nextId.getAndIncrement();
        final User createdBy;
        volatile String title;
        volatile String status = "REPORTED";
        final Date reportedAt = new Date();
        volatile Date lastActiveAt = reportedAt;
        volatile Date closedAt;
        final List<WorkboxMember> members = new CopyOnWriteArrayList<>();
        final Map<Integer, Object> fields = new ConcurrentHashMap<>();
        final Map<String, Guest> guests = new ConcurrentHashMap<>();
        final List<Map<String, Object>> messages = new CopyOnWriteArrayList<>();
        /** message id -> ids of the members it reached (by event or by a fetch) */
        final Map<Object, Set<String>> receivedBy = new ConcurrentHashMap<>();
        /** the procedures run in this workbox, as the client reads them */
        final List<HashMap<String, Object>> procedures = new CopyOnWriteArrayList<>();

        Workbox(User createdBy, String title) {
            this.createdBy = createdBy;
            this.title = title;
        }

        /** Adds the user (again, if once removed) with a workbox token of their own. */
        synchronized WorkboxMember join(User user, boolean owner) {
            for (WorkboxMember m : members) {
                if (m.user == user) {
                    m.removed = false;
                    return m;
                }
            }
            WorkboxMember m = new WorkboxMember(this, user, owner);
            members.add(m);
            workboxTokens.put(m.token, m);
            if (!"CLOSED".equals(status) && members.size() > 1) {
                status = "ASSIGNED";
            }
            return m;
        }
    }

    private static final class WorkboxMember {
        final Workbox workbox;
        final User user;
        final boolean owner;
        final String token = UUID.randomUUID().toString();
        volatile boolean removed;
        volatile int lastReadMessage;

        WorkboxMember(Workbox workbox, User user, boolean owner) {
            this.workbox = workbox;
            this.user = user;
            this.owner = owner;
        }
    }

    private static final class Guest {
        final int id;
        final String uuid = UUID.randomUUID().toString();
        final String name;
        final String email;
        /** the enterprise of the workbox the guest is invited to, or null */
        final String enterprise;
        /** the link the invitation carries (no mail or SMS goes out: inviteLinkOf gives it) */
        final String link = LINK_HOST + "/workbox/" + UUID.randomUUID().toString().replace("-", "");
        volatile boolean joined;
        /** the instant user the link signs in (authenticate_from_url), made at its first use */
        volatile User user;

        Guest(int id, String name, String email, String enterprise) {
            this.id = id;
            this.name = name;
            this.email = email;
            this.enterprise = enterprise;
        }
    }

    public GaldrServer(Path usersFile) throws IOException {
        this(usersFile, null);
    }

    /** Over TLS when tls is given (BallyhooServer.selfSigned makes one), as the app's startUp connects. */
    public GaldrServer(Path usersFile, SSLContext tls) throws IOException {
        this(usersFile, tls, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** The same, listening at the given address (e.g. where the app's Galdr host name resolves, port 443). */
    public GaldrServer(Path usersFile, SSLContext tls, InetSocketAddress address) throws IOException {
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(",", -1);
            User user = new User(f[0], f[1].toLowerCase(), f[2], f[3], f[4]);
            for (String enterprise : f.length > 5 && !f[5].isEmpty() ? f[5].split(";") : new String[0]) {
                user.enterprises.add(enterprise);
                enterpriseIds.putIfAbsent(enterprise, WORKSPACE_ID + enterpriseIds.size());
            }
            user.enterprise = user.enterprises.isEmpty() ? null : user.enterprises.get(0);
            users.put(f[0].toLowerCase(), user);
            usersById.put(user.id, user);
        }
        server = new BallyhooServer(this, tls, address);
    }

    public int getPort() {
        return server.getPort();
    }

    /** What a user does on the web page an appliance shows its PIN for: registers it to them. */
    public boolean registerAppliancePin(String pin, String username) {
        User user = users.get(username.toLowerCase());
        for (AppliancePin p : pins.values()) {
            if (p.pin.equals(pin) && user != null) {
                p.user = user;
                return true;
            }
        }
        return false;
    }

    @Override
    public Object handle(String method, Object[] params) throws BallyhooException {
        return handle(null, method, params);
    }

    /** A call's attachment, and a log the server asked for, come with their bytes as the call's payload. */
    @Override
    public Object handle(Object connection, com.renvevex.libballyhooj.comm.models.MethodCall2 call) throws BallyhooException {
        if (!"call_add_attachment".equals(call.getMethod()) && !"diagnostic_upload_log_file".equals(call.getMethod())) {
            return handle(connection, call.getMethod(), call.getParams());
        }
        Object[] params = call.getParams();
        try {
            if ("diagnostic_upload_log_file".equals(call.getMethod())) {
                // (auth token, file name, uploaded by)
                userFor(connection, (String) params[0]).logs.add(call.getPayloads()[0].readAllBytes());
                return true;
            }
            callFor(userFor(connection, (String) params[0]), (String) params[1]).attachments.add(call.getPayloads()[0].readAllBytes());
        } catch (IOException e) {
            throw new BallyhooException(NOT_FOUND, "attachment not read: " + e.getMessage());
        }
        return true;
    }

    @Override
    public Object handle(Object connection, String method, Object[] params) throws BallyhooException {
        switch (method) {
            case "user_authenticate":
                // (username, password, device id), as AuthenticationManager.authenticate sends them
                return authenticate((String) params[0], (String) params[1]);
            case "user_refresh_token":
                return refresh((String) params[1]);
            case "anonymous_authenticate":
                // (device id, the name the guest gave, or none)
                return anonymous((String) params[1]);
            case "user_exchange_token":
                userFor(connection, (String) params[0]);
                return refresh((String) params[1]);
            case "link_create":
                return createLink(userFor(connection, (String) params[0]), (String) params[1]);
            case "authenticate_from_url":
                return authenticateFromUrl((String) params[0]);
            case "appliance_generate_pin":
                return generatePin();
            case "appliance_check_registration":
                return checkRegistration((String) params[0]);
            case "user_password_policy":
                return passwordPolicy();
            case "user_get_info":
                return accountOf(userFor(connection, (String) params[0]));
            case "user_get_permissions":
                return permissionsOf(userFor(connection, (String) params[0]));
            case "user_get_enterprises":
                return enterprisesOf(userFor(connection, (String) params[0]));
            case "enterprise_get_info":
                return enterpriseInfo((String) params[0]);
            case "enterprise_password_policy":
                member((String) params[0]);
                return passwordPolicy();
            case "enterprise_search_users":
                // (enterprise token, auth token, filter, page, page size)
                return searchContacts(member((String) params[0]), (String) params[2], (Integer) params[3], (Integer) params[4], false, true);
            case "area_get_all":
                return smartPinsPage(member((String) params[0]), areas, (Integer) params[1], (String) params[2], "updated_at");
            case "assets_get_recently_updated":
                return smartPinsPage(member((String) params[0]), assets, (Integer) params[1], (String) params[2], "last_update");
            case "area_create":
                // (token, uuid, name, latitude, longitude)
                return createArea(member((String) params[0]), (String) params[1], (String) params[2], (Double) params[3], (Double) params[4]);
            case "area_update": {
                // (token, area id, name, latitude, longitude)
                Map<String, Object> area = area(member((String) params[0]), params[1]);
                area.put("name", params[2]);
                area.put("latitude", params[3]);
                area.put("longitude", params[4]);
                return touch(area, "updated_at");
            }
            case "area_delete":
                return delete(area(member((String) params[0]), params[1]), "updated_at");
            case "area_create_asset":
                // (token, area id, uuid, name, latitude, longitude, description, serial, model, error, error message)
                return createAsset(area(member((String) params[0]), params[1]), params);
            case "area_update_asset": {
                // (token, area id, asset id, name, latitude, longitude, description, serial, model, error, error message)
                Map<String, Object> asset = asset(area(member((String) params[0]), params[1]), params[2]);
                fillAsset(asset, params);
                return touch(asset, "last_update");
            }
            case "area_delete_asset":
                // (token, area id, asset id)
                return delete(asset(area(member((String) params[0]), params[1]), params[2]), "last_update");
            case "asset_transfer": {
                // (token, asset id, new area id)
                User me = member((String) params[0]);
                Map<String, Object> asset = assets.get((Integer) params[1]);
                if (asset == null) {
                    throw new BallyhooException(NOT_FOUND, "no such asset");
                }
                asset(area(me, asset.get("area_id")), params[1]);
                asset.put("area_id", area(me, params[2]).get("id"));
                return touch(asset, "last_update");
            }
            case "conn_register":
                userFor(connection, (String) params[0]);
                return true;
            case "conn_unregister": {
                // sign-out: the user's refresh tokens stop working
                User user = userFor(connection, (String) params[0]);
                refreshTokens.values().removeIf(u -> u == user);
                return true;
            }
            case "user_get_workspaces":
                return workspacesOf(userFor(connection, (String) params[0]));
            case "workspace_switch":
                return switchWorkspace(userFor(connection, (String) params[0]), (Integer) params[1]);
            case "user_set_name":
                userFor(connection, (String) params[0]).name = (String) params[1];
                return true;
            case "user_set_title":
                userFor(connection, (String) params[0]).title = (String) params[1];
                return true;
            case "user_set_phone":
                userFor(connection, (String) params[0]).phone = (String) params[1];
                return true;
            case "user_set_language":
                userFor(connection, (String) params[0]).language = (String) params[1];
                return true;
            case "user_set_location":
                userFor(connection, (String) params[0]).location = (String) params[1];
                return true;
            case "user_set_password":
                return setPassword(userFor(connection, (String) params[0]), (String) params[1], (String) params[2]);
            case "user_set_unavailable":
                userFor(connection, (String) params[0]).available = false;
                return accountChanged(userFor((String) params[0]));
            case "user_cancel_unavailable":
                userFor(connection, (String) params[0]).available = true;
                return accountChanged(userFor((String) params[0]));
            case "user_set_on_call":
                userFor(connection, (String) params[0]).onCall = (Boolean) params[1];
                return accountChanged(userFor((String) params[0]));
            case "user_search_contacts":
                return searchContacts(userFor(connection, (String) params[0]), (String) params[1], (Integer) params[2], (Integer) params[3], false);
            case "user_search_favorites":
                return searchContacts(userFor(connection, (String) params[0]), (String) params[1], (Integer) params[2], (Integer) params[3], true);
            case "user_search_team":
                // (auth token, filter, page, page size): the other members of my enterprise, or a user's contacts
                // outside any (the contacts' Team tab, the invite screen's contacts tab)
                return searchContacts(userFor(connection, (String) params[0]), (String) params[1], (Integer) params[2], (Integer) params[3], false, true);
            case "user_get_contact":
                return briefContact(userFor(connection, (String) params[0]), userById(params[1]));
            case "contact_favorite":
                userFor(connection, (String) params[0]).favorites.add(userById(params[1]).id);
                return contactChanged(userFor((String) params[0]), userById(params[1]));
            case "contact_unfavorite":
                userFor(connection, (String) params[0]).favorites.remove(userById(params[1]).id);
                return contactChanged(userFor((String) params[0]), userById(params[1]));
            case "contact_request_create":
                return createContactRequest(userFor(connection, (String) params[0]), (String) params[1], (String) params[2]);
            case "contact_request_get":
                return contactRequests(userFor(connection, (String) params[0]), "incoming".equals(params[1]));
            case "contact_request_update":
                return updateContactRequest(userFor(connection, (String) params[0]), params[1], (String) params[2]);
            case "session_create":
            case "session_create_with_contacts":
                return createSession(userFor(connection, (String) params[0]), (Object[]) params[1]);
            case "device_set_push_id":
            case "device_delete_push_id":
                // no push service here: the device id is taken and nothing is sent
                userFor(connection, (String) params[0]);
                return true;
            case "session_create_with_contact":
                return createSession(userFor(connection, (String) params[0]), new Object[]{params[1]});
            case "session_send_video_request":
                return sendVideoRequest(participantFor((String) params[0]));
            case "session_get_help":
                // (auth token, enterprise id, expert queue id), as the rollover call asks
                return getHelp(userFor(connection, (String) params[0]), (Integer) params[1]);
            case "session_accept_video_request":
                return acceptVideoRequest(participantFor((String) params[0]), (String) params[1]);
            case "session_decline_video_request":
                return declineVideoRequest(participantFor((String) params[0]), (String) params[1], (Integer) params[2], (String) params[3]);
            case "session_cancel_video_request":
                return cancelVideoRequest(participantFor((String) params[0]), (String) params[1]);
            case "session_get_session_auth":
                return sessionAuth(participantFor((String) params[0]));
            case "session_get_recent_calls":
                return recentCalls(userFor(connection, (String) params[0]));
            case "call_set_rating":
                callFor(userFor(connection, (String) params[0]), (String) params[1]).rating = (Integer) params[2];
                return true;
            case "call_add_tags":
            case "call_set_tags": {
                VideoRequest call = callFor(userFor(connection, (String) params[0]), (String) params[1]);
                if (method.equals("call_set_tags")) {
                    call.tags.clear();
                }
                for (Object tag : (Object[]) params[2]) {
                    call.tags.add(tag.toString());
                }
                return true;
            }
            case "call_add_comment": {
                User me = userFor(connection, (String) params[0]);
                Map<String, Object> comment = new HashMap<>();
                comment.put("text", params[2]);
                comment.put("creator", briefContact(me, me));
                comment.put("created_at", new Date());
                callFor(me, (String) params[1]).comments.add(comment);
                return true;
            }
            case "call_get_tags":
                return callFor(userFor(connection, (String) params[0]), (String) params[1]).tags.toArray();
            case "enterprise_get_call_tags":
                return enterpriseCallTags(member((String) params[0]));
            case "user_search_on_call_groups":
                // (auth token, filter, page, page size)
                return onCallGroups(userFor(connection, (String) params[0]), (String) params[1], (Integer) params[2], (Integer) params[3], false);
            case "user_search_on_call_group_favorites":
                // (auth token, filter, page, page size), as the contacts' Favorites tab asks first for a member
                return onCallGroups(userFor(connection, (String) params[0]), (String) params[1], (Integer) params[2], (Integer) params[3], true);
            case "group_favorite":
            case "group_unfavorite":
                // (auth token, group id), as a group row's star asks
                return groupFavorite(userFor(connection, (String) params[0]), params[1], method.equals("group_favorite"));
            case "session_leave": {
                // a hang-up (the call itself is left on GSS): the session's video is over once no one is in its call
                CallSession left = participantFor((String) params[0]).session;
                if (left.gss == null || !left.gss.isActive()) {
                    left.videoActive = false;
                }
                return true;
            }
            case "call_get_comments":
                return callFor(userFor(connection, (String) params[0]), (String) params[1]).comments.toArray();
            case "call_get_survey": {
                // (auth token, call id): the call's survey page, as the post-call screen opens it
                Map<String, Object> survey = new HashMap<>();
                survey.put("url", "https://link.invalid/survey/" + callFor(userFor(connection, (String) params[0]), (String) params[1]).callId);
                return survey;
            }
            case "diagnostic_analytics":
                // analytics are taken and kept nowhere
                userFor(connection, (String) params[0]);
                return true;
            case "workbox_new":
                return createWorkbox(userFor(connection, (String) params[0]), (Object[]) params[1], (String) params[2]);
            case "workbox_paginate":
                return paginateWorkboxes(userFor(connection, (String) params[0]), (Integer) params[1], params[2]);
            case "workbox_get_all_info":
                return workboxesInfo(userFor(connection, (String) params[0]));
            case "workbox_get_by_id": {
                User me = userFor(connection, (String) params[0]);
                return workboxMap(memberOf(workboxes.get((Integer) params[1]), me));
            }
            case "workbox_get_by_token":
                return workboxMap(workboxMember(connection, (String) params[0]));
            case "workbox_set_title": {
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                m.workbox.title = (String) params[1];
                return workboxChanged(m, "title");
            }
            case "workbox_close":
            case "workbox_reopen": {
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                boolean close = method.equals("workbox_close");
                m.workbox.status = close ? "CLOSED" : "ASSIGNED";
                m.workbox.closedAt = close ? new Date() : null;
                return workboxChanged(m, close ? "closed" : "reopened");
            }
            case "workbox_add_participant":
            case "workbox_remove_participant": {
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                User user = userById(params[1]);
                if (method.equals("workbox_add_participant")) {
                    m.workbox.join(user, false);
                } else {
                    memberOf(m.workbox, user).removed = true;
                }
                return workboxChanged(m, "participants");
            }
            case "workbox_update_custom_fields": {
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                for (Object field : (Object[]) params[1]) {
                    Map<?, ?> f = (Map<?, ?>) field;
                    m.workbox.fields.put(Integer.valueOf(f.get("id").toString()), f.get("value"));
                }
                return workboxChanged(m, "fields");
            }
            case "workbox_send_invite": {
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                Guest guest = new Guest(nextId.getAndIncrement(), (String) params[1], (String) params[2], m.user.enterprise);
                m.workbox.guests.put(guest.uuid, guest);
                return workboxChanged(m, "guests");
            }
            case "workbox_resend_invite": {
                // (workbox token, guest uuid, "", channel): no mail or SMS goes out, as for the first invitation
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                if (!m.workbox.guests.containsKey((String) params[1])) {
                    throw new BallyhooException(NOT_FOUND, "no such guest");
                }
                return workboxMap(m);
            }
            case "workbox_get_active_call":
                return activeCall(workboxMember(connection, (String) params[0]));
            case "workbox_remove_invite": {
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                if (m.workbox.guests.remove((String) params[1]) == null) {
                    throw new BallyhooException(NOT_FOUND, "no such guest");
                }
                return workboxChanged(m, "guests");
            }
            case "workbox_send_message":
                // (workbox token, sender name, metadata JSON, type, edited, sent at, version, uuid)
                return sendWorkboxMessage(workboxMember(connection, (String) params[0]), (String) params[2], (String) params[3],
                        (Date) params[5], (Integer) params[6], (String) params[7]);
            case "workbox_edit_message":
            case "workbox_delete_message": {
                // (workbox token, message id[, new metadata JSON]): the sender's own message only
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                Map<String, Object> message = workboxMessage(m.workbox, params[1]);
                if (!Integer.valueOf(m.user.id).equals(((Map<?, ?>) message.get("user")).get("id"))) {
                    throw new BallyhooException(NOT_FOUND, "no such message of yours");
                }
                boolean edit = method.equals("workbox_edit_message");
                if (edit) {
                    message.put("metadata", params[2]);
                    message.put("edited", true);
                } else {
                    message.put("deleted", true);
                }
                message.put("edited_at", new Date());
                tellMembers(m, message, edit ? "edited" : "deleted");
                return message;
            }
            case "workbox_get_message_by_id": {
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                return fetched(m, List.of(workboxMessage(m.workbox, params[1]))).get(0);
            }
            case "workbox_paginate_messages":
                // (workbox token, limit, cursor): newest first, the cursor the last id handed
                return paginateMessages(workboxMember(connection, (String) params[0]), (Integer) params[1], params[2]);
            case "workbox_get_message_history_by_direction": {
                // (workbox token, pivot id, "ASC" newer ones upwards or "DESC" older ones downwards, count)
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                int pivot = (Integer) params[1];
                boolean ascending = "ASC".equalsIgnoreCase((String) params[2]);
                List<Map<String, Object>> page = new ArrayList<>();
                for (Map<String, Object> message : m.workbox.messages) {
                    int id = (Integer) message.get("id");
                    if (ascending ? id > pivot : id < pivot) {
                        page.add(message);
                    }
                }
                if (!ascending) {
                    java.util.Collections.reverse(page);
                }
                return fetched(m, page.subList(0, Math.min((Integer) params[3], page.size()))).toArray();
            }
            case "workbox_message_updates_since": {
                // (workbox token, since, limit): the messages sent or changed after it, oldest change first
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                Date since = (Date) params[1];
                List<Map<String, Object>> changed = new ArrayList<>();
                for (Map<String, Object> message : m.workbox.messages) {
                    if (((Date) message.get("edited_at")).after(since)) {
                        changed.add(message);
                    }
                }
                changed.sort((a, b) -> ((Date) a.get("edited_at")).compareTo((Date) b.get("edited_at")));
                return fetched(m, changed.subList(0, Math.min((Integer) params[2], changed.size()))).toArray();
            }
            case "workbox_set_last_read_message": {
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                int id = (Integer) params[1];
                workboxMessage(m.workbox, id);
                m.lastReadMessage = Math.max(m.lastReadMessage, id);
                return true;
            }
            case "workbox_get_message_receipt_status":
                return messageReceipts(workboxMember(connection, (String) params[0]), params[1]);
            case "workbox_get_receipt_status":
                return receiptStatus(workboxMember(connection, (String) params[0]));
            case "workbox_create_session": {
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                List<User> others = new ArrayList<>();
                for (WorkboxMember other : m.workbox.members) {
                    if (other != m && !other.removed) {
                        others.add(other.user);
                    }
                }
                return createSession(m.user, others, m.workbox);
            }
            case "workbox_get_by_call_id":
                return workboxOfCall(userFor(connection, (String) params[0]), (String) params[1]);
            case "workbox_get_by_url":
                return joinByLink(userFor(connection, (String) params[0]), (String) params[1]);
            case "workbox_add_procedure":
                // (workbox token, task uuid, procedure id, version, state, values url, action time, offline, owner id)
                return addProcedure(workboxMember(connection, (String) params[0]), params);
            case "workbox_update_procedure":
                // (workbox token, task uuid, id, state, action time)
                return updateProcedure(workboxMember(connection, (String) params[0]), (String) params[1],
                        (String) params[3], (Date) params[4]);
            case "session_get_by_id": {
                User me = userFor(connection, (String) params[0]);
                for (Participant p : sessionsOf(me)) {
                    if (p.session.id.equals(params[1])) {
                        return sessionMap(p);
                    }
                }
                throw new BallyhooException(NOT_FOUND, "no such session");
            }
            case "session_get_message":
                return sessionMessage(participantFor((String) params[0]).session, (String) params[1]);
            case "session_get_message_recent_history": {
                List<Map<String, Object>> messages = participantFor((String) params[0]).session.messages;
                return messages.subList(Math.max(0, messages.size() - HISTORY_PAGE), messages.size()).toArray();
            }
            case "session_get_message_history_by_direction":
                // (session token, message id, "forward" or "backward")
                return messagesFrom(participantFor((String) params[0]).session, (String) params[1], "forward".equals(params[2]));
            case "session_search_messages":
                return searchSessionMessages(userFor(connection, (String) params[0]), (String) params[1],
                        params[2] == null ? 0 : (Integer) params[2], params[3] == null ? 0 : (Integer) params[3]);
            case "workbox_get_message_recent_history": {
                // (workbox token, count): the workbox's newest messages, oldest first
                WorkboxMember m = workboxMember(connection, (String) params[0]);
                List<Map<String, Object>> messages = new ArrayList<>(m.workbox.messages);
                return fetched(m, messages.subList(Math.max(0, messages.size() - (Integer) params[1]), messages.size())).toArray();
            }
            case "session_send_message":
                return sendSessionMessage(participantFor((String) params[0]), (String) params[1]);
            case "session_batch_set_message_flag":
                // (session token, message id, "backward" or "forward", read): the read flag of the
                // message and those before (or after) it, for this participant
                return setReadFlag(participantFor((String) params[0]), (String) params[1], "forward".equals(params[2]),
                        (Boolean) params[3]);
            case "session_delete_chat": {
                // (user token, session id): the session's chat is gone, for each of its participants,
                // who are told as session_chat_deleted (their id, the session's, the deleter's)
                User me = userFor(connection, (String) params[0]);
                for (Participant p : sessionsOf(me)) {
                    if (p.session.id.equals(params[1])) {
                        p.session.messages.clear();
                        for (Participant other : p.session.participants) {
                            notify(other.user, "session_chat_deleted", Integer.valueOf(other.user.id), p.session.id, Integer.valueOf(me.id));
                        }
                        return true;
                    }
                }
                throw new BallyhooException(NOT_FOUND, "no such session");
            }
            case "session_get_recent_chats":
                return recentChats(userFor(connection, (String) params[0]), params[1] == null ? 0 : (Integer) params[1]);
            case "session_get_recent":
                return recentSessions(userFor(connection, (String) params[0]));
            case "link_send":
                // (token, link, email, phone, ...): no mail or SMS service here, so nothing goes out
                // and both are IGNORED (1); whether the address is a stored user's is answered
                return new Object[]{users.containsKey(String.valueOf(params[2]).toLowerCase()), 1, 1};
            case "session_video_invite_with_contact":
                // (user token, session token, invite text, contact id), as HLGaldrClient's
                // sessionVideoInviteWitchContact hands them on
                return inviteIntoSession(userFor(connection, (String) params[0]), participantFor((String) params[1]), userById(params[3]));
            case "disclaimer_get": {
                User me = userFor(connection, (String) params[0]);
                return disclaimerFor(me, me.enterprise);
            }
            case "disclaimer_accept":
                return acceptDisclaimer(userFor(connection, (String) params[0]), (Boolean) params[1]);
            case "disclaimer_get_for_meeting_room":
                return disclaimerFor(userFor(connection, (String) params[0]), roomEnterprise((String) params[1]));
            case "disclaimer_accept_for_meeting_room":
                return acceptRoomDisclaimer(userFor(connection, (String) params[0]), roomOwner((String) params[1]), (Boolean) params[2]);
            case "link_get_data_center":
                // (link), as ActivityMonitor.checkDataCenter asks before signing in from a link
                return linkDataCenter((String) params[0]);
            case "link_get_info":
                return linkInfo(userFor(connection, (String) params[0]), (String) params[1]);
            case "user_get_personal_room_url":
                return "/meet/" + personalRoom(userFor(connection, (String) params[0])).code;
            case "session_get_personal_room_for":
                // (request token, personal room url: its path, as the client keeps it for Galdr)
                return personalRoomSession(userFor(connection, (String) params[0]), (String) params[1]);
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
        return issueTokens(user);
    }

    /**
     * An auth token shaped as the client reads it (HLUser.isAnonymous decodes it): a JWT whose
     * payload's "sub" is the user id, "anon-" first for a guest; the signature part is random, the
     * token being good only as a key of this server's table.
     */
    private static String authToken(String subject) {
        java.util.Base64.Encoder b64 = java.util.Base64.getEncoder();
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"sub\":\"" + subject + "\"}").getBytes(StandardCharsets.UTF_8)) + "."
                + UUID.randomUUID().toString().replace("-", "");
    }

    private Object[] issueTokens(User user) {
        String token = authToken(user.id);
        String refreshToken = UUID.randomUUID().toString();
        sessions.put(token, user);
        refreshTokens.put(refreshToken, user);
        return new Object[]{token, refreshToken};
    }

    /** A refresh token gives a new pair, and stays good until its user signs out (conn_unregister). */
    private Object[] refresh(String refreshToken) throws BallyhooException {
        User user = refreshToken == null ? null : refreshTokens.get(refreshToken);
        if (user == null) {
            throw new BallyhooException(INVALID_TOKEN, "invalid token");
        }
        return issueTokens(user);
    }

    /** A guest with no stored account: its auth token alone. */
    private String anonymous(String name) {
        String id = String.valueOf(nextGuestId.getAndIncrement());
        User guest = new User("guest-" + id, "", id, name == null || name.isEmpty() ? "Guest " + id : name, "");
        usersById.put(id, guest);
        String token = authToken("anon-" + id);
        sessions.put(token, guest);
        return token;
    }

    /** A meet-me (mhs), third-party (tpi) or one-time-use (otu) link of the user. */
    private Map<String, Object> createLink(User creator, String type) {
        Link link = new Link(creator, type);
        String shortLink = LINK_HOST + "/meet/" + link.code;
        String longLink = LINK_HOST + "/meet/" + type + "/" + creator.id + "/" + link.code;
        links.put(shortLink, link);
        links.put(longLink, link);
        Map<String, Object> map = new HashMap<>();
        map.put("short_link", shortLink);
        map.put("long_link", longLink);
        map.put("signature", sha256(longLink));
        return map;
    }

    /**
     * An instant user: a guest account made for whoever opens the link, signed in with
     * {auth token, refresh token}. A one-time-use link works once. The link is matched without its
     * query (the signature a link is opened with).
     */
    private Object[] authenticateFromUrl(String url) throws BallyhooException {
        Link link = url == null ? null : links.get(url.split("\\?")[0]);
        Guest invited = link == null ? invitedBy(url) : null;
        if (invited != null) {
            // a guest invitation signs in its guest, an instant user by the invited name and
            // e-mail, a guest of the workbox's enterprise
            synchronized (invited) {
                if (invited.user == null) {
                    String id = String.valueOf(nextGuestId.getAndIncrement());
                    invited.user = new User("instant-" + id, "", id, invited.name, invited.email == null ? "" : invited.email);
                    if (invited.enterprise != null) {
                        invited.user.enterprises.add(invited.enterprise);
                        invited.user.enterprise = invited.enterprise;
                    }
                    usersById.put(id, invited.user);
                }
            }
            return issueTokens(invited.user);
        }
        if (link == null) {
            throw new BallyhooException(NOT_FOUND, "no such link");
        }
        if ("otu".equals(link.type)) {
            synchronized (link) {
                if (link.used) {
                    throw new BallyhooException(LINK_EXPIRED, "link expired");
                }
                link.used = true;
            }
        }
        String id = String.valueOf(nextGuestId.getAndIncrement());
        User guest = new User("instant-" + id, "", id, "Guest " + id, "");
        usersById.put(id, guest);
        return issueTokens(guest);
    }

    private Map<String, Object> generatePin() {
        String uuid = UUID.randomUUID().toString();
        String pin = String.format("%06d", Math.abs(uuid.hashCode()) % 1000000);
        pins.put(uuid, new AppliancePin(pin));
        Map<String, Object> response = new HashMap<>();
        response.put("pin", pin);
        response.put("uuid", uuid);
        response.put("lifetime", 600);
        return response;
    }

    /**
     * REGISTRATION_INCOMPLETE until a user registers the pin (the client polls on that code); then
     * {auth token, refresh token} of that user, once.
     */
    private Object[] checkRegistration(String uuid) throws BallyhooException {
        AppliancePin pin = uuid == null ? null : pins.get(uuid);
        if (pin == null) {
            throw new BallyhooException(UNKNOWN_REGISTRATION, "unknown registration");
        }
        if (pin.user == null) {
            throw new BallyhooException(REGISTRATION_INCOMPLETE, "registration incomplete");
        }
        pins.remove(uuid);
        return issueTokens(pin.user);
    }

    private static Map<String, Object> passwordPolicy() {
        Map<String, Object> rule = new HashMap<>();
        rule.put("text", "At least 8 characters");
        rule.put("regex", PASSWORD_RULE);
        rule.put("required", true);
        Map<String, Object> policy = new HashMap<>();
        policy.put("password_required_description", "Your password must have at least 8 characters.");
        policy.put("rules", new Object[]{rule});
        return policy;
    }

    private boolean setPassword(User user, String oldPassword, String newPassword) throws BallyhooException {
        if (oldPassword == null || !user.passwordHash.equals(sha256(oldPassword))) {
            throw new BallyhooException(AUTHENTICATION_FAILED, "authentication failed");
        }
        if (newPassword == null || !Pattern.matches(PASSWORD_RULE, newPassword)) {
            throw new BallyhooException(INVALID_PASSWORD, "invalid password");
        }
        user.passwordHash = sha256(newPassword);
        return true;
    }

    /** What a stored user may do in login, contacts and calls; a guest nothing more. */
    private Object[] permissionsOf(User user) {
        if (!users.containsValue(user)) {
            // an instant user sees the enterprise they are a guest of
            return user.enterprise == null ? new Object[0] : new Object[]{"view_enterprise_name"};
        }
        if (user.enterprise != null) {
            // an enterprise member sees the enterprise and keeps its smart pins, rolls calls over to its
            // on-call groups, tags and notes calls, has a meeting room with one-time links, and captures
            // the call's screen and shares quick knowledge in it
            return new Object[]{"directory", "manage_contacts", "enable_messaging", "not_available_status", "logout",
                    "view_enterprise_name", "view_enterprise_areas", "view_enterprise_assets",
                    "manage_enterprise_areas", "manage_enterprise_assets", "call_rollover", "add_tag_and_note",
                    "has_personal_room", "one_time_use_links", "screen_capture", "quick_knowledge"};
        }
        return new Object[]{"directory", "manage_contacts", "enable_messaging", "not_available_status", "logout"};
    }

    /**
     * One workspace for each of the user's enterprises; the shared one for a user in none. A
     * workspace's id is the user's id in it, as the app reads it (an event's user id names the
     * workspace it is for): their own id in the first, a number of theirs in each other.
     */
    private Object[] workspacesOf(User user) {
        if (user.enterprises.isEmpty()) {
            Map<String, Object> workspace = workspace();
            workspace.put("id", Integer.valueOf(user.id));
            return new Object[]{workspace};
        }
        List<Object> workspaces = new ArrayList<>();
        for (String name : user.enterprises) {
            Map<String, Object> workspace = new HashMap<>();
            workspace.put("id", workspaces.isEmpty() ? Integer.valueOf(user.id) : Integer.parseInt(user.id) * 100 + workspaces.size());
            workspace.put("name", name);
            workspace.put("workspace_id", enterpriseIds.get(name));
            workspaces.add(workspace);
        }
        return workspaces.toArray();
    }

    /** New tokens for working in that workspace of the user's; their enterprise tokens end with the old one. */
    private Object[] switchWorkspace(User user, int workspaceId) throws BallyhooException {
        for (Object w : workspacesOf(user)) {
            if (((Map<?, ?>) w).get("id").equals(workspaceId)) {
                user.enterprise = user.enterprises.isEmpty() ? null : (String) ((Map<?, ?>) w).get("name");
                EnterpriseDisclaimer disclaimer = user.enterprise == null ? null : disclaimers.get(user.enterprise);
                user.disclaimerAccepted = disclaimer != null && disclaimer.members.contains(user);
                enterpriseTokens.values().removeIf(member -> member == user);
                return issueTokens(user);
            }
        }
        throw new BallyhooException(NOT_FOUND, "no such workspace");
    }

    /** The enterprise of the user's workspace (none, or one) with a fresh enterprise token for them. */
    private Object[] enterprisesOf(User user) {
        if (user.enterprise == null) {
            return new Object[0];
        }
        String token = UUID.randomUUID().toString();
        enterpriseTokens.put(token, user);
        Map<String, Object> enterprise = new HashMap<>();
        enterprise.put("id", enterpriseIds.get(user.enterprise));
        enterprise.put("name", user.enterprise);
        enterprise.put("token", token);
        return new Object[]{enterprise};
    }

    /** The enterprise record, as the member with that token sees it (with AWS credentials for its bucket). */
    private Map<String, Object> enterpriseInfo(String token) throws BallyhooException {
        User me = member(token);
        Map<String, Object> branding = new HashMap<>();
        branding.put("enabled", false);
        Map<String, Object> aws = new HashMap<>();
        String bucket = "enterprise-" + enterpriseIds.get(me.enterprise);
        aws.put("s3_region", S3_REGION);
        aws.put("s3_bucket", bucket);
        aws.put("s3_organization_base_path", null);
        aws.put("cloudfront_url", filesUrl == null ? null : filesUrl.replaceFirst("^https?://", "") + "/" + bucket);
        aws.put("access_key_id", UUID.randomUUID().toString());
        aws.put("secret_access_key", UUID.randomUUID().toString());
        aws.put("session_token", token);
        aws.put("s3_cookie_key_id", "CloudFront-Key-Pair-Id=" + token);
        aws.put("s3_cookie_policy", "CloudFront-Policy=" + token);
        aws.put("s3_cookie_signature", "CloudFront-Signature=" + token);
        aws.put("s3_cookie_expiration", (int) (System.currentTimeMillis() / 1000) + 3600);
        Map<String, Object> enterprise = new HashMap<>();
        enterprise.put("id", enterpriseIds.get(me.enterprise));
        enterprise.put("name", me.enterprise);
        enterprise.put("branding", branding);
        enterprise.put("token", token);
        enterprise.put("disclaimer_enabled", disclaimers.containsKey(me.enterprise));
        enterprise.put("workbox_enabled", true);
        enterprise.put("translation_file_url", filesUrl == null ? null : filesUrl + "/" + bucket + "/translations");
        enterprise.put("aws_credentials", aws);
        return enterprise;
    }

    private User member(String enterpriseToken) throws BallyhooException {
        User user = enterpriseToken == null ? null : enterpriseTokens.get(enterpriseToken);
        if (user == null) {
            // the client then asks for its enterprises again and retries with the new token
            throw new BallyhooException(EXPIRED_TOKEN, "expired enterprise token");
        }
        return user;
    }

    /**
     * One page of my enterprise's areas or assets, most recently changed first (deleted ones too,
     * so a sync learns of them); after is the opaque cursor the last page handed, null or empty at
     * the end.
     */
    private Map<String, Object> smartPinsPage(User me, Map<Integer, Map<String, Object>> store, int limit, String after, String changedAt) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> pin : store.values()) {
            Object areaId = pin.containsKey("area_id") ? pin.get("area_id") : pin.get("id");
            if (enterpriseIds.get(me.enterprise).equals(areas.get((Integer) areaId).get("enterprise_id"))) {
                mine.add(pin);
            }
        }
        mine.sort((a, b) -> ((Date) b.get(changedAt)).compareTo((Date) a.get(changedAt)));
        int offset = after == null || after.isEmpty() ? 0 : Integer.parseInt(after);
        int end = Math.min(offset + (limit > 0 ? limit : SMART_PIN_PAGE), mine.size());
        Map<String, Object> page = new HashMap<>();
        page.put("entries", mine.subList(Math.min(offset, end), end).toArray());
        page.put("after", end < mine.size() ? String.valueOf(end) : null);
        return page;
    }

    private Map<String, Object> createArea(User me, String uuid, String name, double latitude, double longitude) throws BallyhooException {
        checkUuid(areas, uuid);
        Map<String, Object> area = new HashMap<>();
        area.put("id", nextId.getAndIncrement());
        area.put("uuid", uuid);
        area.put("name", name);
        area.put("enterprise_id", enterpriseIds.get(me.enterprise));
        area.put("latitude", latitude);
        area.put("longitude", longitude);
        area.put("deleted", false);
        area.put("inserted_at", new Date());
        area.put("deleted_at", null);
        areas.put((Integer) area.get("id"), area);
        return touch(area, "updated_at");
    }

    private Map<String, Object> createAsset(Map<String, Object> area, Object[] params) throws BallyhooException {
        checkUuid(assets, (String) params[2]);
        Map<String, Object> asset = new HashMap<>();
        asset.put("id", nextId.getAndIncrement());
        asset.put("uuid", params[2]);
        asset.put("area_id", area.get("id"));
        asset.put("deleted", false);
        asset.put("inserted_at", new Date());
        asset.put("deleted_at", null);
        fillAsset(asset, params);
        assets.put((Integer) asset.get("id"), asset);
        return touch(asset, "last_update");
    }

    /** The editable fields, from params 3 on as area_create_asset and area_update_asset send them. */
    private static void fillAsset(Map<String, Object> asset, Object[] params) {
        asset.put("name", params[3]);
        asset.put("latitude", params[4]);
        asset.put("longitude", params[5]);
        asset.put("description", params[6]);
        asset.put("serial_number", params[7]);
        asset.put("model_number", params[8]);
        asset.put("error", params[9]);
        asset.put("error_message", params[10]);
    }

    private static void checkUuid(Map<Integer, Map<String, Object>> store, String uuid) throws BallyhooException {
        for (Map<String, Object> pin : store.values()) {
            if (pin.get("uuid").equals(uuid)) {
                throw new BallyhooException(UUID_CONFLICT, "uuid taken");
            }
        }
    }

    /** An area of my enterprise that is not deleted. */
    private Map<String, Object> area(User me, Object id) throws BallyhooException {
        Map<String, Object> area = id == null ? null : areas.get((Integer) id);
        if (area == null || (Boolean) area.get("deleted") || !enterpriseIds.get(me.enterprise).equals(area.get("enterprise_id"))) {
            throw new BallyhooException(NOT_FOUND, "no such area");
        }
        return area;
    }

    /** An asset of that area that is not deleted. */
    private Map<String, Object> asset(Map<String, Object> area, Object id) throws BallyhooException {
        Map<String, Object> asset = id == null ? null : assets.get((Integer) id);
        if (asset == null || (Boolean) asset.get("deleted") || !asset.get("area_id").equals(area.get("id"))) {
            throw new BallyhooException(NOT_FOUND, "no such asset");
        }
        return asset;
    }

    private static Map<String, Object> delete(Map<String, Object> pin, String changedAt) {
        pin.put("deleted", true);
        pin.put("deleted_at", new Date());
        return touch(pin, changedAt);
    }

    private static Map<String, Object> touch(Map<String, Object> pin, String changedAt) {
        pin.put(changedAt, new Date());
        return pin;
    }

    private static Map<String, Object> workspace() {
        Map<String, Object> workspace = new HashMap<>();
        workspace.put("id", WORKSPACE_ID);
        workspace.put("name", "Example Enterprise");
        workspace.put("workspace_id", WORKSPACE_ID);
        return workspace;
    }

    /** The other users whose name or username holds the filter, one page of them. */
    /** The contacts' page (1-based, as the client's CorrectedPageInfo asks) of the given size. */
    private Map<String, Object> searchContacts(User me, String filter, int pageNumber, int limit, boolean favoritesOnly) {
        return searchContacts(me, filter, pageNumber, limit, favoritesOnly, false);
    }

    /** As above; with enterpriseOnly, only the members of my enterprise, when I am in one. */
    private Map<String, Object> searchContacts(User me, String filter, int pageNumber, int limit, boolean favoritesOnly, boolean enterpriseOnly) {
        String f = filter == null ? "" : filter.toLowerCase();
        List<Object> found = new ArrayList<>();
        for (User user : users.values()) {
            if (user == me || (favoritesOnly && !me.favorites.contains(user.id))
                    || (enterpriseOnly && me.enterprise != null && !user.enterprises.contains(me.enterprise))) {
                continue;
            }
            if (user.name.toLowerCase().contains(f) || user.username.toLowerCase().contains(f)) {
                found.add(briefContact(me, user));
            }
        }
        int pageSize = limit > 0 ? limit : Math.max(found.size(), 1);
        int offset = Math.max(pageNumber - 1, 0) * pageSize;
        List<Object> page = found.subList(Math.min(offset, found.size()), Math.min(offset + pageSize, found.size()));
        Map<String, Object> result = new HashMap<>();
        result.put("entries", page.toArray());
        result.put("page", offset / pageSize + 1);
        result.put("page_size", pageSize);
        result.put("total_pages", (found.size() + pageSize - 1) / pageSize);
        result.put("total_entries", found.size());
        return result;
    }

    private Map<String, Object> briefContact(User me, User user) {
        Map<String, Object> contact = new HashMap<>();
        contact.put("id", Integer.valueOf(user.id));
        contact.put("name", user.name);
        contact.put("username", user.username);
        contact.put("avatar", avatar());
        contact.put("favorite", me != null && me.favorites.contains(user.id));
        contact.put("title", user.title);
        contact.put("location", user.location);
        contact.put("reachable", user.available);
        contact.put("active", true);
        contact.put("license", "expert");
        contact.put("supports_messaging", true);
        return contact;
    }

    private boolean createContactRequest(User from, String target, String targetTel) throws BallyhooException {
        String to = target != null && !target.isEmpty() ? target : targetTel;
        if (to == null || to.isEmpty()) {
            throw new BallyhooException(NOT_FOUND, "no one to ask");
        }
        int id = nextId.getAndIncrement();
        ContactRequest request = new ContactRequest(id, from, to.toLowerCase());
        contactRequests.put(id, request);
        notify(from, "contact_request_added", Integer.valueOf(from.id), requestMap(request, false));
        User asked = targetOf(request);
        if (asked != null) {
            notify(asked, "contact_request_added", Integer.valueOf(asked.id), requestMap(request, true));
        }
        return true;
    }

    /** The user a request asks (by username or e-mail), or null when they have no account. */
    private User targetOf(ContactRequest request) {
        for (User user : users.values()) {
            if (request.target.equals(user.username.toLowerCase()) || request.target.equals(user.email.toLowerCase())) {
                return user;
            }
        }
        return null;
    }

    /** Incoming: requests naming my username or email; outgoing: the ones I made. */
    private Object[] contactRequests(User me, boolean incoming) {
        List<Object> list = new ArrayList<>();
        for (ContactRequest request : contactRequests.values()) {
            boolean toMe = request.target.equals(me.username.toLowerCase()) || request.target.equals(me.email.toLowerCase());
            if (incoming ? toMe : request.from == me) {
                list.add(requestMap(request, incoming));
            }
        }
        return list.toArray();
    }

    /** A request as its asker (outgoing) or the one asked (incoming) sees it. */
    private Map<String, Object> requestMap(ContactRequest request, boolean incoming) {
        User other = incoming ? request.from : users.get(request.target);
        Map<String, Object> map = new HashMap<>();
        map.put("id", request.id);
        map.put("name", other != null ? other.name : request.target);
        map.put("email", other != null ? other.email : request.target);
        map.put("direction", incoming ? "incoming" : "outgoing");
        map.put("sent_at", request.sentAt);
        map.put("avatar", avatar());
        return map;
    }

    /** The user's own client is told their account changed (availability, on call). */
    private boolean accountChanged(User user) {
        notify(user, "user_changed", accountOf(user));
        return true;
    }

    /** The user's own client is told how a contact of theirs now looks to them (e.g. a favourite). */
    private boolean contactChanged(User me, User contact) {
        notify(me, "contact_changed", Integer.valueOf(me.id), briefContact(me, contact));
        return true;
    }

    /** accept or reject by the one asked, cancel by the one who asked; the request goes either way. */
    private boolean updateContactRequest(User me, Object requestId, String action) throws BallyhooException {
        ContactRequest request = contactRequests.get(Integer.valueOf(requestId.toString()));
        if (request == null) {
            throw new BallyhooException(NOT_FOUND, "no such contact request");
        }
        boolean mine = "cancel".equals(action) ? request.from == me
                : request.target.equals(me.username.toLowerCase()) || request.target.equals(me.email.toLowerCase());
        if (!mine) {
            throw new BallyhooException(NOT_FOUND, "no such contact request");
        }
        contactRequests.remove(request.id);
        // both parties are told the request is gone; on an accept each is the other's contact
        User target = targetOf(request);
        for (User party : target == null ? List.of(request.from) : List.of(request.from, target)) {
            notify(party, "contact_request_removed", Integer.valueOf(party.id), request.id);
        }
        if ("accept".equals(action)) {
            contactChanged(me, request.from);
            contactChanged(request.from, me);
        }
        return true;
    }

    private Map<String, Object> createSession(User me, Object[] contactIds) throws BallyhooException {
        List<User> others = new ArrayList<>();
        for (Object contactId : contactIds) {
            others.add(userById(contactId));
        }
        return createSession(me, others, null);
    }

    /** A call session of me and the others (from the workbox, when one is given). */
    private Map<String, Object> createSession(User me, List<User> others, Workbox workbox) {
        CallSession session = new CallSession();
        session.workbox = workbox;
        Participant mine = new Participant(session, me);
        session.participants.add(mine);
        for (User other : others) {
            session.participants.add(new Participant(session, other));
        }
        callSessions.put(session.id, session);
        for (Participant p : session.participants) {
            sessionTokens.put(p.token, p);
        }
        // each participant's client learns of the session (with its own token) as session_created
        for (Participant p : session.participants) {
            notify(p.user, "session_created", Integer.valueOf(p.user.id), sessionMap(p));
        }
        return sessionMap(mine);
    }

    /** The session as one participant sees it: with that participant's own token. */
    private Map<String, Object> sessionMap(Participant p) {
        List<Object> users = new ArrayList<>();
        for (Participant other : p.session.participants) {
            Map<String, Object> user = new HashMap<>();
            user.put("id", Integer.valueOf(other.user.id));
            user.put("name", other.user.name);
            user.put("username", other.user.username);
            user.put("avatar", avatar());
            users.add(user);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("id", p.session.id);
        map.put("token", p.token);
        map.put("users", users.toArray());
        map.put("pin", null);
        map.put("updated_at", p.session.updatedAt);
        map.put("video_active", p.session.videoActive);
        return map;
    }

    /** The participant's way into the session's GSS server: its address and their own token. */
    private Map<String, Object> sessionAuth(Participant p) throws BallyhooException {
        Map<String, Object> gss = new HashMap<>();
        gss.put("token", p.gssToken);
        gss.put("server", p.session.gss().getAddress());
        Map<String, Object> auth = new HashMap<>();
        auth.put("gss_info", gss);
        return auth;
    }

    /**
     * One request to each other participant, sent to their connection as session_video_requested
     * (their workspace, named by their user id, session id, their session token, request id, the caller as a contact).
     */
    private Map<String, Object> sendVideoRequest(Participant caller) throws BallyhooException {
        List<Object> requestIds = new ArrayList<>();
        for (Participant callee : caller.session.participants) {
            if (callee == caller) {
                continue;
            }
            VideoRequest request = new VideoRequest(caller, callee);
            videoRequests.put(request.id, request);
            calls.add(request);
            requestIds.add(request.id);
            notify(callee.user, "session_video_requested", Integer.valueOf(callee.user.id), caller.session.id, callee.token, request.id,
                    briefContact(callee.user, caller.user));
        }
        Map<String, Object> info = new HashMap<>();
        info.put("session_auth", sessionAuth(caller));
        info.put("request_ids", requestIds.toArray());
        return info;
    }

    /**
     * An expert queue's call: a session of me and the first other member of that enterprise who is
     * connected and available, rung as session_video_requested; {request id, session auth with the
     * session as session_info}, as the rollover call reads it.
     */
    private Map<String, Object> getHelp(User me, int enterpriseId) throws BallyhooException {
        for (User expert : users.values()) {
            if (expert != me && expert.available && expert.connection != null
                    && expert.enterprises.stream().anyMatch(e -> enterpriseIds.get(e) == enterpriseId)) {
                Participant caller = sessionTokens.get((String) createSession(me, List.of(expert), null).get("token"));
                Map<String, Object> sent = sendVideoRequest(caller);
                Map<String, Object> auth = sessionAuth(caller);
                auth.put("session_info", sessionMap(caller));
                Map<String, Object> help = new HashMap<>();
                help.put("request_id", ((Object[]) sent.get("request_ids"))[0]);
                help.put("session_auth", auth);
                return help;
            }
        }
        throw new BallyhooException(NOT_FOUND, "no expert available");
    }

    /**
     * The call going on in the member's workbox (a session of it whose GSS session has someone in
     * it), which the member joins: their session auth with the session; NOT_FOUND when none.
     */
    private Map<String, Object> activeCall(WorkboxMember m) throws BallyhooException {
        for (CallSession session : callSessions.values()) {
            if (session.workbox != m.workbox || session.gss == null || !session.gss.isActive()) {
                continue;
            }
            Participant mine = null;
            synchronized (session) {
                for (Participant p : session.participants) {
                    if (p.user == m.user) {
                        mine = p;
                    }
                }
                if (mine == null) {
                    mine = new Participant(session, m.user);
                    session.add(mine);
                    sessionTokens.put(mine.token, mine);
                }
            }
            Map<String, Object> auth = sessionAuth(mine);
            auth.put("session_info", sessionMap(mine));
            return auth;
        }
        throw new BallyhooException(NOT_FOUND, "no active call");
    }

    /** The call tags of my enterprise (setEnterpriseCallTags), for the post-call screen to offer. */
    private Object[] enterpriseCallTags(User me) {
        return callTags.getOrDefault(me.enterprise, List.of()).toArray();
    }

    /** Each enterprise's call tags, as its admin set them. */
    private final Map<String, List<String>> callTags = new ConcurrentHashMap<>();

    /** The call tags an enterprise's members may give their calls, as the enterprise's admin sets them on the web. */
    public void setEnterpriseCallTags(String enterprise, String... tags) {
        callTags.put(enterprise, List.of(tags));
    }

    /**
     * The on-call groups (expert queues) I can roll a call over to: my enterprise's, whose experts
     * are its members (session_get_help rings one), one page of those whose name holds the filter;
     * with favoritesOnly, those I starred.
     */
    private Map<String, Object> onCallGroups(User me, String filter, int pageNumber, int limit, boolean favoritesOnly) {
        List<Object> found = new ArrayList<>();
        if (me.enterprise != null && me.enterprise.toLowerCase().contains(filter == null ? "" : filter.toLowerCase())
                && (!favoritesOnly || me.groupFavorites.contains(enterpriseIds.get(me.enterprise)))) {
            found.add(onCallGroup(me));
        }
        int pageSize = limit > 0 ? limit : Math.max(found.size(), 1);
        int offset = Math.max(pageNumber - 1, 0) * pageSize;
        Map<String, Object> result = new HashMap<>();
        result.put("entries", found.subList(Math.min(offset, found.size()), Math.min(offset + pageSize, found.size())).toArray());
        result.put("page", offset / pageSize + 1);
        result.put("page_size", pageSize);
        result.put("total_pages", (found.size() + pageSize - 1) / pageSize);
        result.put("total_entries", found.size());
        return result;
    }

    /** My enterprise's on-call group, with my star on it. */
    private Map<String, Object> onCallGroup(User me) {
        Map<String, Object> group = new HashMap<>();
        group.put("id", enterpriseIds.get(me.enterprise));
        group.put("enterprise_id", enterpriseIds.get(me.enterprise));
        group.put("name", me.enterprise);
        group.put("avatar", avatar());
        group.put("favorite", me.groupFavorites.contains(enterpriseIds.get(me.enterprise)));
        group.put("description", null);
        return group;
    }

    /** Stars or unstars my enterprise's on-call group (another id NOT_FOUND), told back to me as group_changed. */
    private boolean groupFavorite(User me, Object groupId, boolean favorite) throws BallyhooException {
        Integer id = me.enterprise == null ? null : enterpriseIds.get(me.enterprise);
        if (id == null || !id.toString().equals(String.valueOf(groupId))) {
            throw new BallyhooException(NOT_FOUND, "unknown group");
        }
        if (favorite) {
            me.groupFavorites.add(id);
        } else {
            me.groupFavorites.remove(id);
        }
        notify(me, "group_changed", Integer.valueOf(me.id), onCallGroup(me), favorite ? "favorite" : "unfavorite");
        return true;
    }

    /** Brings a contact into a session the inviter is in: they join it and are called (session_video_requested). */
    private boolean inviteIntoSession(User me, Participant inviter, User contact) throws BallyhooException {
        if (inviter.user != me) {
            throw new BallyhooException(INVALID_TOKEN, "invalid token");
        }
        Participant callee = new Participant(inviter.session, contact);
        inviter.session.add(callee);
        sessionTokens.put(callee.token, callee);
        VideoRequest request = new VideoRequest(inviter, callee);
        videoRequests.put(request.id, request);
        calls.add(request);
        notify(contact, "session_video_requested", Integer.valueOf(contact.id), inviter.session.id, callee.token, request.id,
                briefContact(contact, me));
        return true;
    }

    /** The user's calls, newest first, each with the other side as the contact. */
    private Object[] recentCalls(User me) {
        List<Object> list = new ArrayList<>();
        for (int i = calls.size() - 1; i >= 0; i--) {
            VideoRequest call = calls.get(i);
            boolean outgoing = call.caller.user == me;
            if (!outgoing && call.callee.user != me) {
                continue;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("is_group", false);
            map.put("contact", briefContact(me, outgoing ? call.callee.user : call.caller.user));
            map.put("outgoing", outgoing);
            map.put("start_time", call.startTime);
            map.put("duration", 0);
            map.put("reason", call.reason);
            map.put("status", call.answered);
            map.put("tags", call.tags.toArray());
            map.put("call_id", call.callId);
            list.add(map);
        }
        return list.toArray();
    }

    /** A call the user took part in. */
    private VideoRequest callFor(User me, String callId) throws BallyhooException {
        for (VideoRequest call : calls) {
            if (call.callId.equals(callId) && (call.caller.user == me || call.callee.user == me)) {
                return call;
            }
        }
        throw new BallyhooException(NOT_FOUND, "no such call");
    }

    private VideoRequest requestFor(Participant callee, String requestId) throws BallyhooException {
        VideoRequest request = requestId == null ? null : videoRequests.get(requestId);
        if (request == null || request.callee != callee) {
            throw new BallyhooException(NOT_FOUND, "no such video request");
        }
        return request;
    }

    private Map<String, Object> acceptVideoRequest(Participant callee, String requestId) throws BallyhooException {
        VideoRequest request = requestFor(callee, requestId);
        videoRequests.remove(request.id);
        request.answered = true;
        request.reason = "answered";
        callee.session.videoActive = true;
        callee.session.updatedAt = new Date();
        // (user id, session id, request id, name): the client's delegate and state machine take the
        // second as the session the accepted call is in
        notify(request.caller.user, "session_video_request_accepted", Integer.valueOf(request.caller.user.id),
                callee.session.id, request.id, callee.user.name);
        return sessionAuth(callee);
    }

    private boolean declineVideoRequest(Participant callee, String requestId, int reason, String details) throws BallyhooException {
        VideoRequest request = requestFor(callee, requestId);
        videoRequests.remove(request.id);
        request.reason = "declined";
        // (user id, session id, decliner id, request id, reason, details), as GaldrSessionManager reads them
        notify(request.caller.user, "session_video_request_declined", Integer.valueOf(request.caller.user.id),
                callee.session.id, callee.user.id, request.id, reason, details == null ? "" : details);
        return true;
    }

    /** By the caller: the callee hears of it as session_video_request_canceled. */
    private boolean cancelVideoRequest(Participant caller, String requestId) throws BallyhooException {
        VideoRequest request = requestId == null ? null : videoRequests.get(requestId);
        if (request == null || request.caller != caller) {
            throw new BallyhooException(NOT_FOUND, "no such video request");
        }
        videoRequests.remove(request.id);
        request.reason = "canceled";
        notify(request.callee.user, "session_video_request_canceled", Integer.valueOf(request.callee.user.id),
                caller.session.id, request.callee.token, request.id);
        return true;
    }

    private Map<String, Object> createWorkbox(User me, Object[] contactIds, String title) throws BallyhooException {
        Workbox workbox = new Workbox(me, title);
        WorkboxMember mine = workbox.join(me, true);
        for (Object contactId : contactIds) {
            workbox.join(userById(contactId), false);
        }
        workboxes.put(workbox.id, workbox);
        return workboxChanged(mine, "created");
    }

    /** The caller's member record of a workbox they are (still) in. */
    private WorkboxMember memberOf(Workbox workbox, User user) throws BallyhooException {
        if (workbox != null) {
            for (WorkboxMember m : workbox.members) {
                if (m.user == user && !m.removed) {
                    return m;
                }
            }
        }
        throw new BallyhooException(NOT_FOUND, "no such workbox");
    }

    /** A workbox token is its member's key: the member's user is the one acting. */
    private WorkboxMember workboxMember(Object connection, String workboxToken) throws BallyhooException {
        WorkboxMember m = workboxToken == null ? null : workboxTokens.get(workboxToken);
        if (m == null || m.removed) {
            throw new BallyhooException(INVALID_TOKEN, "invalid token");
        }
        if (connection != null) {
            m.user.connection = connection;
        }
        return m;
    }

    /** After a change: the workbox is active now, the other members hear workbox_updated. */
    private Map<String, Object> workboxChanged(WorkboxMember by, String action) {
        Workbox workbox = by.workbox;
        workbox.lastActiveAt = new Date();
        for (WorkboxMember m : workbox.members) {
            if (m != by) {
                notify(m.user, "workbox_updated", Integer.valueOf(m.user.id), workbox.id, action);
            }
        }
        return workboxMap(by);
    }

    /** The workbox as one member sees it: with their own token. */
    private Map<String, Object> workboxMap(WorkboxMember me) {
        Workbox workbox = me.workbox;
        List<Object> participants = new ArrayList<>();
        for (WorkboxMember m : workbox.members) {
            Map<String, Object> p = new HashMap<>();
            p.put("id", Integer.valueOf(m.user.id));
            p.put("name", m.user.name);
            p.put("owner", m.owner);
            p.put("removed", m.removed);
            p.put("has_participated", m.owner);
            p.put("last_read_message", m.lastReadMessage);
            p.put("avatar", avatar());
            participants.add(p);
        }
        List<Object> guests = new ArrayList<>();
        for (Guest g : workbox.guests.values()) {
            Map<String, Object> guest = new HashMap<>();
            guest.put("id", g.id);
            guest.put("uuid", g.uuid);
            guest.put("name", g.name);
            guest.put("has_joined", g.joined);
            guest.put("unread_count", 0);
            guest.put("last_read_message_id", 0);
            guests.add(guest);
        }
        List<Object> fields = new ArrayList<>();
        for (Map.Entry<Integer, Object> f : workbox.fields.entrySet()) {
            Map<String, Object> field = new HashMap<>();
            field.put("id", f.getKey());
            Object value = f.getValue();
            if (value instanceof Object[]) {
                // a list field's value is its chosen options' ids
                List<Object> options = new ArrayList<>();
                for (Object optionId : (Object[]) value) {
                    options.add(fieldOption((Integer) optionId));
                }
                value = options.toArray();
            }
            field.put("type", value instanceof Boolean ? "BOOLEAN" : value instanceof Object[] ? "LIST" : "TEXT");
            field.put("value", value);
            fields.add(field);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("version", "v2");
        map.put("id", workbox.id);
        map.put("token", me.token);
        map.put("title", workbox.title);
        map.put("last_active_at", workbox.lastActiveAt);
        map.put("reported_at", workbox.reportedAt);
        map.put("created_by", briefContact(me.user, workbox.createdBy));
        map.put("unread_messages_count", unreadCount(me));
        map.put("status", workbox.status);
        map.put("participants", participants.toArray());
        map.put("closed_at", workbox.closedAt);
        map.put("fields", fields.toArray());
        map.put("ticketFieldsFull", workboxFieldDefinitions());
        List<Object> procedures = new ArrayList<>();
        for (HashMap<String, Object> procedure : workbox.procedures) {
            procedures.add(new HashMap<>(procedure));
        }
        map.put("procedures", procedures.toArray());
        map.put("guests", guests.toArray());
        return map;
    }

    /** The list field's options: id -> name. */
    private static final String[] PRIORITIES = {null, "Low", "Medium", "High"};

    private static Map<String, Object> fieldOption(int id) {
        Map<String, Object> option = new HashMap<>();
        option.put("id", id);
        option.put("name", PRIORITIES[id]);
        option.put("translationKey", "");
        return option;
    }

    /**
     * The custom fields a workbox has, as the enterprise's admin would set them up on the web: a
     * text field (1), a yes-or-no field (2) and a list of options (3).
     */
    private static Object[] workboxFieldDefinitions() {
        List<Object> definitions = new ArrayList<>();
        String[][] fields = {{"1", "Serial number", "TEXT"}, {"2", "Safety checked", "BOOLEAN"}, {"3", "Priority", "LIST"}};
        for (String[] f : fields) {
            Map<String, Object> field = new HashMap<>();
            field.put("id", Integer.valueOf(f[0]));
            field.put("name", f[1]);
            field.put("type", f[2]);
            field.put("hint", null);
            field.put("displayInUI", true);
            field.put("hidden", false);
            field.put("translationKey", "");
            field.put("orderIndex", definitions.size());
            field.put("mandatory", null);
            field.put("orgId", 1);
            field.put("parentType", "workbox");
            if ("TEXT".equals(f[2])) {
                field.put("defaultValue", "");
            } else if ("BOOLEAN".equals(f[2])) {
                field.put("defaultValue", false);
            } else {
                List<Object> options = new ArrayList<>();
                for (int id = 1; id < PRIORITIES.length; id++) {
                    options.add(fieldOption(id));
                }
                field.put("defaultValue", new Object[0]);
                field.put("options", options.toArray());
                field.put("totalOptions", options.size());
                field.put("sorted", false);
                field.put("dynamic", false);
                field.put("multiSelect", false);
            }
            definitions.add(field);
        }
        return definitions.toArray();
    }

    /** A member's message, kept and told to the other members as workbox_message_updated "new". */
    private Map<String, Object> sendWorkboxMessage(WorkboxMember from, String metadata, String type, Date sentAt,
                                                   int version, String uuid) {
        Map<String, Object> message = new HashMap<>();
        message.put("id", nextId.getAndIncrement());
        message.put("workbox_id", from.workbox.id);
        message.put("user", briefContact(from.user, from.user));
        message.put("user_name", from.user.name);
        message.put("metadata", metadata);
        message.put("type", type);
        message.put("sent_at", sentAt != null ? sentAt : new Date());
        message.put("edited_at", new Date());
        message.put("deleted", false);
        message.put("edited", false);
        message.put("version", version);
        message.put("uuid", uuid);
        from.workbox.messages.add(message);
        from.workbox.lastActiveAt = new Date();
        from.workbox.receivedBy.put(message.get("id"), ConcurrentHashMap.newKeySet());
        tellMembers(from, message, "new");
        return message;
    }

    /** The user's workboxes, most recently active first, limit at a time after the cursor (an id). */
    private Map<String, Object> paginateWorkboxes(User me, int limit, Object after) {
        List<Workbox> mine = new ArrayList<>();
        for (Workbox workbox : workboxes.values()) {
            for (WorkboxMember m : workbox.members) {
                if (m.user == me && !m.removed) {
                    mine.add(workbox);
                }
            }
        }
        mine.sort((a, b) -> b.lastActiveAt.compareTo(a.lastActiveAt) != 0 ? b.lastActiveAt.compareTo(a.lastActiveAt) : b.id - a.id);
        int start = 0;
        if (after != null) {
            for (int i = 0; i < mine.size(); i++) {
                if (String.valueOf(mine.get(i).id).equals(after.toString())) {
                    start = i + 1;
                }
            }
        }
        int end = limit > 0 ? Math.min(start + limit, mine.size()) : mine.size();
        List<Object> entries = new ArrayList<>();
        for (Workbox workbox : mine.subList(start, end)) {
            for (WorkboxMember m : workbox.members) {
                if (m.user == me) {
                    entries.add(workboxMap(m));
                }
            }
        }
        Map<String, Object> page = new HashMap<>();
        page.put("entries", entries.toArray());
        page.put("after", end < mine.size() ? String.valueOf(mine.get(end - 1).id) : null);
        return page;
    }

    private Map<String, Object> workboxesInfo(User me) {
        int open = 0;
        int closed = 0;
        int unreadOpen = 0;
        int unreadClosed = 0;
        Date lastActive = new Date(0);
        for (Workbox workbox : workboxes.values()) {
            for (WorkboxMember m : workbox.members) {
                if (m.user == me && !m.removed) {
                    if ("CLOSED".equals(workbox.status)) {
                        closed++;
                        unreadClosed += unreadCount(m);
                    } else {
                        open++;
                        unreadOpen += unreadCount(m);
                    }
                    if (workbox.lastActiveAt.after(lastActive)) {
                        lastActive = workbox.lastActiveAt;
                    }
                }
            }
        }
        Map<String, Object> info = new HashMap<>();
        info.put("total", open + closed);
        info.put("open", open);
        info.put("closed", closed);
        info.put("unread_count_total", unreadOpen + unreadClosed);
        info.put("unread_count_open", unreadOpen);
        info.put("unread_count_closed", unreadClosed);
        info.put("last_active_at", lastActive);
        return info;
    }

    /** The message to the workbox's other members as workbox_message_updated, with each one's unread count; it is received by those it reaches. */
    private void tellMembers(WorkboxMember from, Map<String, Object> message, String action) {
        Object id = message.get("id");
        for (WorkboxMember m : from.workbox.members) {
            if (m != from && !m.removed) {
                notify(m.user, "workbox_message_updated", Integer.valueOf(m.user.id), from.workbox.id, id,
                        action, new HashMap<>(message), unreadCount(m)).thenRun(() -> from.workbox.receivedBy.get(id).add(m.user.id));
            }
        }
    }

    /** Messages a member fetched: received by them now. */
    private static List<Map<String, Object>> fetched(WorkboxMember m, List<Map<String, Object>> messages) {
        for (Map<String, Object> message : messages) {
            m.workbox.receivedBy.get(message.get("id")).add(m.user.id);
        }
        return messages;
    }

    /** One workbox's messages, newest first, limit at a time after the cursor (an id). */
    private static Map<String, Object> paginateMessages(WorkboxMember m, int limit, Object after) {
        List<Map<String, Object>> all = new ArrayList<>(m.workbox.messages);
        java.util.Collections.reverse(all);
        int start = 0;
        if (after != null) {
            for (int i = 0; i < all.size(); i++) {
                if (String.valueOf(all.get(i).get("id")).equals(after.toString())) {
                    start = i + 1;
                }
            }
        }
        int end = limit > 0 ? Math.min(start + limit, all.size()) : all.size();
        Map<String, Object> page = new HashMap<>();
        page.put("entries", fetched(m, all.subList(start, end)).toArray());
        page.put("after", end < all.size() ? String.valueOf(all.get(end - 1).get("id")) : null);
        return page;
    }

    private static Map<String, Object> workboxMessage(Workbox workbox, Object id) throws BallyhooException {
        for (Map<String, Object> message : workbox.messages) {
            if (message.get("id").equals(id)) {
                return message;
            }
        }
        throw new BallyhooException(NOT_FOUND, "no such message");
    }

    /** The other members' messages, not deleted, after the one the member last read. */
    private static int unreadCount(WorkboxMember me) {
        int unread = 0;
        for (Map<String, Object> message : me.workbox.messages) {
            if ((Integer) message.get("id") > me.lastReadMessage && !(Boolean) message.get("deleted")
                    && !Integer.valueOf(me.user.id).equals(((Map<?, ?>) message.get("user")).get("id"))) {
                unread++;
            }
        }
        return unread;
    }

    /** Whether each other member has received and read the message. */
    private Object[] messageReceipts(WorkboxMember me, Object messageId) throws BallyhooException {
        int id = (Integer) workboxMessage(me.workbox, messageId).get("id");
        List<Object> receipts = new ArrayList<>();
        for (WorkboxMember m : me.workbox.members) {
            if (m != me && !m.removed) {
                boolean read = m.lastReadMessage >= id;
                Map<String, Object> receipt = new HashMap<>();
                receipt.put("user_id", Integer.valueOf(m.user.id));
                receipt.put("read", read);
                receipt.put("received", read || me.workbox.receivedBy.get(id).contains(m.user.id));
                receipts.add(receipt);
            }
        }
        return receipts.toArray();
    }

    /** The newest of my messages that some / all of the other members have received, and read (0: none). */
    private static Map<String, Object> receiptStatus(WorkboxMember me) {
        int partialReceived = 0;
        int allReceived = 0;
        int partialRead = 0;
        int allRead = 0;
        for (Map<String, Object> message : me.workbox.messages) {
            int id = (Integer) message.get("id");
            if (!Integer.valueOf(me.user.id).equals(((Map<?, ?>) message.get("user")).get("id"))) {
                continue;
            }
            int others = 0;
            int received = 0;
            int read = 0;
            for (WorkboxMember m : me.workbox.members) {
                if (m != me && !m.removed) {
                    others++;
                    boolean hasRead = m.lastReadMessage >= id;
                    read += hasRead ? 1 : 0;
                    received += hasRead || me.workbox.receivedBy.get(id).contains(m.user.id) ? 1 : 0;
                }
            }
            partialReceived = received > 0 ? id : partialReceived;
            allReceived = others > 0 && received == others ? id : allReceived;
            partialRead = read > 0 ? id : partialRead;
            allRead = others > 0 && read == others ? id : allRead;
        }
        Map<String, Object> status = new HashMap<>();
        status.put("most_recent_partial_received", partialReceived);
        status.put("most_recent_all_received", allReceived);
        status.put("most_recent_partial_read", partialRead);
        status.put("most_recent_all_read", allRead);
        return status;
    }

    /**
     * The workbox of a call the user was in: the one it was started from, else one made now for it
     * with the call's participants, its caller the owner (autoCreated).
     */
    private Map<String, Object> workboxOfCall(User me, String callId) throws BallyhooException {
        for (CallSession session : callSessions.values()) {
            if (!session.callId.equals(callId)) {
                continue;
            }
            synchronized (session) {
                boolean in = false;
                for (Participant p : session.participants) {
                    in |= p.user == me;
                }
                if (!in) {
                    break;
                }
                if (session.workbox == null) {
                    Workbox workbox = new Workbox(session.participants.get(0).user, null);
                    workbox.join(workbox.createdBy, true);
                    for (Participant p : session.participants.subList(1, session.participants.size())) {
                        workbox.join(p.user, false);
                    }
                    workboxes.put(workbox.id, workbox);
                    session.workbox = workbox;
                    session.workboxAutoCreated = true;
                }
            }
            Map<String, Object> info = new HashMap<>();
            info.put("workbox", workboxMap(memberOf(session.workbox, me)));
            info.put("autoCreated", session.workboxAutoCreated);
            info.put("ownerId", Integer.valueOf(session.workbox.createdBy.id));
            return info;
        }
        throw new BallyhooException(NOT_FOUND, "no such call");
    }

    /** The link a guest invitation carries (what the invitation mail would hold), or null. */
    public String inviteLinkOf(String guestName) {
        for (Workbox workbox : workboxes.values()) {
            for (Guest guest : workbox.guests.values()) {
                if (guest.name.equals(guestName)) {
                    return guest.link;
                }
            }
        }
        return null;
    }

    /** The guest invitation whose link this is (the link's query is the app's own), or null. */
    private Guest invitedBy(String url) {
        String link = url == null ? "" : url.split("\\?", 2)[0];
        for (Workbox workbox : workboxes.values()) {
            for (Guest guest : workbox.guests.values()) {
                if (guest.link.equals(link)) {
                    return guest;
                }
            }
        }
        return null;
    }

    /** The user who opens a guest invitation's link joins its workbox. */
    private Map<String, Object> joinByLink(User me, String url) throws BallyhooException {
        for (Workbox workbox : workboxes.values()) {
            Guest guest = invitedBy(url);
            if (guest != null && workbox.guests.containsValue(guest)) {
                guest.joined = true;
                return workboxChanged(workbox.join(me, false), "participants");
            }
        }
        throw new BallyhooException(NOT_FOUND, "no such workbox link");
    }

    /** A procedure run attached to the workbox; the same task again is the one already there. */
    private Map<String, Object> addProcedure(WorkboxMember m, Object[] params) {
        for (HashMap<String, Object> procedure : m.workbox.procedures) {
            if (procedure.get("task_uuid").equals(params[1])) {
                return workboxMap(m);
            }
        }
        Date now = new Date();
        HashMap<String, Object> procedure = new HashMap<>();
        procedure.put("id", nextId.getAndIncrement());
        procedure.put("task_uuid", params[1]);
        procedure.put("procedureId", params[2]);
        procedure.put("version", params[3]);
        procedure.put("state", params[4]);
        procedure.put("valuesUrl", params[5]);
        procedure.put("started", params[6]);
        procedure.put("state_update_time", params[6]);
        procedure.put("offline", params[7]);
        procedure.put("ownerId", params[8]);
        procedure.put("attached_time", now);
        procedure.put("last_sync_time", now);
        procedure.put("ended", null);
        procedure.put("url", "");
        m.workbox.procedures.add(procedure);
        return workboxChanged(m, "procedures");
    }

    /** A run's new state, taken at the action time; ENDED and CANCELED end it then. */
    private Map<String, Object> updateProcedure(WorkboxMember m, String taskUuid, String state, Date actionTime)
            throws BallyhooException {
        for (HashMap<String, Object> procedure : m.workbox.procedures) {
            if (procedure.get("task_uuid").equals(taskUuid)) {
                procedure.put("state", state);
                procedure.put("state_update_time", actionTime);
                procedure.put("last_sync_time", new Date());
                if ("ENDED".equals(state) || "CANCELED".equals(state)) {
                    procedure.put("ended", actionTime);
                }
                return workboxChanged(m, "procedures");
            }
        }
        throw new BallyhooException(NOT_FOUND, "no such procedure in the workbox");
    }

    private static Map<String, Object> sessionMessage(CallSession session, String id) throws BallyhooException {
        for (Map<String, Object> message : session.messages) {
            if (message.get("id").equals(id)) {
                return message;
            }
        }
        throw new BallyhooException(NOT_FOUND, "no such message");
    }

    /** Up to a page of the session's messages after (forward) or before the given one, oldest first. */
    private static Object[] messagesFrom(CallSession session, String id, boolean forward) throws BallyhooException {
        List<Map<String, Object>> messages = new ArrayList<>(session.messages);
        int at = messages.indexOf(sessionMessage(session, id));
        return forward ? messages.subList(at + 1, Math.min(at + 1 + HISTORY_PAGE, messages.size())).toArray()
                : messages.subList(Math.max(0, at - HISTORY_PAGE), at).toArray();
    }

    /** The messages of the user's sessions whose text holds the query, newest first, one page of them. */
    private Map<String, Object> searchSessionMessages(User me, String query, int offset, int limit) {
        String q = query == null ? "" : query.toLowerCase();
        List<Map<String, Object>> found = new ArrayList<>();
        for (Participant p : sessionsOf(me)) {
            List<Map<String, Object>> messages = new ArrayList<>(p.session.messages);
            for (int i = messages.size() - 1; i >= 0; i--) {
                if (((String) messages.get(i).get("body")).toLowerCase().contains(q)) {
                    found.add(messages.get(i));
                }
            }
        }
        found.sort((a, b) -> Double.compare((Double) b.get("timestamp"), (Double) a.get("timestamp")));
        int pageSize = limit > 0 ? limit : Math.max(found.size(), 1);
        List<Map<String, Object>> page = found.subList(Math.min(offset, found.size()), Math.min(offset + pageSize, found.size()));
        Map<String, Object> result = new HashMap<>();
        result.put("entries", page.toArray());
        result.put("page", offset / pageSize + 1);
        result.put("page_size", pageSize);
        result.put("total_pages", (found.size() + pageSize - 1) / pageSize);
        result.put("total_entries", found.size());
        return result;
    }

    /** A chat message in a session, kept and sent to the other participants as session_message_received. */
    private Map<String, Object> sendSessionMessage(Participant from, String body) {
        Map<String, Object> message = new HashMap<>();
        message.put("id", UUID.randomUUID().toString());
        message.put("reply_to_id", "");
        message.put("session_id", from.session.id);
        message.put("timestamp", System.currentTimeMillis() / 1000.0);
        message.put("owner_id", Integer.valueOf(from.user.id));
        message.put("owner_name", from.user.name);
        message.put("read_flag", false);
        message.put("body", body);
        from.session.messages.add(message);
        from.session.updatedAt = new Date();
        for (Participant p : from.session.participants) {
            if (p != from) {
                notify(p.user, "session_message_received", Integer.valueOf(p.user.id), new HashMap<>(message));
            }
        }
        return message;
    }

    /** The user's part in each session they are in, most recently updated first. */
    private List<Participant> sessionsOf(User me) {
        List<Participant> mine = new ArrayList<>();
        for (Participant p : sessionTokens.values()) {
            if (p.user == me) {
                mine.add(p);
            }
        }
        mine.sort((a, b) -> b.session.updatedAt.compareTo(a.session.updatedAt));
        return mine;
    }

    private Object[] recentSessions(User me) {
        List<Object> list = new ArrayList<>();
        for (Participant p : sessionsOf(me)) {
            list.add(sessionMap(p));
        }
        return list.toArray();
    }

    /** Sessions with messages, newest first: the latest message each, the last one the participant read and the unread count. */
    private Object[] recentChats(User me, int limit) {
        List<Object> list = new ArrayList<>();
        for (Participant p : sessionsOf(me)) {
            if (p.session.messages.isEmpty() || (limit > 0 && list.size() == limit)) {
                continue;
            }
            Map<String, Object> latest = p.session.messages.get(p.session.messages.size() - 1);
            Map<String, Object> chat = new HashMap<>();
            chat.put("session", sessionMap(p));
            chat.put("latest_message", latest);
            Map<String, Object> read = new HashMap<>();
            if (p.lastRead != null) {
                // read, for this participant
                read.putAll(p.lastRead);
                read.put("read_flag", true);
            }
            chat.put("most_recent_read_message", read);
            chat.put("unread_count", unreadCount(p));
            list.add(chat);
        }
        return list.toArray();
    }

    /** Marks the message and those before it (forward: from it on) read or unread for the participant. */
    private static boolean setReadFlag(Participant p, String messageId, boolean forward, boolean read) throws BallyhooException {
        List<Map<String, Object>> messages = new ArrayList<>(p.session.messages);
        int at = messages.indexOf(sessionMessage(p.session, messageId));
        int lastRead = p.lastRead == null ? -1 : messages.indexOf(p.lastRead);
        if (read) {
            lastRead = Math.max(lastRead, forward ? messages.size() - 1 : at);
        } else {
            lastRead = Math.min(lastRead, forward ? at - 1 : -1);
        }
        p.lastRead = lastRead < 0 ? null : messages.get(lastRead);
        return true;
    }

    /** The others' messages in the session after the last one the participant read. */
    private static int unreadCount(Participant p) {
        List<Map<String, Object>> messages = new ArrayList<>(p.session.messages);
        int count = 0;
        for (int i = messages.indexOf(p.lastRead) + 1; i < messages.size(); i++) {
            if (!Integer.valueOf(p.user.id).equals(messages.get(i).get("owner_id"))) {
                count++;
            }
        }
        return count;
    }

    /** Calls the user's client, if it is connected; an event to no one is dropped. */
    private CompletableFuture<Object> notify(User user, String method, Object... params) {
        Object connection = user.connection;
        if (connection == null) {
            return new CompletableFuture<>();
        }
        CompletableFuture<Object> answer = server.callOn(connection, method, params);
        answer.exceptionally(e -> {
            System.err.println("galdr stand-in: " + method + " to " + user.username + " failed: " + e);
            return null;
        });
        return answer;
    }

    private User userFor(Object connection, String token) throws BallyhooException {
        User user = userFor(token);
        if (connection != null) {
            user.connection = connection;
        }
        return user;
    }

    private User userFor(String token) throws BallyhooException {
        User user = token == null ? null : sessions.get(token);
        if (user == null) {
            throw new BallyhooException(INVALID_TOKEN, "invalid token");
        }
        return user;
    }

    private User userById(Object id) throws BallyhooException {
        User user = id == null ? null : usersById.get(id.toString());
        if (user == null) {
            throw new BallyhooException(NOT_FOUND, "unknown contact");
        }
        return user;
    }

    private Participant participantFor(String sessionToken) throws BallyhooException {
        Participant p = sessionToken == null ? null : sessionTokens.get(sessionToken);
        if (p == null) {
            throw new BallyhooException(INVALID_TOKEN, "invalid token");
        }
        return p;
    }

    private static Map<String, Object> avatar() {
        Map<String, Object> avatar = new HashMap<>();
        avatar.put("is_default", true);
        avatar.put("url", "");
        avatar.put("timestamp", new Date(0));
        return avatar;
    }

    private Map<String, Object> accountOf(User user) {
        Map<String, Object> avatar = avatar();
        Map<String, Object> oauth2 = new HashMap<>();
        oauth2.put("logout_url", "");
        oauth2.put("provider", null);
        oauth2.put("account_url", "");
        Map<String, Object> account = new HashMap<>();
        // a number, as every user id the server sends: the client reads its own id as an Int
        account.put("id", Integer.valueOf(user.id));
        account.put("name", user.name);
        account.put("username", user.username);
        account.put("email", user.email);
        account.put("title", user.title);
        account.put("phone", user.phone);
        account.put("location", user.location);
        account.put("language", user.language);
        account.put("available", user.available);
        account.put("is_expert", !user.enterprises.isEmpty() && users.containsValue(user));
        account.put("expert_on_call", user.onCall);
        account.put("avatar", avatar);
        account.put("auth_type", "password");
        account.put("oauth2", oauth2);
        account.put("license", "expert");
        account.put("disclaimer_accepted", user.disclaimerAccepted);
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
        for (CallSession session : callSessions.values()) {
            if (session.gss != null) {
                session.gss.close();
            }
        }
        server.close();
    }

    public static void main(String[] args) throws Exception {
        GaldrServer server = new GaldrServer(Paths.get(args.length > 0 ? args[0] : "stubs/galdr-server/users.csv"));
        System.out.println("galdr stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    // The enterprise disclaimer: set by the enterprise's admin, outside the app.

    /** enterprise name -> its disclaimer, while the enterprise has one */
    private final Map<String, EnterpriseDisclaimer> disclaimers = new ConcurrentHashMap<>();

    private static final class EnterpriseDisclaimer {
        final String text;
        final boolean deleteUserUponDecline;
        /** those not of the enterprise who accepted it for one of its members' meeting rooms */
        final Set<User> roomGuests = ConcurrentHashMap.newKeySet();
        /** the members who accepted it */
        final Set<User> members = ConcurrentHashMap.newKeySet();

        EnterpriseDisclaimer(String text, boolean deleteUserUponDecline) {
            this.text = text;
            this.deleteUserUponDecline = deleteUserUponDecline;
        }
    }

    /**
     * What the enterprise's admin does on the web: sets the disclaimer its members accept at
     * sign-in (null turns it off). Every member is asked again; with deleteUserUponDecline, a member
     * who declines it has their account erased.
     */
    public void setEnterpriseDisclaimer(String enterprise, String text, boolean deleteUserUponDecline) {
        if (text == null) {
            disclaimers.remove(enterprise);
        } else {
            disclaimers.put(enterprise, new EnterpriseDisclaimer(text, deleteUserUponDecline));
        }
        for (User user : users.values()) {
            if (enterprise.equals(user.enterprise)) {
                user.disclaimerAccepted = false;
            }
        }
    }

    /**
     * The enterprise's disclaimer as the user sees it: needing acceptance until they accept it.
     * Without one (or an enterprise), there is nothing to accept.
     */
    private Map<String, Object> disclaimerFor(User user, String enterprise) {
        EnterpriseDisclaimer disclaimer = enterprise == null ? null : disclaimers.get(enterprise);
        boolean accepted = disclaimer == null
                || (enterprise.equals(user.enterprise) ? user.disclaimerAccepted : disclaimer.roomGuests.contains(user));
        Map<String, Object> map = new HashMap<>();
        map.put("enterprise_id", enterprise == null ? 0 : enterpriseIds.get(enterprise));
        map.put("enterprise_name", enterprise == null ? "" : enterprise);
        map.put("needs_acceptance", !accepted);
        map.put("disclaimer_text", disclaimer == null ? "" : disclaimer.text);
        map.put("delete_user_upon_decline", disclaimer != null && disclaimer.deleteUserUponDecline);
        return map;
    }

    /** A member's answer: an acceptance is kept; a refusal is, or erases the account where the disclaimer says so. */
    private boolean acceptDisclaimer(User user, boolean accepted) throws BallyhooException {
        EnterpriseDisclaimer disclaimer = user.enterprise == null ? null : disclaimers.get(user.enterprise);
        if (disclaimer == null) {
            throw new BallyhooException(NOT_FOUND, "no disclaimer");
        }
        user.disclaimerAccepted = accepted;
        if (accepted) {
            disclaimer.members.add(user);
        } else {
            disclaimer.members.remove(user);
        }
        if (!accepted && disclaimer.deleteUserUponDecline) {
            users.remove(user.username.toLowerCase());
            usersById.remove(user.id);
            sessions.values().removeIf(u -> u == user);
            refreshTokens.values().removeIf(u -> u == user);
        }
        return true;
    }

    /** The owner of a meeting room: the member whose link it is (with or without its query). */
    private User roomOwner(String url) throws BallyhooException {
        Link link = url == null ? null : linkAt(url.split("\\?")[0]);
        if (link == null) {
            throw new BallyhooException(NOT_FOUND, "no such meeting room");
        }
        return link.creator;
    }

    /** A link of this server's by its address, or by its path (the meeting screen sends a link's path). */
    private Link linkAt(String url) {
        Link link = links.get(url);
        return link == null && url.startsWith("/") ? links.get(LINK_HOST + url) : link;
    }

    /** The enterprise of a meeting room's link, or of an expert queue's (its enterprise_id, as the rollover screen has it). */
    private String roomEnterprise(String url) throws BallyhooException {
        java.util.regex.Matcher queue = Pattern.compile("[?&]enterprise_id=(\\d+)").matcher(url == null ? "" : url);
        if (!queue.find()) {
            return roomOwner(url).enterprise;
        }
        for (Map.Entry<String, Integer> e : enterpriseIds.entrySet()) {
            if (e.getValue() == Integer.parseInt(queue.group(1))) {
                return e.getKey();
            }
        }
        throw new BallyhooException(NOT_FOUND, "no such enterprise");
    }

    /** The answer of one joining a member's meeting room to the owner's enterprise's disclaimer. */
    private boolean acceptRoomDisclaimer(User user, User owner, boolean accepted) throws BallyhooException {
        if (user.enterprise != null && user.enterprise.equals(owner.enterprise)) {
            return acceptDisclaimer(user, accepted);
        }
        EnterpriseDisclaimer disclaimer = owner.enterprise == null ? null : disclaimers.get(owner.enterprise);
        if (disclaimer == null) {
            throw new BallyhooException(NOT_FOUND, "no disclaimer");
        }
        if (accepted) {
            disclaimer.roomGuests.add(user);
        } else {
            disclaimer.roomGuests.remove(user);
        }
        return true;
    }

    /** The data center a link of this server's lives in: the one it is, the app's default ("proda"). */
    private Map<String, Object> linkDataCenter(String url) throws BallyhooException {
        if (url == null || !links.containsKey(url.split("\\?")[0])) {
            throw new BallyhooException(NOT_FOUND, "no such link");
        }
        Map<String, Object> dataCenter = new HashMap<>();
        dataCenter.put("environment", "proda");
        return dataCenter;
    }

    // Calls: a meeting room opened by its link.

    /** link -> the meeting room its link opens (one session a link, its creator the owner; a meet-me or one-time link opens the personal room's) */
    private final Map<Link, CallSession> rooms = new ConcurrentHashMap<>();

    /**
     * The meeting room a link opens, with the user in it: {creator, workflow, session}. The room's
     * owner just opens it (CALL, 0); anyone else rings the owner (SEND_VIDEO_REQUEST, 1). The link
     * is matched without its query (the name a guest is asked for, the signature). A one-time link
     * is used up by the first open of anyone but its maker; later opens are LINK_EXPIRED.
     */
    private Map<String, Object> linkInfo(User me, String url) throws BallyhooException {
        Link link = url == null ? null : linkAt(url.split("\\?")[0]);
        if (link == null) {
            throw new BallyhooException(NOT_FOUND, "no such link");
        }
        if ("otu".equals(link.type) && link.creator != me) {
            synchronized (link) {
                if (link.used) {
                    throw new BallyhooException(LINK_EXPIRED, "link expired");
                }
                link.used = true;
            }
        }
        // a meet-me link opens its creator's personal room, and so does a one-time one
        CallSession room = rooms.computeIfAbsent("mhs".equals(link.type) || "otu".equals(link.type) ? personalRoom(link.creator) : link, l -> {
            CallSession session = new CallSession();
            Participant owner = new Participant(session, l.creator);
            session.participants.add(owner);
            sessionTokens.put(owner.token, owner);
            callSessions.put(session.id, session);
            return session;
        });
        Participant mine = null;
        synchronized (room) {
            for (Participant p : room.participants) {
                if (p.user == me) {
                    mine = p;
                }
            }
            if (mine == null) {
                mine = new Participant(room, me);
                room.add(mine);
                sessionTokens.put(mine.token, mine);
            }
        }
        Map<String, Object> info = new HashMap<>();
        info.put("creator", ((Object[]) sessionMap(room.participants.get(0)).get("users"))[0]);
        info.put("workflow", link.creator == me ? 0 : 1);
        info.put("session", sessionMap(mine));
        return info;
    }

    /** user -> their personal room, a link of theirs at /meet/ and its code, made when first asked for */
    private final Map<User, Link> personalRooms = new ConcurrentHashMap<>();

    /** The user's personal room: a link whose address is its path (the client puts its own link host before it). */
    private Link personalRoom(User user) {
        return personalRooms.computeIfAbsent(user, u -> {
            Link room = new Link(u, "personal");
            links.put("/meet/" + room.code, room);
            return room;
        });
    }

    /** The session of a personal room (with or without its query), with the one asking in it; any other url NOT_FOUND. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> personalRoomSession(User me, String url) throws BallyhooException {
        Link link = url == null ? null : linkAt(url.split("\\?")[0]);
        if (link == null || personalRooms.get(link.creator) != link) {
            throw new BallyhooException(NOT_FOUND, "no such personal room");
        }
        return (Map<String, Object>) linkInfo(me, url.split("\\?")[0]).get("session");
    }

    /** The stars a call was rated with (0 when none), as the post-call screen sets them. */
    public int ratingOf(String callId) {
        for (VideoRequest call : calls) {
            if (call.callId.equals(callId)) {
                return call.rating;
            }
        }
        return 0;
    }

    /** The files added to a call (its attachments' bytes), as the in-call screen adds them. */
    public List<byte[]> attachmentsOf(String callId) {
        List<byte[]> files = new ArrayList<>();
        for (VideoRequest call : calls) {
            if (call.callId.equals(callId)) {
                files.addAll(call.attachments);
            }
        }
        return files;
    }

    /** What the server's support does: asks the user's client for its log (diagnostic_get_logs), which it uploads. */
    public void requestLog(String username, String logName) {
        notify(users.get(username.toLowerCase()), "diagnostic_get_logs", logName);
    }

    /** The logs a user's client uploaded when asked, each its bytes. */
    public List<byte[]> logsOf(String username) {
        return new ArrayList<>(users.get(username.toLowerCase()).logs);
    }

    /** Where the enterprises' files are served (CloudFront), path-style by bucket: an HTTP stand-in's base url, or null. */
    private volatile String filesUrl;
    /** The key of an enterprise's custom-field translations archive in its bucket (the app names the file in the folder given). */
    public static final String TRANSLATIONS_KEY = "translations/translation-web.zip";

    /** Points the enterprises' CloudFront url and translation file at a files server (its base url). */
    public void setEnterpriseFilesUrl(String baseUrl) {
        filesUrl = baseUrl;
    }

    /** The hello refuses clients of this protocol version from now on (BallyhooServer.refuseProtocol). */
    public void refuseProtocol(String version) {
        server.refuseProtocol(version);
    }

    /** The e-mail of the user a session token belongs to, or null. */
    public String emailOfToken(String token) {
        User user = token == null ? null : sessions.get(token);
        return user == null ? null : user.email;
    }
}
