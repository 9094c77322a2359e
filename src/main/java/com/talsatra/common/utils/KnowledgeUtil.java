package com.talsatra.common.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeAnnotationsData;
import com.talsatra.common.communication.knowledgeServerInterface.entity.KnowledgeBaseEntity;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeAudioEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeBaseUriEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeCustomFieldsEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeImageEntityDB;
import com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeVideoEntityDB;
import com.talsatra.common.communication.raw.RawRequestManager;
import com.talsatra.common.communication.ticketServerInterface.requests.entities.FieldValue;
import com.talsatra.common.communication.ticketServerInterface.responses.ticket_tasks.TicketTask;
import com.talsatra.common.knowledge.offline.manager.KnowledgeOfflineManager;
import com.talsatra.common.managers.FBStateManager;
import com.talsatra.common.model.BaseField;
import com.talsatra.common.persistence.DataBaseManager;
import com.talsatra.common.quickBlox.messages.image.ImageChatMessage;
import com.talsatra.common.utils.s3uploader.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers about knowledge items: permissions, opening files, long text bodies kept at a url,
 * the sync's already-added items and the media a running procedure keeps offline.
 */
public class KnowledgeUtil {

    /**
     * The file extensions a quick-knowledge pick accepts: pictures the call can show.
     */
    public static final String[] QUICK_KNOWLEDGE_ALLOWED_EXTENSIONS = {"jpg", "jpeg", "png"};

