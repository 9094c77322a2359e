// Stand-in for the GSS session server (one per call session; the real one is an outside service).
// It speaks the project's own protocol through standin.galdr.BallyhooServer and keeps, in memory,
// the session state GssClient syncs (schemas 10 to 17, the newest its first joiner offers: participants (the account's name Galdr
// admitted them under, the title they join with), role (face to face as a call starts; an update's name and [helper,
// receiver(, photo_mode from 13)] kept as the role map; a change of its photo resource's field told as {field: value}, a photo set
// with who set it, its use_photo_initiator), telestration (quick-knowledge overlays in it),
// doc sharing, call quality; screen sharing from 12, the last shared video from 13, live captions from 17), the session's chats
// (every joiner in the public chat and the AI assistant's two, which AiAssistant answers), resources and revision. It answers the calls the app's GssClient
// makes for joining, the waiting room (reception: the owner is the host, told to everyone who joins;
// reception_list), state, chat, telestration, leaving and ending; managing participants (the host,
// or a co-host, mutes: mic_on off and participant_muted to them; removes: participant_rejected to
// them, then they are let go; the host hands on the host or co-host role: co_host in the state,
// gss_host_changed); resources (an id generated, the bytes uploaded, listed, fetched, deleted);
// document sharing on doc_sharing (the presenter's pages uploaded as resources); screenshots (the
// request goes to the others, the capture back to whoever asked, a cancel to both); the host and
// organizer ids, the organizer's recording settings (opt-in) and the captions language; and, as
// video goes through the device stand-in, enable_audio, screen sharing, set_video_stream_id (the
// participant's stream_id) and back_to_last_shared_video with plain answers; send_command's
// qkoCreate (quick knowledge: the uploaded resource laid over the video as the sender's overlay
// image, its first parameter the sender's participant id on their connection). Every change goes to
// the session's joined participants as the remote* events GssClient handles, one after another.
// Not served (answered "no such method"): request_direct_stream (a relaying connection of its own),
// cast_command, send_command's other commands, check_pending_call.
package standin.gss;

import com.renvevex.libballyhooj.comm.models.MethodCall2;
import com.renvevex.libballyhooj.comm.models.ValueMessage;
import com.renvevex.libballyhooj.exceptions.BallyhooException;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import standin.galdr.BallyhooServer;

public class GssSessionServer implements BallyhooServer.Handler, Closeable {

    /** the schemas served, oldest first: a session holds the newest its first joiner offers */
    public static final int[] SCHEMAS = {10, 11, 12, 13, 14, 15, 16, 17};
    static final int ACCESS_DENIED = 1042;
    static final int NOT_FOUND = 1062;
    static final String STRATEGY = "revision";
    /** where a photo shared into the call is set */
    static final String PHOTO_URI = "role/params/photo_resource/photo_uri";
    static final int REJECTED_BY_HOST_OR_COHOST = 1005;
    static final String[] CAPTION_LANGUAGES = {"en-US", "de-DE", "es-ES", "fr-FR"};

    private static final class Participant {
        final String id;
        final String userId;
        final String token = UUID.randomUUID().toString();
        final Object connection;
        final boolean owner;
        String name = "";
        boolean joined;

        Participant(String id, String userId, Object connection, boolean owner) {
            this.id = id;
            this.userId = userId;
            this.connection = connection;
            this.owner = owner;
        }
    }

    private final String sessionId;
    private final String callId;
    private final BallyhooServer server;
    /** events go out one after another, after the answer to the call that caused them */
    private final ExecutorService events = Executors.newSingleThreadExecutor();
    /** session token (as Galdr handed it out) -> user id allowed to join with it */
    private final Map<String, String> admitted = new HashMap<>();
    /** user id -> the name of the account Galdr admitted */
    private final Map<String, String> names = new HashMap<>();
    private final Map<String, Participant> byToken = new HashMap<>();
    private final Map<String, Object> state = new HashMap<>();
    private final Map<String, Map<String, Object>> chats = new LinkedHashMap<>();
    /** telestration paths in the order they were made, with who made them, for undo */
    private final List<String[]> telestrations = new ArrayList<>();
    /** user id -> participant waiting in reception for the host to let them in */
    private final Map<String, Participant> waiting = new HashMap<>();
    /** session token -> participant who left: a client's calls may come in any order, so the
     * end-call sent just before leaving can arrive after the leave */
    private final Map<String, Participant> left = new HashMap<>();
    /** resources by id: what the list tells of each (id, owner, description), and the bytes uploaded */
    private final Map<String, Map<String, Object>> resources = new LinkedHashMap<>();
    private final Map<String, byte[]> resourceData = new HashMap<>();
    private final AiAssistant assistant = new AiAssistant(resources, resourceData);
    /** screenshot request id -> the participant who asked */
    private final Map<String, Participant> screenshotRequests = new HashMap<>();
    private String ownerUserId;
    private Participant host;
    private boolean recording;
    private int revision;
    private int nextParticipant = 1;
    private boolean ended;
    /** the session's schema, chosen at its first join (0 until then) */
    private int schema;

