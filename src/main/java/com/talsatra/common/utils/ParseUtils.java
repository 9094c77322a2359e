/*
 * Builds and caches two Gson instances whose type adapter factories turn JSON into the right
 * subclass of custom fields and knowledge items. TypeFieldFactory reads each object into a tree,
 * takes its "type" (or "mType") to pick a subclass, then hands the tree to Gson's next adapter for
 * that class, so the factory itself is skipped and never recurses into itself. The general parser
 * maps knowledge types to both the server model and the stored model classes. The ticket tasks
 * parser maps only stored classes, and it also sends procedure actions by "actionType" to ticket
 * task action classes. Both parsers register the custom field factory.
 */
package com.talsatra.common.utils;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeArSceneNode;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAsset;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAssetArScene;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAudio;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeDocument;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeFolder;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeImage;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedure;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureAction;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeProcedureStep;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeSnippet;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeText;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeVideo;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAssetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAudioEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeFolderEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepActionEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeProcedureStepEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeSnippetEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeTextDb;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeVideoEntityDB;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.BranchingTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.CheckBoxTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.RecordAudioTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.RecordVideoTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.ScanBarcodeTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.SelectOptionTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.SignatureTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TakeImageTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TextInputTaskAction;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.ticket_task_action_types.TicketTaskAction;
import com.talsatra.common.gson.RuntimeTypeAdapterFactory;
import com.talsatra.common.model.AssetField;
import com.talsatra.common.model.BaseField;
import com.talsatra.common.model.CheckField;
import com.talsatra.common.model.ListField;
import com.talsatra.common.model.TextField;
import com.talsatra.common.model.UrgentCheckField;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The Gson parsers of the module. Custom fields and knowledge items are polymorphic: their JSON
 * "type" picks the class, and in a running procedure an action's "actionType" picks its kind.
 */
public class ParseUtils {

    /**
     * Built on first use by getParser and reused by every later call; a Gson instance can be
     * shared across threads.
     */
    private static Gson sParser;
    private static Gson sTicketTasksParser;

    /**
     * Synchronized so two threads asking at the same moment don't each build a parser. Because no
     * action types are passed, a "PROCEDURE_ACTION" read here as a stored item becomes
     * KnowledgeProcedureStepActionEntityDB.
     */
    public static synchronized Gson getParser() {
        if (sParser == null) {
            sParser = new GsonBuilder()
                    .registerTypeAdapterFactory(getCustomFieldsFactory())
                    .registerTypeAdapterFactory(getKnowledgeEntityFactory())
                    .registerTypeAdapterFactory(new KnowledgeEntityDbFactory(false))
                    .create();
        }
        return sParser;
    }

    /**
     * Reads running procedures: their step actions become ticket task actions of their kind.
     */
    public static synchronized Gson getTicketTasksParser() {
        // Unlike getParser there is no server model factory, and the stored model factory gets the
        // action types, so a "PROCEDURE_ACTION" with "actionType" "SIGNATURE" reads as
        // SignatureTaskAction.
        if (sTicketTasksParser == null) {
            sTicketTasksParser = new GsonBuilder()
                    .registerTypeAdapterFactory(getCustomFieldsFactory())
                    .registerTypeAdapterFactory(new KnowledgeEntityDbFactory(true))
                    .create();
        }
        return sTicketTasksParser;
    }

    /**
     * A new factory is built on each call; a field's JSON "type" label, for example "LIST",
     * selects the registered subclass, here ListField.
     */
    public static RuntimeTypeAdapterFactory<BaseField> getCustomFieldsFactory() {
        return RuntimeTypeAdapterFactory.of(BaseField.class, "type")
                .registerSubtype(CheckField.class, "BOOLEAN")
                .registerSubtype(UrgentCheckField.class, "URGENT")
                .registerSubtype(TextField.class, "TEXT")
                .registerSubtype(ListField.class, "LIST")
                .registerSubtype(AssetField.class, "ASSET");
    }