    /**
     * Removes, in place, the entities whose type (FOLDER, DOCUMENT, IMAGE...) is blocked.
     */
    public static void filterOutEntitiesByType(List<KnowledgeBaseEntityDB> entities, String[] blockedTypes) {
        List<String> blocked = java.util.Arrays.asList(blockedTypes);
        java.util.Iterator<KnowledgeBaseEntityDB> iterator = entities.iterator();
        while (iterator.hasNext()) {
            if (blocked.contains(iterator.next().getType())) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes, in place, the items whose sub type (HQIMAGE, PDF...) is not allowed; an item without
     * a sub type is removed too. Folders stay, so the user can still browse into them.
     */
    public static void filterOutEntitiesByAllowedSubType(List<KnowledgeBaseEntityDB> entities, String[] allowedSubTypes) {
        List<String> allowed = java.util.Arrays.asList(allowedSubTypes);
        java.util.Iterator<KnowledgeBaseEntityDB> iterator = entities.iterator();
        while (iterator.hasNext()) {
            KnowledgeBaseEntityDB entity = iterator.next();
            if ("FOLDER".equals(entity.getType())) {
                continue;
            }
            String subType = null;
            if (entity instanceof KnowledgeImageEntityDB) {
                subType = ((KnowledgeImageEntityDB) entity).getSubType();
            } else if (entity instanceof com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB) {
                subType = ((com.talsatra.common.communication.knowledgeServerInterface.entity.db.KnowledgeDocumentEntityDB) entity).getSubType();
            }
            if (subType == null || !allowed.contains(subType)) {
                iterator.remove();
            }
        }
    }

    /**
     * Removes, in place, the items whose file extension is not allowed (compared ignoring case).
     * Folders stay.
     */
    public static void filterOutEntitiesByAllowedFileExtensions(List<KnowledgeBaseEntityDB> entities, String[] allowedExtensions) {
        java.util.Iterator<KnowledgeBaseEntityDB> iterator = entities.iterator();
        while (iterator.hasNext()) {
            KnowledgeBaseEntityDB entity = iterator.next();
            if ("FOLDER".equals(entity.getType())) {
                continue;
            }
            String extension = entity instanceof KnowledgeBaseUriEntityDB
                    ? FileUtils.getExtension(((KnowledgeBaseUriEntityDB) entity).getRemoteUri()) : null;
            boolean isAllowed = false;
            for (String allowedExtension : allowedExtensions) {
                if (allowedExtension.equalsIgnoreCase(extension)) {
                    isAllowed = true;
                    break;
                }
            }
            if (!isAllowed) {
                iterator.remove();
            }
        }
    }

    private static final String LOG_TAG = "KnowledgeUtil";
    private static final String PERMISSION_KNOWLEDGE_EDITOR = "KNOWLEDGE_EDITOR";
    private static final String PERMISSION_KNOWLEDGE_MANAGER = "KNOWLEDGE_MANAGER";

    /**
     * An image opens full screen only when it has a file to show, on the device or remote.
     */
    public static boolean checkKnowledgeImageCanBeOpened(KnowledgeImageEntityDB image) {
        return image != null && image.getUriForView() != null && !image.getUriForView().isEmpty();
    }

    public static boolean hasKnowledgeManagerPermissions() {
        List<String> permissions = FBStateManager.getInstance().getUserPermissions();
        return permissions != null && permissions.contains(PERMISSION_KNOWLEDGE_MANAGER);
    }

    /**
     * Editors and managers may edit knowledge (and their items count as verified).
     */
    public static boolean hasKnowledgeEditorPermissions() {
        List<String> permissions = FBStateManager.getInstance().getUserPermissions();
        return permissions != null
                && (permissions.contains(PERMISSION_KNOWLEDGE_EDITOR) || permissions.contains(PERMISSION_KNOWLEDGE_MANAGER));
    }

    /**
     * An intent that views the file with an app for its type; null when its type is unknown.
     */
    public static Intent getOpenItemIntentByExtension(String url, boolean downloadedFile) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getExtension(url));
        if (mimeType == null) {
            return null;
        }
        Uri uri = downloadedFile && !FileUtils.isUrl(url) ? Uri.fromFile(new File(com.talsatra.common.utils.FileUtils.dropAnyLocalFilePrefix(url))) : Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * The image as an image chat message: its file (the offline copy when asked and present),
     * its annotations and their image, and its description.
     */
    public static ImageChatMessage convertToImageChatMessage(KnowledgeImageEntityDB image, boolean useOfflineCopy) {
        ImageChatMessage message = new ImageChatMessage();
        String imageUrl = image.getUri();
        if (useOfflineCopy && image.isAvailableOffline()) {
            File offlineFile = KnowledgeOfflineManager.getFullOfflineItemFile(KnowledgeOfflineManager.getOfflineRelativePath(image));
            if (offlineFile.exists()) {
                imageUrl = ImageManager.convertToLocalUrl(offlineFile.getPath());
            }
        }
        message.setMarkerImageUrl(imageUrl);
        message.setImageDescription(image.getDescription());
        KnowledgeAnnotationsData annotationData = image.getAnnotationData();
        if (annotationData != null) {
            message.setAnnotationsInfo(annotationData.getAnnotationsInfo());
            if (annotationData.getAnnotationsInfo() != null) {
                annotationData.getAnnotationsInfo().setAvailableOffline(image.isAvailableOffline());
            }
            message.setAnnotationsImageUrl(annotationData.getAnnotationImageUrl());
            message.setLayersDescription(annotationData.getLayersDescriptions());
        }
        return message;
    }

    /**
     * Replaces each item's description that is a url to a text file (body is url) with the text,
     * and clears the flag; an item whose text cannot be read keeps its url and flag.
     */
    public static void downloadTextFilesForEntities(List<KnowledgeBaseEntity> entities) {
        if (entities == null) {
            return;
        }
        for (KnowledgeBaseEntity entity : entities) {
            if (entity.isBodyUrl() && entity.getDescription() != null) {
                try {
                    entity.setDescription(RawRequestManager.INSTANCE.readTextFile(entity.getDescription()));
                    entity.setBodyIsUrl(false);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Failed to read the text of item " + entity.getId(), e);
                }
            }
        }
    }

    /**
     * As downloadTextFilesForEntities, for stored items.
     */
    public static void downloadTextFilesForDBEntities(List<KnowledgeBaseEntityDB> entities) {
        if (entities == null) {
            return;
        }
        for (KnowledgeBaseEntityDB entity : entities) {
            if (entity.isBodyUrl() && entity.getDescription() != null) {
                try {
                    entity.setDescription(RawRequestManager.INSTANCE.readTextFile(entity.getDescription()));
                    entity.setBodyIsUrl(false);
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Failed to read the text of item " + entity.getItemId(), e);
                }
            }
        }
    }

    /**
     * The parent ids of the items, each once, in the order first met; items with no parent add
     * none.
     */
    public static List<String> getKnowledgeDBItemsParentsIds(List<? extends KnowledgeBaseEntityDB> items) {
        List<String> ids = new ArrayList<>();
        for (KnowledgeBaseEntityDB item : items) {
            if (item.getParentId() != null && !ids.contains(String.valueOf(item.getParentId()))) {
                ids.add(String.valueOf(item.getParentId()));
            }
        }
        return ids;
    }

    public static List<String> getKnowledgeDBUriItemsIds(List<? extends KnowledgeBaseEntityDB> items) {
        List<String> ids = new ArrayList<>();
        for (KnowledgeBaseEntityDB item : items) {
            ids.add(String.valueOf(item.getItemId()));
        }
        return ids;
    }

    /**
     * Of the fetched items already stored, the ones changed up to the response delta time.
     */
    public static List<KnowledgeBaseEntity> handleAlreadyAddedBaseEntities(List<KnowledgeBaseEntity> alreadyAdded, long responseDeltaTime) {
        List<KnowledgeBaseEntity> toUpdate = new ArrayList<>();
        for (KnowledgeBaseEntity entity : alreadyAdded) {
            if (entity.getUpdated() <= responseDeltaTime) {
                toUpdate.add(entity);
            }
        }
        return toUpdate;
    }

    /**
     * A procedure started in a ticket: its media counts one more user, so it is kept offline.
     */
    public static void handleProcedureForwardedKnowledgeMedia(TicketTask ticketTask) {
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().incrementProcedureKnowledgeEntitiesUsages(ticketTask);
    }

    /**
     * A procedure finished: its media counts one user less; files no procedure uses any more and
     * the user did not keep offline are deleted.
     */
    public static void handleTaskFinishedKnowledgeMedia(TicketTask ticketTask) {
        DataBaseManager.getInstance().getKnowledgeEntitiesDbManager().decrementProcedureKnowledgeEntitiesUsages(ticketTask, counts -> {
            for (KnowledgeBaseUriEntityDB media : ticketTask.getKnowledgeMediaItems()) {
                Integer count = counts.get(media.getItemId());
                if (count != null && count <= 0 && !media.isSelfSavedOffline()) {
                    KnowledgeOfflineManager.getInstance().forceDeleteOfflineEntityFiles(media, false);
                }
            }
        });
    }

    /**
     * The entity's custom fields as the values an add or edit request sends.
     */
    public static List<FieldValue> getFieldsAsFieldValues(KnowledgeCustomFieldsEntityDB entity) {
        List<FieldValue> values = new ArrayList<>();
        if (entity.getFields() != null) {
            for (BaseField field : entity.getFields()) {
                values.add(field.toFieldValue());
            }
        }
        return values;
    }

    public static Map<String, Object> convertToImagePayload(KnowledgeImageEntityDB image) {
        Map<String, Object> payload = getUriEntityPayload(image, "IMAGE");
        payload.put("subType", image.getSubType());
        return payload;
    }

    public static Map<String, Object> convertToVideoPayload(KnowledgeVideoEntityDB video) {
        Map<String, Object> payload = getUriEntityPayload(video, "VIDEO");
        payload.put("length", video.getLength());
        return payload;
    }

    public static Map<String, Object> convertToAudionPayload(KnowledgeAudioEntityDB audio) {
        Map<String, Object> payload = getUriEntityPayload(audio, "AUDIO");
        payload.put("length", audio.getLength());
        return payload;
    }

    /**
     * The body of an add-item request for an item whose file (and thumbnail) are already uploaded.
     */
    private static Map<String, Object> getUriEntityPayload(KnowledgeBaseUriEntityDB entity, String type) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("type", type);
        payload.put("url", entity.getRemoteUri());
        payload.put("thumbnail", entity.getThumbnail());
        payload.put("parentId", entity.getParentId());
        payload.put("name", entity.getName());
        payload.put("description", entity.getDescription());
        payload.put("size", entity.getSize());
        return payload;
    }

    /**
     * A procedure step's caption as shown above the step; a mandatory step gets a red asterisk.
     */
    public static CharSequence getStepTitle(Context context, String caption, boolean mandatory) {
        if (!mandatory) {
            return caption;
        }
        SpannableString title = new SpannableString(caption + "*");
        title.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, android.R.color.holo_red_dark)),
                caption.length(), caption.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }
}