    public GssSessionServer(String sessionId) throws IOException {
        this(sessionId, UUID.randomUUID().toString());
    }

    /** For a call Galdr already knows by its call id (join answers it as the call's). */
    public GssSessionServer(String sessionId, String callId) throws IOException {
        this.sessionId = sessionId;
        this.callId = callId;
        state.put("participants", new HashMap<String, Object>());
        // the organizer may record the session (its recording settings are opt-in); its chats are served
        state.put("features", new Object[]{"record_session", "enable_messaging"});
        state.put("role", map("name", "face_to_face", "params", map()));
        state.put("telestration", map("uuid", UUID.randomUUID().toString()));
        state.put("doc_sharing", map("uuid", "", "mode", 0, "presenter", "", "current_page", 0,
                "total_pages", 0, "pages", new HashMap<String, Object>(), "showing", new HashMap<String, Object>()));
        state.put("call_quality", map("status", 2, "updated_by", ""));
        chats.put("public", map("id", "public", "purpose", "", "public_chat", true, "user_ids", new Object[0], "messages", new Object[0]));
        // the session's AI assistant (AiAssistant) with its chats, as its server side opens them
        for (String purpose : new String[]{AiAssistant.AI_CHAT, AiAssistant.AI_INTERNAL_CHAT}) {
            chats.put(purpose, map("id", purpose, "purpose", purpose, "public_chat", false, "user_ids", new Object[0], "messages", new Object[0]));
        }
        server = new BallyhooServer(this);
    }

    /** The address Galdr hands out for this session, as GssSessionAuth's server. */
    public String getAddress() {
        return "gss://127.0.0.1:" + server.getPort();
    }

    /** Whether a call is going on: not ended, with someone joined (as info answers). */
    public synchronized boolean isActive() {
        return !ended && !participants().isEmpty();
    }

    /** Lets the user in with the session token Galdr gave them, under their account's name; the first one admitted is the owner. */
    public synchronized void admit(String sessionToken, String userId, String name) {
        admitted.put(sessionToken, userId);
        names.put(userId, name);
        if (ownerUserId == null) {
            ownerUserId = userId;
        }
    }

    @Override
    public Object handle(String method, Object[] params) throws BallyhooException {
        throw new BallyhooException(NOT_FOUND, "no connection");
    }

    /** The calls that carry or fetch bytes; the rest go on by method and parameters. */
    @Override
    public synchronized Object handle(Object connection, MethodCall2 call) throws BallyhooException {
        Object[] params = call.getParams();
        switch (call.getMethod()) {
            case "upload_resource_with_id":
            case "upload_resource": {
                Participant p = participant(params);
                String id = (String) params[1];
                if ("upload_resource".equals(call.getMethod())) {
                    resources.putIfAbsent(id, map("id", id, "owner", p.id, "description", params[2]));
                }
                if (!resources.containsKey(id) || !call.hasPayloads()) {
                    throw new BallyhooException(NOT_FOUND, "no such resource");
                }
                try {
                    resourceData.put(id, call.getPayloads()[0].readAllBytes());
                } catch (IOException e) {
                    throw new BallyhooException(NOT_FOUND, "upload failed: " + e.getMessage());
                }
                return true;
            }
            case "document_upload_page": {
                // the presenter's page, kept as a resource the others fetch, becomes the current one
                Participant p = participant(params);
                document(params[1]);
                if (!call.hasPayloads()) {
                    throw new BallyhooException(NOT_FOUND, "no page");
                }
                String id = UUID.randomUUID().toString();
                try {
                    resourceData.put(id, call.getPayloads()[0].readAllBytes());
                } catch (IOException e) {
                    throw new BallyhooException(NOT_FOUND, "upload failed: " + e.getMessage());
                }
                resources.put(id, map("id", id, "owner", p.id, "description", "page " + params[2]));
                showPage(p, id, (Integer) params[2]);
                return id;
            }
            case "get_resource": {
                participant(params);
                byte[] data = resourceData.get((String) params[1]);
                if (data == null) {
                    throw new BallyhooException(NOT_FOUND, "no such resource");
                }
                return new ValueMessage<>(true, new InputStream[]{new ByteArrayInputStream(data)});
            }
            default:
                return handle(connection, call.getMethod(), params);
        }
    }

