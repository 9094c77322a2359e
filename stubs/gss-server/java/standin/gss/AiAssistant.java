// Stand-in for the session's AI assistant (an AI service; not rebuilt). The GSS stand-in opens its
// chats in every session (purpose hl-chat-ai, and hl-chat-ai-internal for the app's requests) and
// hands it each message a participant sends there; its answer, computed from what was sent, goes into
// the AI chat in the forms the app's AiChatMessageDeserializer reads: a question (text_to_ai) gets a
// doc content card of the question's own words with them as its keywords; a file search
// (search_files) a file grid of the session's files (its uploaded resources, by the name they were
// uploaded under) with a name word among its keywords; a file or picture sent to it (file_to_ai,
// analyze_image) a text telling its name and, for a picture, its size. Anything else is not answered.
package standin.gss;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class AiAssistant {

    static final String AI_CHAT = "hl-chat-ai";
    static final String AI_INTERNAL_CHAT = "hl-chat-ai-internal";
    static final String ID = "ai-assistant";
    static final String NAME = "AI assistant";

    /** the session's resources (id, owner, description) and the bytes uploaded for them */
    private final Map<String, Map<String, Object>> resources;
    private final Map<String, byte[]> data;

    AiAssistant(Map<String, Map<String, Object>> resources, Map<String, byte[]> data) {
        this.resources = resources;
        this.data = data;
    }

    /** The answer to a message sent to the assistant, or null when it has none. */
    String answer(String body) {
        JsonObject message;
        try {
            message = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException notJson) {
            return null;
        }
        JsonObject params = message.getAsJsonObject("parameters");
        switch (message.has("action") && params != null ? message.get("action").getAsString() : "") {
            case "text_to_ai": {
                String question = params.get("message").getAsString();
                String keywords = String.join(" ", words(question));
                JsonObject root = new JsonObject();
                root.add("$root", object("message", "You asked: " + question + "\n\nKeywords: " + keywords));
                JsonObject card = object("card_template", "in_call_doc_content_card", "card_data", root.toString(),
                        "keywords", keywords, "source", "");
                return object("action", "show_adaptive_card", "parameters", card).toString();
            }
            case "search_files":
                return fileGrid(params.get("keywords").getAsString());
            case "file_to_ai": {
                // the file's session resource, as its source url names it: gss://<id>?...
                String id = params.get("source_url").getAsString().replaceFirst("^gss://([\\w-]*).*", "$1");
                return text(describe(id));
            }
            case "analyze_image":
                return text(describe(params.get("resource_id").getAsString()));
            default:
                return null;
        }
    }

    /** The session's files a word of whose name is among the keywords, in a grid of pairs (c0, c1). */
    private String fileGrid(String keywords) {
        Set<String> wanted = words(keywords);
        List<JsonObject> found = new ArrayList<>();
        for (Map<String, Object> resource : resources.values()) {
            String id = (String) resource.get("id");
            String name = String.valueOf(resource.get("description"));
            if (data.containsKey(id) && words(name).stream().anyMatch(wanted::contains)) {
                String type = mimeType(data.get(id));
                String url = "gss://" + id + "?hlContentType=" + encode(type);
                JsonObject file = object("file_name", name, "mime_type", type, "file_url", url,
                        "thumbnail_url", "hl-icon://built-in?file_url=" + encode(url) + "&mime_type=" + encode(type));
                file.addProperty("file_index", found.size());
                found.add(file);
            }
        }
        JsonArray pairs = new JsonArray();
        for (int i = 0; i < found.size(); i += 2) {
            JsonObject pair = object("c0", found.get(i));
            if (i + 1 < found.size()) {
                pair.add("c1", found.get(i + 1));
            }
            pairs.add(pair);
        }
        JsonObject result = object("search_term", keywords, "files", pairs);
        JsonObject root = object("$root", result.toString());
        JsonObject card = object("card_template", "in_call_file_grid_card", "card_data", root.toString());
        return object("action", "show_adaptive_card", "parameters", card).toString();
    }

    /** A file of the session told by its name, and a picture by its size. */
    private String describe(String id) {
        byte[] bytes = data.get(id);
        if (bytes == null) {
            return "There is no file " + id + " in this call.";
        }
        String name = String.valueOf(resources.get(id).get("description"));
        BufferedImage picture;
        try {
            picture = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException notAPicture) {
            picture = null;
        }
        return picture != null ? name + " is a picture of " + picture.getWidth() + " x " + picture.getHeight() + " pixels."
                : name + " is a file of " + bytes.length + " bytes (" + mimeType(bytes) + ").";
    }

    private static String text(String answer) {
        return object("action", "text_from_ai", "parameters", object("message", answer, "content_type", "text/plain")).toString();
    }

    private static String mimeType(byte[] bytes) {
        if (bytes.length >= 4 && "%PDF".equals(new String(bytes, 0, 4, StandardCharsets.ISO_8859_1))) {
            return "application/pdf";
        }
        try {
            String guessed = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(bytes));
            return guessed != null ? guessed : "application/octet-stream";
        } catch (IOException e) {
            return "application/octet-stream";
        }
    }

    /** The text's words, in lower case, each once. */
    private static Set<String> words(String text) {
        Set<String> words = new LinkedHashSet<>(Arrays.asList(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")));
        words.remove("");
        return words;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static JsonObject object(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) {
                object.add((String) keysAndValues[i], (JsonElement) value);
            } else {
                object.addProperty((String) keysAndValues[i], (String) value);
            }
        }
        return object;
    }
}