    /**
     * Server model classes by type label. The stored model map below has no "SPATIAL_SCENE" or
     * "SPATIAL_NODE", so with that factory those labels fall back to the declared class.
     */
    public static TypeAdapterFactory getKnowledgeEntityFactory() {
        Map<String, Class<? extends KnowledgeBaseEntity>> types = new HashMap<>();
        types.put("FOLDER", KnowledgeFolder.class);
        types.put("IMAGE", KnowledgeImage.class);
        types.put("DOCUMENT", KnowledgeDocument.class);
        types.put("AUDIO", KnowledgeAudio.class);
        types.put("VIDEO", KnowledgeVideo.class);
        types.put("TEXT", KnowledgeText.class);
        types.put("SNIPPET", KnowledgeSnippet.class);
        types.put("PROCEDURE", KnowledgeProcedure.class);
        types.put("PROCEDURE_STEP", KnowledgeProcedureStep.class);
        types.put("PROCEDURE_ACTION", KnowledgeProcedureAction.class);
        types.put("ASSET", KnowledgeAsset.class);
        types.put("SPATIAL_SCENE", KnowledgeAssetArScene.class);
        types.put("SPATIAL_NODE", KnowledgeArSceneNode.class);
        return new TypeFieldFactory<>(KnowledgeBaseEntity.class, types, null);
    }

    /**
     * The stored knowledge item classes by type; with withTaskActions, procedure actions by their
     * action type.
     */
    private static final class KnowledgeEntityDbFactory extends TypeFieldFactory<KnowledgeBaseEntityDB> {
        /**
         * The action map is consulted only for "PROCEDURE_ACTION" objects; every other type still
         * resolves through dbTypes.
         */
        KnowledgeEntityDbFactory(boolean withTaskActions) {
            super(KnowledgeBaseEntityDB.class, dbTypes(), withTaskActions ? taskActionTypes() : null);
        }

        private static Map<String, Class<? extends KnowledgeBaseEntityDB>> dbTypes() {
            Map<String, Class<? extends KnowledgeBaseEntityDB>> types = new HashMap<>();
            types.put("FOLDER", KnowledgeFolderEntityDB.class);
            types.put("IMAGE", KnowledgeImageEntityDB.class);
            types.put("DOCUMENT", KnowledgeDocumentEntityDB.class);
            types.put("AUDIO", KnowledgeAudioEntityDB.class);
            types.put("VIDEO", KnowledgeVideoEntityDB.class);
            types.put("TEXT", KnowledgeTextDb.class);
            types.put("SNIPPET", KnowledgeSnippetEntityDB.class);
            types.put("PROCEDURE", KnowledgeProcedureEntityDB.class);
            types.put("PROCEDURE_STEP", KnowledgeProcedureStepEntityDB.class);
            types.put("PROCEDURE_ACTION", KnowledgeProcedureStepActionEntityDB.class);
            types.put("ASSET", KnowledgeAssetEntityDB.class);
            return types;
        }

        private static Map<String, Class<? extends KnowledgeBaseEntityDB>> taskActionTypes() {
            Map<String, Class<? extends KnowledgeBaseEntityDB>> types = new HashMap<>();
            types.put("TAKE_IMAGE", TakeImageTaskAction.class);
            types.put("RECORD_VIDEO", RecordVideoTaskAction.class);
            types.put("RECORD_AUDIO", RecordAudioTaskAction.class);
            types.put("SIGNATURE", SignatureTaskAction.class);
            types.put("TEXT_INPUT", TextInputTaskAction.class);
            types.put("CHECKBOX", CheckBoxTaskAction.class);
            types.put("SELECT_OPTION", SelectOptionTaskAction.class);
            types.put("SCAN_BARCODE", ScanBarcodeTaskAction.class);
            types.put("BRANCHING", BranchingTaskAction.class);
            // Fallback for an action whose "actionType" is missing or not listed here, which then
            // reads as the plain TicketTaskAction.
            types.put("", TicketTaskAction.class);
            return types;
        }
    }