    private Participant participant(Object[] params) throws BallyhooException {
        Participant p = byToken.get((String) params[0]);
        if (p == null || ended) {
            throw new BallyhooException(ACCESS_DENIED, "not in this session");
        }
        return p;
    }

    @Override
    public synchronized Object handle(Object connection, String method, Object[] params) throws BallyhooException {
        if ("authenticate".equals(method)) {
            return authenticate(connection, (String) params[0], (String) params[2]);
        }
        if ("send_command".equals(method)) {
            // (the sender's participant id, command, its arguments)
            return command(connection, (String) params[0], (String) params[1], (Object[]) params[2]);
        }
        Participant p = "participant_end_call".equals(method) && left.containsKey((String) params[0])
                ? left.get((String) params[0]) : participant(params);
        switch (method) {
            case "info":
                return map("active", !ended, "participants", joinedParticipantMaps());
            case "join":
                return join(p, (String) params[1], (Object[]) params[2], (String) params[6], (String) params[7]);
            case "get_state":
                return copy(state);
            case "update_state": {
                Object value = updated((String) params[1], (String) params[2], params[3]);
                if ("call_quality".equals(params[1])) {
                    // the quality a participant picks is kept with who picked it, as the state holds it
                    value = map("status", value, "updated_by", p.id);
                }
                apply((String) params[1], (String) params[2], value, p);
                revision++;
                relay(null, "state_changed", sessionId, p.id, "", params[1], params[2], relayed((String) params[1], value, p), STRATEGY, revision);
                Object shared = "role".equals(params[1]) && value instanceof Map ? ((Map<?, ?>) value).get("params") : null;
                if (schema >= 13 && shared instanceof Map && ((Map<?, ?>) shared).containsKey("receiver")) {
                    // the live video now shared is the one to go back to
                    change(p, "last_shared_video", map("helper", ((Map<?, ?>) shared).get("helper"), "receiver", ((Map<?, ?>) shared).get("receiver")));
                }
                return true;
            }
            case "update_batch_state": {
                Object[] commands = (Object[]) params[1];
                Object[] updates = new Object[commands.length];
                for (int i = 0; i < commands.length; i++) {
                    Object[] c = (Object[]) commands[i];
                    Object value = updated((String) c[0], (String) c[1], c[2]);
                    apply((String) c[0], (String) c[1], value, p);
                    updates[i] = new Object[]{c[0], c[1], relayed((String) c[0], value, p), true};
                }
                revision++;
                relay(null, "state_batch_changed", sessionId, p.id, "", updates, STRATEGY, revision);
                return true;
            }
            case "telestration_clear_all":
                state.put("telestration", map("uuid", UUID.randomUUID().toString()));
                telestrations.clear();
                refreshAll();
                return true;
            case "telestration_undo":
                return undo(p);
            case "reception_join":
                return receptionJoin(p, (String) params[1], (String) params[2]);
            case "reception_accept":
            case "reception_reject": {
                Participant guest = p == host ? waiting.remove((String) params[1]) : null;
                if (guest != null && "reception_reject".equals(method)) {
                    byToken.remove(guest.token);
                }
                return guest != null;
            }
            case "get_chats":
                return chatsOf(p).toArray();
            case "create_chat":
                return createChat(p, (Object[]) params[1], (String) params[2]);
            case "send_chat":
                return sendChat(p, (String) params[1], (String) params[2]);
            case "leave":
                leave(p);
                return true;
            case "participant_end_call":
                ended = true;
                relay(p, "session_video_ended", sessionId, p.id, "participant_end_call");
                return true;
            case "participant_mute": {
                Participant target = managed(p, (String) params[1], false);
                updateParticipant(p, target, "mic_on", false);
                send(target, "participant_muted", sessionId, p.id, target.id, p.id);
                return true;
            }
            case "participant_remove": {
                Participant target = managed(p, (String) params[1], false);
                send(target, "participant_rejected", sessionId, p.id, target.id, REJECTED_BY_HOST_OR_COHOST, target.userId, target.name);
                leave(target);
                return true;
            }
            case "participant_set_co_host":
                updateParticipant(p, managed(p, (String) params[1], true), "co_host", Boolean.TRUE.equals(params[2]));
                return true;
            case "participant_set_host":
                // the host manages the participants as a co-host does (ParticipantsDialogViewModel)
                host = managed(p, (String) params[1], true);
                updateParticipant(p, host, "co_host", true);
                relay(null, "gss_host_changed", sessionId, sessionId, host.id);
                return true;
            case "get_session_host_id":
                return host != null ? host.id : "";
            case "get_session_organizer_id":
                return ownerUserId;
            case "reception_list": {
                List<Object> users = new ArrayList<>();
                for (Map.Entry<String, Participant> guest : waiting.entrySet()) {
                    users.add(map("user_id", guest.getKey(), "display_name", guest.getValue().name, "avatar", "",
                            "request_id", guest.getValue().id));
                }
                return users.toArray();
            }
            case "generate_resource_id": {
                String id = UUID.randomUUID().toString();
                resources.put(id, map("id", id, "owner", p.id, "description", params[2]));
                return id;
            }
            case "get_resources": {
                List<Object> uploaded = new ArrayList<>();
                for (Map<String, Object> resource : resources.values()) {
                    if (resourceData.containsKey((String) resource.get("id"))) {
                        uploaded.add(copy(resource));
                    }
                }
                return uploaded.toArray();
            }
            case "delete_resource":
                if (resources.remove((String) params[1]) == null) {
                    throw new BallyhooException(NOT_FOUND, "no such resource");
                }
                resourceData.remove((String) params[1]);
                return params[1];
            case "screenshot_request": {
                // the others are asked, for the picture with its location
                String requestId = UUID.randomUUID().toString();
                screenshotRequests.put(requestId, p);
                relay(p, "screenshot_requested", sessionId, requestId, p.id, p.userId, true);
                return requestId;
            }
            case "screenshot_capture": {
                // the picture, uploaded as a resource, goes back to whoever asked
                Participant asker = screenshotRequests.remove((String) params[1]);
                if (asker == null || !asker.joined) {
                    return false;
                }
                send(asker, "screenshot_captured", sessionId, p.id, p.id, params[1], params[2], params[3]);
                return true;
            }
            case "screenshot_cancel":
                if (screenshotRequests.remove((String) params[1]) == null) {
                    return false;
                }
                relay(p, "screenshot_canceled", sessionId, p.id, p.id, params[1]);
                return true;
            case "get_recording_settings":
                return recordingSettings();
            case "set_recording_settings":
                // the organizer opts the call in or out
                if (!p.userId.equals(ownerUserId)) {
                    throw new BallyhooException(ACCESS_DENIED, "not the organizer");
                }
                recording = Boolean.TRUE.equals(params[1]);
                return recordingSettings();
            case "captions_get_supported_languages":
                return CAPTION_LANGUAGES.clone();
            case "captions_set_language": {
                if (!Arrays.asList(CAPTION_LANGUAGES).contains(params[1])) {
                    return false;
                }
                apply("live_captions_language", "update", params[1], p);
                revision++;
                relay(null, "state_changed", sessionId, p.id, "", "live_captions_language", "update", params[1], STRATEGY, revision);
                return true;
            }
            case "document_enter": {
                // the caller presents a document of that many pages, in navigation mode
                String uuid = UUID.randomUUID().toString();
                change(p, "doc_sharing", map("uuid", uuid, "mode", 1, "presenter", p.id, "current_page", 0,
                        "total_pages", params[1], "pages", new HashMap<String, Object>(), "showing", new HashMap<String, Object>()));
                return uuid;
            }
            case "document_exit":
                // with no document shared there is nothing to exit: the app exits so before each share it starts
                if ("".equals(((Map<?, ?>) state.get("doc_sharing")).get("uuid"))) {
                    return true;
                }
                document(params[1]);
                change(p, "doc_sharing", map("uuid", "", "mode", 0, "presenter", "", "current_page", 0,
                        "total_pages", 0, "pages", new HashMap<String, Object>(), "showing", new HashMap<String, Object>()));
                return true;
            case "document_set_markup_mode":
                document(params[1]);
                change(p, "doc_sharing/mode", 2);
                change(p, "doc_sharing/current_page", params[2]);
                return true;
            case "document_set_navigation_mode":
                document(params[1]);
                change(p, "doc_sharing/mode", 1);
                return true;
            case "document_page_ready":
                document(params[1]);
                change(p, "doc_sharing/showing/" + p.id, params[2]);
                return true;
            case "document_update_page_with_id":
                document(params[1]);
                if (!resourceData.containsKey((String) params[2])) {
                    throw new BallyhooException(NOT_FOUND, "no such resource");
                }
                showPage(p, (String) params[2], (Integer) params[3]);
                return params[2];
            // video and audio go through the device stand-in: these only let the client go on
            case "enable_audio":
                return true;
            case "screen_sharing_start":
            case "screen_sharing_stop":
                return "standin-screen-" + p.id;
            case "set_video_stream_id":
                // the others subscribe to the caller's stream by the id in its state
                updateParticipant(p, p, "stream_id", params[1]);
                return true;
            case "back_to_last_shared_video":
                // a plain answer: the caller's own live video
                return p.id;
            default:
                throw new BallyhooException(NOT_FOUND, "no such method: " + method);
        }
    }

