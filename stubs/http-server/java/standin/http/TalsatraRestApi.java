/*
 * Stand-in for the Talsatra REST API (under /api/talsatra on the app's REST host), which can't be
 * had here: the knowledge endpoints the knowledge module's managers and jobs call (item deltas of
 * the root, a folder, its containers, a snippet, the favourites and all items; asset search; folder
 * size; one item; adding (the adder its owner), deleting and updating items; a user's like, favourite and view of an
 * item, with each item's like and view counts; a procedure with its steps), the signed-in
 * user and their organization's configuration, and the ticket endpoints of procedures run in tickets (forwarding a procedure to a ticket, a task's state
 * actions). Everything lives in memory and comes from what the client sends or a test puts in;
 * a request is answered only with the authorization token of a signed-in user.
 */
package standin.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TalsatraRestApi implements HttpHandler {

    public static final String PREFIX = "/api/talsatra";

    private static final Pattern FOLDER_ITEMS = Pattern.compile("/knowledge/folders/(\\d+)/items");
    private static final Pattern FOLDER_CONTAINERS_ITEMS = Pattern.compile("/knowledge/folders/(\\d+)/containers/items");
    private static final Pattern FOLDER_SIZE = Pattern.compile("/knowledge/folders/(\\d+)/size");
    private static final Pattern SNIPPET_ITEMS = Pattern.compile("/knowledge/snippets/(\\d+)/items");
    private static final Pattern ITEM = Pattern.compile("/knowledge/items/(\\d+)");
    private static final Pattern ITEM_ACTION = Pattern.compile("/knowledge/items/(\\d+)/actions");
    private static final Pattern ASSET = Pattern.compile("/knowledge/assets/(\\d+)");
    private static final Pattern PROCEDURE = Pattern.compile("/knowledge/procedures/(\\d+)");
    private static final Pattern FORWARD_PROCEDURE = Pattern.compile("/tickets/(\\d+)/procedures");
    private static final Pattern PROCEDURE_ACTION = Pattern.compile("/procedures/([^/]+)/actions");

    /** Types that hold other items and are not folders. */
    private static final Set<String> CONTAINER_TYPES = new HashSet<>(java.util.Arrays.asList("SNIPPET", "PROCEDURE", "PROCEDURE_STEP"));

    private final Function<String, HttpStandInServer.User> users;
    private final Function<Integer, HttpStandInServer.User> usersById;
    private final String baseUrl;
    /** The knowledge items by id, in id order; a deleted item keeps its row with its deletion time. */
    private final TreeMap<Integer, JSONObject> items = new TreeMap<>();
    /** The procedures run in tickets (ticket tasks) by their UUID. */
    private final Map<String, JSONObject> tasks = new HashMap<>();
    /** The users (by e-mail) who took each action (LIKE, FAVORITE, VIEW) on each item, by action and item id. */
    private final Map<String, Map<Integer, Set<String>>> actions = new HashMap<>();
    private int nextItemId = 1;
    private int nextTaskId = 1;

    /**
     * @param users     the signed-in user an authorization token belongs to, or null
     * @param usersById the user of an id (an item's owner), or null
     * @param baseUrl   the server's own address, for the procedure urls it hands out
     */
    TalsatraRestApi(Function<String, HttpStandInServer.User> users, Function<Integer, HttpStandInServer.User> usersById, String baseUrl) {
        this.users = users;
        this.usersById = usersById;
        this.baseUrl = baseUrl;
    }

    /**
     * Adds an item as if a user had added it on the web console (its id is given when the item has
     * none); returns the stored copy.
     */
    public synchronized JSONObject putItem(JSONObject item) {
        try {
            JSONObject stored = new JSONObject(item.toString());
            if (!stored.has("id")) stored.put("id", nextItemId);
            nextItemId = Math.max(nextItemId, stored.getInt("id") + 1);
            long now = now();
            if (!stored.has("created")) stored.put("created", now);
            stored.put("updated", now);
            items.put(stored.getInt("id"), stored);
            touchParent(stored, now);
            return new JSONObject(stored.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The stored task of a UUID, or null. */
    public synchronized JSONObject getTask(String uuid) {
        JSONObject task = tasks.get(uuid);
        try {
            return task == null ? null : new JSONObject(task.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            HttpStandInServer.User user = users.apply(exchange.getRequestHeaders().getFirst("authorization"));
            if (user == null) {
                send(exchange, 401, failure(401, "invalid token"));
                return;
            }
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String method = exchange.getRequestMethod();
            Map<String, List<String>> query = query(exchange);
            synchronized (this) {
                if ("GET".equals(method) && path.equals("/user")) {
                    send(exchange, 200, success(userData(user)));
                } else if ("GET".equals(method) && path.equals("/organization/configuration")) {
                    send(exchange, 200, success(new JSONObject()
                            .put("knowledgeConfiguration", new JSONObject().put("supportOffline", true))
                            .put("customFields", new JSONArray()).put("customFieldsKnowledge", new JSONArray())));
                } else {
                    route(exchange, method, path, query, user);
                }
            }
        } catch (JSONException e) {
            send(exchange, 400, failure(400, "malformed JSON: " + e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, failure(500, String.valueOf(e)));
        }
    }

    private void route(HttpExchange exchange, String method, String path, Map<String, List<String>> query,
                       HttpStandInServer.User user) throws IOException, JSONException {
        Matcher m;
        if ("GET".equals(method)) {
            if (path.equals("/knowledge/items")) {
                sendDeltas(exchange, query, user, item -> isRoot(item));
            } else if ((m = FOLDER_ITEMS.matcher(path)).matches()) {
                int folderId = Integer.parseInt(m.group(1));
                sendDeltas(exchange, query, user, item -> parentOf(item) == folderId);
            } else if ((m = FOLDER_CONTAINERS_ITEMS.matcher(path)).matches()) {
                Set<Integer> containers = containersIn(Integer.parseInt(m.group(1)));
                sendDeltas(exchange, query, user, item -> isUnder(item, containers));
            } else if (path.equals("/knowledge/containers/items")) {
                Set<Integer> containers = new HashSet<>();
                for (String id : all(query, "containerIds")) containers.add(Integer.parseInt(id));
                sendDeltas(exchange, query, user, item -> isUnder(item, containers));
            } else if ((m = SNIPPET_ITEMS.matcher(path)).matches()) {
                int snippetId = Integer.parseInt(m.group(1));
                sendDeltas(exchange, query, user, item -> parentOf(item) == snippetId);
            } else if (path.equals("/knowledge/favorites")) {
                sendDeltas(exchange, query, user, item -> takers("FAVORITE", item.optInt("id")).contains(user.email));
            } else if (path.equals("/knowledge/all")) {
                sendDeltas(exchange, query, user, item -> true);
            } else if (path.equals("/knowledge/assets")) {
                String search = first(query, "search");
                sendDeltas(exchange, query, user, item -> "ASSET".equals(item.optString("type"))
                        && (search == null || item.optString("name").toLowerCase().contains(search.toLowerCase())));
            } else if ((m = FOLDER_SIZE.matcher(path)).matches()) {
                long size = 0;
                Set<Integer> folder = new HashSet<>();
                folder.add(Integer.parseInt(m.group(1)));
                for (JSONObject item : items.values()) {
                    if (!isDeleted(item) && (folder.contains(item.optInt("id")) || isUnder(item, folder))) size += item.optLong("size");
                }
                send(exchange, 200, success(new JSONObject().put("folderSize", size)));
            } else if ((m = ITEM.matcher(path)).matches()) {
                JSONObject item = items.get(Integer.parseInt(m.group(1)));
                if (item == null || isDeleted(item)) send(exchange, 404, failure(404, "no such item"));
                else send(exchange, 200, success(view(item, user)));
            } else if ((m = PROCEDURE.matcher(path)).matches()) {
                sendProcedure(exchange, Integer.parseInt(m.group(1)), user);
            } else {
                send(exchange, 404, failure(404, "not found"));
            }
        } else if ("POST".equals(method)) {
            if (path.equals("/knowledge/items")) {
                JSONObject item = new JSONObject(body(exchange));
                item.remove("id");
                long now = now();
                item.put("id", nextItemId++).put("created", now).put("updated", now).put("ownerId", user.id);
                items.put(item.getInt("id"), item);
                touchParent(item, now);
                send(exchange, 200, success(view(item, user)));
            } else if ((m = ITEM_ACTION.matcher(path)).matches()) {
                itemAction(exchange, Integer.parseInt(m.group(1)), new JSONObject(body(exchange)), user);
            } else if ((m = FORWARD_PROCEDURE.matcher(path)).matches()) {
                forwardProcedure(exchange, Integer.parseInt(m.group(1)), new JSONObject(body(exchange)));
            } else if ((m = PROCEDURE_ACTION.matcher(path)).matches()) {
                procedureAction(exchange, URLDecoder.decode(m.group(1), "UTF-8"), new JSONObject(body(exchange)));
            } else {
                send(exchange, 404, failure(404, "not found"));
            }
        } else if ("DELETE".equals(method) && path.equals("/knowledge/items")) {
            JSONArray ids = new JSONArray(body(exchange));
            long now = now();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject item = items.get(ids.getInt(i));
                if (item != null && !isDeleted(item)) {
                    item.put("deleted", now).put("updated", now);
                    touchParent(item, now);
                }
            }
            send(exchange, 200, success(null));
        } else if ("PUT".equals(method) && (m = ASSET.matcher(path)).matches()) {
            JSONObject asset = items.get(Integer.parseInt(m.group(1)));
            if (asset == null || isDeleted(asset) || !"ASSET".equals(asset.optString("type"))) {
                send(exchange, 404, failure(404, "no such asset"));
                return;
            }
            JSONObject changes = new JSONObject(body(exchange));
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                asset.put(key, changes.get(key));
            }
            asset.put("updated", now());
            send(exchange, 200, success(asset));
        } else {
            send(exchange, 405, failure(405, "method not allowed"));
        }
    }

    /** The signed-in user as the app's user data reads them: a staff member of the knowledge and procedures modules. */
    private static JSONObject userData(HttpStandInServer.User user) throws JSONException {
        return new JSONObject().put("userId", user.id).put("userName", user.email).put("displayName", user.email)
                .put("userType", "SUPPORTER").put("appModules", new JSONArray().put("KNOWLEDGE").put("PROCEDURES"))
                .put("extras", new JSONObject());
    }

    // knowledge deltas

    private interface ItemFilter {
        boolean test(JSONObject item);
    }

    /**
     * The items of the filter changed after deltaTime and up to responseDeltaTime (0: no upper
     * bound), one page of them: new ones as added, deleted ones the client may hold as removed,
     * the others as edited. The total is the count of this page's items (the client pages on
     * until a page has none).
     */
    private void sendDeltas(HttpExchange exchange, Map<String, List<String>> query, HttpStandInServer.User user, ItemFilter filter)
            throws IOException, JSONException {
        long deltaTime = parseLong(first(query, "deltaTime"), 0);
        long responseDeltaTime = parseLong(first(query, "responseDeltaTime"), 0);
        List<String> types = all(query, "types");
        int page = (int) parseLong(first(query, "page"), 0);
        int pageSize = (int) parseLong(first(query, "pageSize"), Integer.MAX_VALUE);

        List<JSONObject> changed = new ArrayList<>();
        for (JSONObject item : items.values()) {
            long updated = item.optLong("updated");
            if (updated <= deltaTime || (responseDeltaTime > 0 && updated > responseDeltaTime)) continue;
            if (!types.isEmpty() && !types.contains(item.optString("type"))) continue;
            if (isDeleted(item) && item.optLong("created") > deltaTime) continue;
            if (!filter.test(item)) continue;
            changed.add(item);
        }
        JSONArray added = new JSONArray();
        JSONArray edited = new JSONArray();
        JSONArray removed = new JSONArray();
        Set<String> parents = new HashSet<>();
        long from = (long) page * pageSize;
        int inPage = 0;
        for (int i = (int) Math.min(from, changed.size()); i < changed.size() && i < from + pageSize; i++) {
            JSONObject item = changed.get(i);
            inPage++;
            if (isDeleted(item)) removed.put(view(item, user));
            else if (item.optLong("created") > deltaTime) added.put(view(item, user));
            else edited.put(view(item, user));
            if (item.has("parentId") && !item.isNull("parentId")) parents.add(String.valueOf(item.getInt("parentId")));
        }
        JSONObject wrapper = new JSONObject()
                .put("total", inPage)
                .put("items", new JSONObject().put("added", added).put("edited", edited).put("removed", removed))
                .put("updatedItemsParentsIds", new JSONArray(parents));
        send(exchange, 200, success(wrapper));
    }

    private static final String[][] COUNTED_TYPES = {
            {"FOLDER", "folders"}, {"VIDEO", "videos"}, {"SNIPPET", "snippets"}, {"DOCUMENT", "documents"},
            {"DATAPULSE", "datapulses"}, {"AUDIO", "audios"}, {"IMAGE", "images"}, {"PROCEDURE", "procedures"}};

    /**
     * The item as sent to the user: its folder's name (none at the root), its owner's name (their
     * e-mail, as /user names them), its like and view counts, the user's own like, favourite and
     * view, and for a folder the count of its live items of each type.
     */
    private JSONObject view(JSONObject item, HttpStandInServer.User user) throws JSONException {
        JSONObject view = new JSONObject(item.toString());
        int id = item.optInt("id");
        JSONObject parent = items.get(parentOf(item));
        if (parent != null) view.put("parentName", parent.optString("name"));
        HttpStandInServer.User owner = item.isNull("ownerId") ? null : usersById.apply(item.optInt("ownerId"));
        if (owner != null) view.put("owner", owner.email);
        view.put("likes", takers("LIKE", id).size()).put("views", takers("VIEW", id).size())
                .put("selfLiked", takers("LIKE", id).contains(user.email))
                .put("myFavorite", takers("FAVORITE", id).contains(user.email))
                .put("selfViewed", takers("VIEW", id).contains(user.email));
        if ("FOLDER".equals(item.optString("type"))) {
            JSONObject counts = new JSONObject();
            for (String[] type : COUNTED_TYPES) counts.put(type[1], 0);
            for (JSONObject child : items.values()) {
                if (isDeleted(child) || parentOf(child) != item.optInt("id")) continue;
                for (String[] type : COUNTED_TYPES) {
                    if (type[0].equals(child.optString("type"))) counts.put(type[1], counts.getInt(type[1]) + 1);
                }
            }
            view.put("entitiesCount", counts);
        }
        return view;
    }

    /** The users who took the action on the item. */
    private Set<String> takers(String action, int itemId) {
        return actions.computeIfAbsent(action, a -> new HashMap<>()).computeIfAbsent(itemId, i -> new HashSet<>());
    }

    /**
     * The user's action on an item (LIKE, FAVORITE or VIEW) taken (value true) or taken back; a
     * change is a change to the item, so the others' next sync gets its counts.
     */
    private void itemAction(HttpExchange exchange, int itemId, JSONObject action, HttpStandInServer.User user)
            throws IOException, JSONException {
        JSONObject item = items.get(itemId);
        if (item == null || isDeleted(item)) {
            send(exchange, 404, failure(404, "no such item"));
            return;
        }
        String name = action.optString("action");
        if (!"LIKE".equals(name) && !"FAVORITE".equals(name) && !"VIEW".equals(name)) {
            send(exchange, 400, failure(400, "unknown action " + name));
            return;
        }
        Set<String> takers = takers(name, itemId);
        if (action.optBoolean("value") ? takers.add(user.email) : takers.remove(user.email)) item.put("updated", now());
        send(exchange, 200, success(null));
    }

    /** A change to an item's contents is a change to its parent (its counts) too. */
    private void touchParent(JSONObject item, long time) throws JSONException {
        JSONObject parent = items.get(parentOf(item));
        if (parent != null) parent.put("updated", time);
    }

    private boolean isRoot(JSONObject item) {
        return parentOf(item) <= 0;
    }

    private static int parentOf(JSONObject item) {
        return item.isNull("parentId") ? 0 : item.optInt("parentId", 0);
    }

    private static boolean isDeleted(JSONObject item) {
        return item.has("deleted") && !item.isNull("deleted");
    }

    /** The non-folder items directly in a folder. */
    private Set<Integer> containersIn(int folderId) {
        Set<Integer> containers = new HashSet<>();
        for (JSONObject item : items.values()) {
            if (parentOf(item) == folderId && CONTAINER_TYPES.contains(item.optString("type"))) containers.add(item.optInt("id"));
        }
        return containers;
    }

    /** Whether the item lies (at any depth) under one of the given items. */
    private boolean isUnder(JSONObject item, Set<Integer> ancestors) {
        Set<Integer> seen = new HashSet<>();
        int parent = parentOf(item);
        while (parent > 0 && seen.add(parent)) {
            if (ancestors.contains(parent)) return true;
            JSONObject parentItem = items.get(parent);
            parent = parentItem == null ? 0 : parentOf(parentItem);
        }
        return false;
    }

    /** A procedure with its steps and their items (as a flat list), not in a server response. */
    private void sendProcedure(HttpExchange exchange, int procedureId, HttpStandInServer.User user) throws IOException, JSONException {
        JSONObject procedure = items.get(procedureId);
        if (procedure == null || isDeleted(procedure) || !"PROCEDURE".equals(procedure.optString("type"))) {
            send(exchange, 404, failure(404, "no such procedure"));
            return;
        }
        Set<Integer> root = new HashSet<>();
        root.add(procedureId);
        JSONArray descendants = new JSONArray();
        for (JSONObject item : items.values()) {
            if (!isDeleted(item) && isUnder(item, root)) descendants.put(view(item, user));
        }
        send(exchange, 200, new JSONObject(procedure.toString()).put("items", descendants));
    }

    // procedures run in tickets

    private void forwardProcedure(HttpExchange exchange, int ticketId, JSONObject action) throws IOException, JSONException {
        int procedureId = action.optInt("procedureId");
        JSONObject procedure = items.get(procedureId);
        if (procedure == null || isDeleted(procedure) || !"PROCEDURE".equals(procedure.optString("type"))) {
            send(exchange, 404, failure(404, "no such procedure"));
            return;
        }
        String uuid = action.optString("uuid", null);
        if (uuid == null || tasks.containsKey(uuid)) {
            send(exchange, 409, failure(409, uuid == null ? "task uuid missing" : "task exists"));
            return;
        }
        long actionTime = action.optLong("actionTime", now());
        JSONObject task = new JSONObject()
                .put("id", nextTaskId++)
                .put("uuid", uuid)
                .put("ticketId", ticketId)
                .put("procedureId", procedureId)
                .put("procedureName", procedure.optString("name"))
                .put("procedureVersion", action.optInt("procedureVersion", procedure.optInt("version")))
                .put("versionDescription", procedure.opt("versionDescription"))
                .put("procedureUrl", baseUrl + PREFIX + "/knowledge/procedures/" + procedureId)
                .put("valuesUrl", action.opt("valuesUrl"))
                .put("offline", action.optBoolean("offline"))
                .put("attachedTime", actionTime);
        applyState(task, action.optString("state", "NEW"), actionTime);
        tasks.put(uuid, task);
        send(exchange, 200, success(task));
    }

    private void procedureAction(HttpExchange exchange, String uuid, JSONObject action) throws IOException, JSONException {
        JSONObject task = tasks.get(uuid);
        if (task == null) {
            send(exchange, 404, failure(404, "no such task"));
            return;
        }
        if (task.optBoolean("deleted")) {
            send(exchange, 409, failure(409, "task deleted"));
            return;
        }
        String state = action.optString("state", null);
        if (state == null) {
            send(exchange, 400, failure(400, "state missing"));
            return;
        }
        applyState(task, state, action.optLong("actionTime", now()));
        send(exchange, 200, success(task));
    }

    /** A task's new state and the times it stamps: started once, finished when it ends. */
    private static void applyState(JSONObject task, String state, long time) throws JSONException {
        task.put("state", state).put("stateUpdateTime", time);
        if ("STARTED".equals(state) && task.optLong("startedTime") == 0) task.put("startedTime", time);
        if ("ENDED".equals(state) || "CANCELED".equals(state)) task.put("finishedTime", time);
        if ("DELETED".equals(state)) task.put("deleted", true);
    }

    // helpers

    private static long now() {
        return System.currentTimeMillis();
    }

    private static JSONObject success(Object result) throws JSONException {
        return new JSONObject().put("result", result == null ? JSONObject.NULL : result).put("errorCode", 0);
    }

    private static JSONObject failure(int code, String message) {
        try {
            return new JSONObject().put("result", JSONObject.NULL).put("errorCode", code).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long parseLong(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, List<String>> query(HttpExchange exchange) throws IOException {
        Map<String, List<String>> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static List<String> all(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null ? new ArrayList<>() : values;
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }
}