    /**
     * Picks the class of a base type (and of its subclasses) by the JSON "type" field, the base
     * class itself when the type is unknown; a "PROCEDURE_ACTION" goes by its "actionType" when
     * action types are given. Writing keeps the object's own class.
     */
    private static class TypeFieldFactory<B> implements TypeAdapterFactory {
        private final Class<B> mBaseType;
        private final Map<String, Class<? extends B>> mTypes;
        private final Map<String, Class<? extends B>> mActionTypes;

        TypeFieldFactory(Class<B> baseType, Map<String, Class<? extends B>> types,
                         Map<String, Class<? extends B>> actionTypes) {
            mBaseType = baseType;
            mTypes = types;
            mActionTypes = actionTypes;
        }

        @Override
        public <R> TypeAdapter<R> create(final Gson gson, final TypeToken<R> type) {
            // Returning null lets Gson try its other factories, so this adapter only serves the
            // base type and its subclasses, including a subclass requested directly.
            if (!mBaseType.isAssignableFrom(type.getRawType())) {
                return null;
            }
            // Kept so getDelegateAdapter can skip this factory; asking gson.getAdapter for the
            // chosen class would return this same adapter again and loop.
            final TypeAdapterFactory self = this;
            return new TypeAdapter<R>() {
                @Override
                public void write(JsonWriter out, R value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    @SuppressWarnings("unchecked")
                    TypeAdapter<R> delegate = (TypeAdapter<R>) gson.getDelegateAdapter(self, TypeToken.get(value.getClass()));
                    delegate.write(out, value);
                }

                @Override
                @SuppressWarnings("unchecked")
                public R read(JsonReader in) throws IOException {
                    // The whole value is read into a tree first because the type field may come
                    // after other fields, and the tree is then replayed into the chosen adapter. A
                    // non-null value must be a JSON object, since getAsJsonObject throws for
                    // arrays and primitives.
                    JsonElement element = Streams.parse(in);
                    if (element.isJsonNull()) {
                        return null;
                    }
                    // For example, declared KnowledgeBaseEntityDB with "type":"VIDEO" gives
                    // KnowledgeVideoEntityDB.
                    Class<?> target = pickClass(element.getAsJsonObject(), type.getRawType());
                    TypeAdapter<?> delegate = gson.getDelegateAdapter(self, TypeToken.get(target));
                    return (R) delegate.fromJsonTree(element);
                }
            };
        }

        private Class<?> pickClass(JsonObject json, Class<?> declared) {
            String typeName = stringField(json, "type", "mType");
            Class<?> picked = null;
            // Only when action types are given does a procedure action bypass the type map.
            if (mActionTypes != null && "PROCEDURE_ACTION".equals(typeName)) {
                String actionType = stringField(json, "actionType", "mActionType");
                if (actionType == null) {
                    actionType = "";
                }
                // A listed action type is looked up directly; any other value, including the empty
                // string used for a missing one, maps to the "" entry.
                picked = mActionTypes.containsKey(actionType) ? mActionTypes.get(actionType) : mActionTypes.get("");
            } else if (typeName != null) {
                picked = mTypes.get(typeName);
            }
            // The declared class wins when it is more specific than the type's class.
            if (picked == null || !declared.isAssignableFrom(picked)) {
                // For example, asked for KnowledgeImageEntityDB but given "type":"FOLDER": the
                // folder class is not a subclass of the image class, so the image class is read.
                // An unknown or missing type likewise gives the declared class.
                return declared;
            }
            return picked;
        }

        /**
         * The first of the keys present: server JSON names the field, stored models keep theirs.
         */
        private static String stringField(JsonObject json, String... keys) {
            // For example, a stored object with "mType":"IMAGE" and no "type" yields "IMAGE". A
            // key holding JSON null counts as absent, so the next key is tried.
            for (String key : keys) {
                if (json.has(key) && !json.get(key).isJsonNull()) {
                    return json.get(key).getAsString();
                }
            }
            // When no key is present, pickClass treats this as an unknown type, or, for the action
            // type, as an empty one.
            return null;
        }
    }
}