    private Object authenticate(Object connection, String userId, String sessionToken) throws BallyhooException {
        String allowed = admitted.get(sessionToken);
        if (allowed == null || !allowed.equals(userId)) {
            throw new BallyhooException(ACCESS_DENIED, "access denied");
        }
        boolean owner = userId.equals(ownerUserId);
        Participant p = new Participant("p" + nextParticipant++, userId, connection, owner);
        p.name = names.get(userId);
        byToken.put(p.token, p);
        if (owner) {
            host = p;
        }
        return map("id", sessionId, "token", p.token, "permissions", owner ? new Object[]{"owner"} : new Object[0],
                "session_type", 1, "participant_id", p.id);
    }

    private Object join(Participant p, String session, Object[] schemas, String title, String location) throws BallyhooException {
        if (!sessionId.equals(session)) {
            throw new BallyhooException(NOT_FOUND, "no such session");
        }
        for (int i = SCHEMAS.length - 1; schema == 0 && i >= 0; i--) {
            if (Arrays.asList(schemas).contains(SCHEMAS[i])) {
                useSchema(SCHEMAS[i]);
            }
        }
        if (!Arrays.asList(schemas).contains(schema)) {
            throw new BallyhooException(NOT_FOUND, "no common schema");
        }
        if (waiting.containsValue(p)) {
            throw new BallyhooException(ACCESS_DENIED, "waiting for the host");
        }
        p.joined = true;
        participants().put(p.id, map("id", p.id, "user_id", p.userId, "name", p.name, "title", title != null ? title : "",
                "location", location != null ? location : "", "supported_schemas", schemas,
                "ar_channel", new Object[0], "ar_capable", false, "mic_on", true, "co_host", p == host,
                "join_at", System.currentTimeMillis() / 1000.0));
        revision++;
        // every joiner is in the public chat and the AI assistant's
        List<Object> joinedChats = new ArrayList<>();
        for (String id : new String[]{"public", AiAssistant.AI_CHAT, AiAssistant.AI_INTERNAL_CHAT}) {
            Map<String, Object> chat = chats.get(id);
            chat.put("user_ids", append((Object[]) chat.get("user_ids"), p.id));
            joinedChats.add(copy(chat));
        }
        final Map<String, Object> ready = copy(state);
        final int readyRevision = revision;
        events.execute(() -> {
            deliver(p, "session_ready", sessionId, sessionId, p.id, "standin-video-" + sessionId,
                    "standin-video-token-" + p.id, schema, ready, STRATEGY, readyRevision, false, 0)
                    // the chats follow the answer, whatever it was: nothing may escape this thread
                    .handle((answer, error) -> answer).join();
            for (Object chat : joinedChats) {
                deliver(p, "chat_created", sessionId, p.id, chat).handle((answer, error) -> answer).join();
            }
        });
        if (host != null) {
            send(p, "gss_host_changed", sessionId, sessionId, host.id);
        }
        for (Participant other : byToken.values()) {
            if (other != p && other.joined) {
                send(other, "state_refreshed", sessionId, sessionId, copy(state), revision);
            }
        }
        return map("id", sessionId, "call_id", callId, "guests", new Object[0], "extra_permissions", new Object[0]);
    }

    /**
     * The session holds the state of the schema (what the client's GssSessionStateSchema* read):
     * screen sharing from 12 (the feature with it), the last shared video from 13, live captions
     * and the call's language from 17; flashlight and zoom (16) live in the role's params.
     */
    private void useSchema(int version) {
        schema = version;
        state.put("version", version);
        List<Object> features = new ArrayList<>(Arrays.asList((Object[]) state.get("features")));
        if (version >= 12) {
            state.put("screen_sharing", map("status", 0, "presenter", ""));
            features.add("screen_sharing");
        }
        if (version >= 13) {
            state.put("last_shared_video", map());
        }
        if (version >= 17) {
            state.put("live_captions_language", CAPTION_LANGUAGES[0]);
            features.add("live_captions");
        }
        state.put("features", features.toArray());
    }

    /** The guest waits until the host accepts or rejects; the host is asked to. */
    private Object receptionJoin(Participant p, String name, String userId) {
        waiting.put(userId, p);
        if (host != null && host.joined) {
            send(host, "reception_requested", sessionId, sessionId,
                    map("user_id", userId, "display_name", name != null ? name : "", "avatar", "", "request_id", p.id));
        }
        return true;
    }

    private void leave(Participant p) {
        byToken.remove(p.token);
        left.put(p.token, p);
        if (!p.joined) {
            return;
        }
        participants().remove(p.id);
        for (Map<String, Object> chat : chats.values()) {
            List<Object> users = new ArrayList<>(Arrays.asList((Object[]) chat.get("user_ids")));
            users.remove(p.id);
            chat.put("user_ids", users.toArray());
        }
        refreshAll();
    }

    /** The joined participant the host (or, where not hostOnly, a co-host) acts on. */
    @SuppressWarnings("unchecked")
    private Participant managed(Participant p, String participantId, boolean hostOnly) throws BallyhooException {
        Map<String, Object> mine = (Map<String, Object>) participants().get(p.id);
        if (p != host && (hostOnly || mine == null || !Boolean.TRUE.equals(mine.get("co_host")))) {
            throw new BallyhooException(ACCESS_DENIED, "not the host");
        }
        for (Participant other : byToken.values()) {
            if (other.joined && other.id.equals(participantId)) {
                return other;
            }
        }
        throw new BallyhooException(NOT_FOUND, "no such participant");
    }

    private void updateParticipant(Participant by, Participant target, String field, Object value) {
        change(by, "participants/" + target.id + "/" + field, value);
    }

    /** Updates one path of the state, relayed to everyone as the state change it is. */
    @SuppressWarnings("unchecked")
    private void change(Participant by, String path, Object value) {
        apply(path, "update", value, by);
        revision++;
        Object sent = value instanceof Map ? copy((Map<String, Object>) value) : value;
        relay(null, "state_changed", sessionId, by.id, "", path, "update", sent, STRATEGY, revision);
    }

    /** The document being shared, by the id the client names it with. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> document(Object uuid) throws BallyhooException {
        Map<String, Object> doc = (Map<String, Object>) state.get("doc_sharing");
        if (uuid == null || "".equals(uuid) || !uuid.equals(doc.get("uuid"))) {
            throw new BallyhooException(NOT_FOUND, "no such document");
        }
        return doc;
    }

    private void showPage(Participant by, String resourceId, int page) {
        change(by, "doc_sharing/pages/" + page, map("resource_id", resourceId));
        change(by, "doc_sharing/current_page", page);
    }

    /** The organizer is the session's owner; they may opt the recording in or out. */
    private Object recordingSettings() {
        String name = "";
        for (Participant p : byToken.values()) {
            if (p.userId.equals(ownerUserId)) {
                name = p.name;
            }
        }
        return map("enabled", recording, "organizer", map("id", ownerUserId, "name", name, "recording_policy", "opt_in"));
    }

    private Object undo(Participant p) {
        for (int i = telestrations.size() - 1; i >= 0; i--) {
            String[] made = telestrations.get(i);
            if (made[0].equals(p.id)) {
                telestrations.remove(i);
                apply(made[1], "delete", new Object[0], p);
                revision++;
                relay(null, "state_changed", sessionId, p.id, "", made[1], "delete", new Object[0], STRATEGY, revision);
                return true;
            }
        }
        return false;
    }

    private Object createChat(Participant p, Object[] userIds, String name) {
        Object[] users = userIds;
        if (!Arrays.asList(users).contains(p.id)) {
            users = append(users, p.id);
        }
        Map<String, Object> chat = map("id", UUID.randomUUID().toString(), "purpose", name != null ? name : "",
                "public_chat", false, "user_ids", users, "messages", new Object[0]);
        chats.put((String) chat.get("id"), chat);
        for (Participant member : members(chat)) {
            send(member, "chat_created", sessionId, p.id, copy(chat));
        }
        return chat;
    }

    private Object sendChat(Participant p, String chatId, String text) throws BallyhooException {
        Map<String, Object> chat = chats.get(chatId);
        if (chat == null || !Arrays.asList((Object[]) chat.get("user_ids")).contains(p.id)) {
            throw new BallyhooException(NOT_FOUND, "no such chat");
        }
        Map<String, Object> message = post(chat, p.id, p.name, text);
        Object purpose = chat.get("purpose");
        String answer = AiAssistant.AI_CHAT.equals(purpose) || AiAssistant.AI_INTERNAL_CHAT.equals(purpose) ? assistant.answer(text) : null;
        if (answer != null) {
            post(chats.get(AiAssistant.AI_CHAT), AiAssistant.ID, AiAssistant.NAME, answer);
        }
        return message;
    }

    /** The message, from the sender, kept in the chat and relayed to its members. */
    private Map<String, Object> post(Map<String, Object> chat, String senderId, String senderName, String text) {
        Map<String, Object> message = map("from", map("id", senderId, "name", senderName), "body", text,
                "timestamp", System.currentTimeMillis() / 1000.0);
        chat.put("messages", append((Object[]) chat.get("messages"), message));
        for (Participant member : members(chat)) {
            send(member, "chat_message_received", sessionId, senderId, chat.get("id"), message);
        }
        return message;
    }

    /**
     * An update's parameters come as a list: its one item is the new value. A role comes as its
     * name and [helper, receiver] (none for face to face; from schema 13 with what is shared, its
     * photo_mode, third) and is kept as the role map the client reads.
     */
    private static Object updated(String path, String operation, Object value) {
        if ("role".equals(path) && "update".equals(operation) && value instanceof Object[] && ((Object[]) value).length == 2) {
            Object[] role = (Object[]) value;
            Object[] ids = (Object[]) role[1];
            Map<String, Object> params = ids.length < 2 ? map() : map("helper", ids[0], "receiver", ids[1],
                    "photo_resource", map("use_photo", 0, "use_mode", 0));
            if (ids.length > 2) {
                params.put("photo_mode", ids[2]);
            }
            return map("name", role[0], "params", params);
        }
        return "update".equals(operation) && value instanceof Object[] && ((Object[]) value).length == 1
                ? ((Object[]) value)[0] : value;
    }

    /**
     * A change of one of the role's photo resource fields is told as a map of that field to its value, as the clients read it;
     * a photo set (photo_uri) with who set it, its use_photo_initiator.
     */
    private static Object relayed(String path, Object value, Participant origin) {
        return path.equals(PHOTO_URI) ? map("photo_uri", value, "use_photo_initiator", origin.id)
                : path.startsWith("role/params/photo_resource/") ? map(path.substring(path.lastIndexOf('/') + 1), value) : value;
    }

    /**
     * A command of a participant on their connection: qkoCreate (pose id, resource id, pose) lays the
     * uploaded resource over the video as their overlay image, on top of the others, told to everyone.
     */
    @SuppressWarnings("unchecked")
    private Object command(Object connection, String participantId, String name, Object[] args) throws BallyhooException {
        Participant p = null;
        for (Participant candidate : byToken.values()) {
            p = candidate.connection == connection && candidate.id.equals(participantId) && !ended ? candidate : p;
        }
        if (p == null) {
            throw new BallyhooException(ACCESS_DENIED, "not in this session");
        }
        if (!"qkoCreate".equals(name)) {
            throw new BallyhooException(NOT_FOUND, "no such command: " + name);
        }
        byte[] image = resourceData.get((String) args[1]);
        if (image == null) {
            throw new BallyhooException(NOT_FOUND, "no such resource");
        }
        Object overlays = ((Map<String, Object>) state.get("telestration")).get("overlay_images");
        Map<String, Object> overlay = map("owner", p.id, "resource_uri", "hl://resource/" + args[1],
                "mime_type", image.length > 0 && image[0] == (byte) 0x89 ? "image/png" : "image/jpeg",
                "zindex", overlays instanceof Map ? ((Map<?, ?>) overlays).size() : 0, "pose", args[2]);
        String path = "telestration/overlay_images/" + args[0];
        apply(path, "create", overlay, p);
        revision++;
        relay(null, "state_changed", sessionId, p.id, "", path, "create", map((String) args[0], copy(overlay)), STRATEGY, revision);
        return true;
    }

    /** Applies one state command to the state tree: the path's last part gets, loses or grows by the value. */
    @SuppressWarnings("unchecked")
    private void apply(String path, String operation, Object value, Participant origin) {
        String[] parts = path.split("/");
        Map<String, Object> node = state;
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = node.get(parts[i]);
            if (!(child instanceof Map)) {
                child = new HashMap<String, Object>();
                node.put(parts[i], child);
            }
            node = (Map<String, Object>) child;
        }
        String key = parts[parts.length - 1];
        switch (operation) {
            case "delete":
                node.remove(key);
                break;
            case "clear_all":
                node.put(key, new HashMap<String, Object>());
                break;
            case "append": {
                Object old = node.get(key);
                Object[] more = value instanceof Object[] ? (Object[]) value : new Object[]{value};
                if (old instanceof Object[]) {
                    Object[] grown = Arrays.copyOf((Object[]) old, ((Object[]) old).length + more.length);
                    System.arraycopy(more, 0, grown, ((Object[]) old).length, more.length);
                    node.put(key, grown);
                } else {
                    node.put(key, more);
                }
                break;
            }
            default:
                if ("create".equals(operation) && parts.length == 3 && "telestration".equals(parts[0])) {
                    telestrations.add(new String[]{origin.id, path});
                }
                if (path.equals(PHOTO_URI)) {
                    // the photo's initiator is whoever set it
                    node.put("use_photo_initiator", origin.id);
                }
                node.put(key, value);
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> participants() {
        return (Map<String, Object>) state.get("participants");
    }

    private Object[] joinedParticipantMaps() {
        return participants().values().toArray();
    }

    private List<Map<String, Object>> chatsOf(Participant p) {
        List<Map<String, Object>> mine = new ArrayList<>();
        for (Map<String, Object> chat : chats.values()) {
            if (Arrays.asList((Object[]) chat.get("user_ids")).contains(p.id)) {
                mine.add(chat);
            }
        }
        return mine;
    }

    private List<Participant> members(Map<String, Object> chat) {
        List<Object> ids = Arrays.asList((Object[]) chat.get("user_ids"));
        List<Participant> members = new ArrayList<>();
        for (Participant p : byToken.values()) {
            if (p.joined && ids.contains(p.id)) {
                members.add(p);
            }
        }
        return members;
    }

    private void refreshAll() {
        revision++;
        for (Participant p : byToken.values()) {
            if (p.joined) {
                send(p, "state_refreshed", sessionId, sessionId, copy(state), revision);
            }
        }
    }

    /** Sends the event to every joined participant but the one left out (null: to all). */
    private void relay(Participant except, String method, Object... args) {
        for (Participant p : byToken.values()) {
            if (p.joined && p != except) {
                send(p, method, args);
            }
        }
    }

    /** The next event goes out once this one is answered: a client takes its calls on several threads. */
    private void send(Participant p, String method, Object... args) {
        events.execute(() -> deliver(p, method, args).orTimeout(10, TimeUnit.SECONDS).handle((answer, error) -> answer).join());
    }

    private CompletableFuture<Object> deliver(Participant p, String method, Object... args) {
        return server.callOn(p.connection, method, args).whenComplete((answer, error) -> {
            if (error != null) {
                System.err.println("GSS stand-in: " + method + " to " + p.id + " failed: " + error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> source) {
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : source.entrySet()) {
            copy.put(e.getKey(), e.getValue() instanceof Map ? copy((Map<String, Object>) e.getValue()) : e.getValue());
        }
        return copy;
    }

    private static Object[] append(Object[] array, Object value) {
        Object[] grown = Arrays.copyOf(array, array.length + 1);
        grown[array.length] = value;
        return grown;
    }

    private static HashMap<String, Object> map(Object... keysAndValues) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Override
    public void close() {
        server.close();
        events.shutdownNow();
    }
}
