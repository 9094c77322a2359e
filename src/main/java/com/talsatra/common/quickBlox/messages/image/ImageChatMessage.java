/*
 * Chat message for an image attachment, carrying the marker image URL, an optional annotations
 * image URL, a description, the original image size, source flags, annotation info and a map from
 * layer index to layer description. Gson serializes the fields under their @SerializedName keys,
 * and clone makes its copy by a JSON round trip. The layer-description methods treat map keys as
 * layer numbers: removing a layer shifts the higher keys down, and the count is derived from the
 * highest key. Static helpers build and split a composite key made of the message id, a separator
 * and a layer number.
 */
package com.talsatra.common.quickBlox.messages.image;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.talsatra.common.quickBlox.interfaces.ARImageMessageContainer;
import com.talsatra.common.quickBlox.messages.AbsChatMessage;
import com.talsatra.common.quickBlox.messages.AttachmentChatMessage;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageChatMessage extends AttachmentChatMessage
        implements ARImageMessageContainer {

    /**
     * Joins a message id and a layer number into one key. String.split treats it as a regex, but
     * it holds no regex metacharacters, so it matches literally.
     */
    private static final String ANNOTATION_KEY_SEPARATOR = "%message_annotation%";

    @SerializedName("image_marker")
    private String mMarkerImageUrl;
    @SerializedName("image_annotations")
    private String mAnnotationsImageUrl;
    @SerializedName("image_description")
    private String mImageDescription;
    @SerializedName("image_original_width")
    private float mOriginalImageWidth;
    @SerializedName("image_original_height")
    private float mOriginalImageHeight;
    @SerializedName("is_from_fast_ar")
    private boolean mIsFromFastAR;
    @SerializedName("annotations_info")
    private AnnotationsInfo mAnnotationsInfo;
    @SerializedName("is_from_calibration_mode")
    private boolean mIsFromCalibrationMode;
    @SerializedName("layers_descriptions")
    private Map<Integer, String> mAnnotationsLayersDescriptions;

    @Nullable
    private String originalRemoteUrl;

    private String mFileName;
    /**
     * Transient, so Gson skips it; JSON output and clone() never carry the local annotation image
     * path.
     */
    private transient String mAnnotationImagePath;
    private String mSkeletonMarkerImageUrl;


    /**
     * Defaults to the Image type and ticket id 0.
     */
    public ImageChatMessage() {
        this(MessageType.Image, 0);
    }

    public ImageChatMessage(int ticketId) {
        this(MessageType.Image, ticketId);
    }

    public ImageChatMessage(MessageType messageType, int ticketId) {
        super(messageType, ticketId);
        // Created empty here so that setLayerDescription and the other mutators can write without
        // a null check.
        mAnnotationsLayersDescriptions = new HashMap<>();
    }


    /**
     * Copies only the marker and annotations URLs, the size, the annotation info, the calibration
     * flag, the description, the layer descriptions and the glasses flag. The AnnotationsInfo
     * object is shared with the source, not duplicated.
     */
    public ImageChatMessage(ImageChatMessage message,
                            MessageType messageType) {
        super(messageType, message.getTicketId());
        mMarkerImageUrl = message.getMarkerImageUrl();
        mAnnotationsImageUrl = message.getAnnotationsImageUrl();
        mOriginalImageWidth = message.getOriginalImageWidth();
        mOriginalImageHeight = message.getOriginalImageHeight();
        mAnnotationsInfo = message.getAnnotationsInfo();
        mIsFromCalibrationMode = message.isFromCalibrationMode();
        mImageDescription = message.getImageDescription();
        // A fresh map, so later layer edits on either message do not reach the other.
        mAnnotationsLayersDescriptions = new HashMap<>();
        if (message.getAnnotationsLayersDescriptions() != null) {
            mAnnotationsLayersDescriptions.putAll(message.getAnnotationsLayersDescriptions());
        }
        setIsFromGlasses(message.isFromGlasses());
    }

    /**
     * Returns the live map, so changes made through it, for example by
     * AnnotationUtils.removeEmptyLayers, alter this message.
     */
    public Map<Integer, String> getAnnotationsLayersDescriptions() {
        return mAnnotationsLayersDescriptions;
    }

    public String getDescriptionForLayer(int layer) {
        return mAnnotationsLayersDescriptions == null ? null : mAnnotationsLayersDescriptions.get(layer);
    }

    public void setLayerDescription(int layer, String description) {
        mAnnotationsLayersDescriptions.put(layer, description);
    }

    /**
     * A null argument replaces the map with an empty one. Otherwise the entries are merged over
     * the existing ones without clearing, unlike resetLayerDescriptions.
     */
    public void setLayersDescription(Map<Integer, String> description) {
        if(description == null) {
            mAnnotationsLayersDescriptions = new HashMap<>();
        } else {
            mAnnotationsLayersDescriptions.putAll(description);
        }
    }

    /**
     * Drops the given layer and shifts every higher key down by one. Example: {0:a, 1:b, 2:c} with
     * layer 1 removed becomes {0:a, 1:c}.
     */
    public void removeLayerDescription(int layer) {
        Map<Integer, String> newLayersDescription = new HashMap<>();
        Set<Map.Entry<Integer, String>> entrySet = mAnnotationsLayersDescriptions.entrySet();
        Iterator<Map.Entry<Integer, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> item = iterator.next();
            int itemKey = item.getKey();
            if (itemKey == layer) {
                iterator.remove();
            } else if (itemKey > layer) {
                itemKey--;
                newLayersDescription.put(itemKey, item.getValue());
            } else {
                newLayersDescription.put(item.getKey(), item.getValue());
            }
        }
        // Clearing and refilling keeps the same map instance, so references obtained from
        // getAnnotationsLayersDescriptions still see the result.
        mAnnotationsLayersDescriptions.clear();
        mAnnotationsLayersDescriptions.putAll(newLayersDescription);
    }

    /**
     * Keeps only key 0. When the map holds one entry or none, nothing is touched, so a lone entry
     * {3:x} stays.
     */
    public void removeAllLayerDescriptionsButFirst() {
        if (mAnnotationsLayersDescriptions.size() > 1) {
            Set<Map.Entry<Integer, String>> entrySet = mAnnotationsLayersDescriptions.entrySet();
            Iterator<Map.Entry<Integer, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> item = iterator.next();
                int itemKey = item.getKey();
                if (itemKey != 0) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Replaces every entry; the argument must be non-null, since putAll on null throws.
     */
    public void resetLayerDescriptions(Map<Integer, String> layersDescriptions) {
        mAnnotationsLayersDescriptions.clear();
        mAnnotationsLayersDescriptions.putAll(layersDescriptions);
    }

    /**
     * Counts layers as the highest key plus one, so gaps are included: keys {0, 3} give 4, and an
     * empty map gives 0.
     */
    public int getLayerCountAccordingToAvailableDescriptions() {
        int layersCount = 0;
        if (!mAnnotationsLayersDescriptions.isEmpty()) {
            int maxLayerIndex = 0;
            Set<Map.Entry<Integer, String>> entrySet = mAnnotationsLayersDescriptions.entrySet();
            Iterator<Map.Entry<Integer, String>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> item = iterator.next();
                int itemKey = item.getKey();
                if (itemKey > maxLayerIndex) {
                    maxLayerIndex = itemKey;
                }
            }
            layersCount = maxLayerIndex + 1;
        }
        return layersCount;
    }

    /**
     * Values are taken in the map's own iteration order. The array length equals the entry count,
     * so a missing layer leaves no empty slot.
     */
    public String[] layerDescriptionsAsStringArray() {
        String[] descriptions = new String[mAnnotationsLayersDescriptions.size()];
        int index = 0;
        Set<Map.Entry<Integer, String>> entrySet = mAnnotationsLayersDescriptions.entrySet();
        Iterator<Map.Entry<Integer, String>> iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, String> item = iterator.next();
            String value = item.getValue();
            descriptions[index] = value;
            index++;
        }
        return descriptions;
    }

    public String getImageDescription() {
        return mImageDescription;
    }

    public void setImageDescription(String imageDescription) {
        this.mImageDescription = imageDescription;
    }

    public void setMarkerImageUrl(String markerImageUrl) {
        this.mMarkerImageUrl = markerImageUrl;
    }

    public void setAnnotationsImageUrl(String annotationImageUrl) {
        this.mAnnotationsImageUrl = annotationImageUrl;
    }

    public void setAnnotationsInfo(AnnotationsInfo annotationsInfo) {
        this.mAnnotationsInfo = annotationsInfo;
    }

    public float getOriginalImageHeight() {
        return mOriginalImageHeight;
    }

    public float getOriginalImageWidth() {
        return mOriginalImageWidth;
    }

    /**
     * Width comes first in the parameters, although height is assigned first.
     */
    public void setOriginalImageSize(float originalImageWidth, float originalImageHeight) {
        mOriginalImageHeight = originalImageHeight;
        mOriginalImageWidth = originalImageWidth;
    }

    public String getMarkerImageUrl() {
        return mMarkerImageUrl;
    }

    @Deprecated
    public String getAnnotationsImageUrl() {
        return mAnnotationsImageUrl;
    }

    public String getAnnotationImagePath() {
        return mAnnotationImagePath;
    }

    public void setAnnotationImagePath(String annotationImagePath) {
        this.mAnnotationImagePath = annotationImagePath;
    }

    public boolean isFromFastAR() {
        return mIsFromFastAR;
    }

    public void setIsFromFastAR(boolean isFromFastAR) {
        mIsFromFastAR = isFromFastAR;
    }

    /**
     * Requires annotation info that is both present and non-empty.
     */
    @Override
    public boolean hasAnnotationsInfo() {
        return mAnnotationsInfo != null && !mAnnotationsInfo.isEmpty();
    }

    @Override
    public String getMarkerImageLocation() {
        return getMarkerImageUrl();
    }

    /**
     * Matches the superclass search or a case-insensitive substring of the description. The query
     * must be non-null whenever a description is set.
     */
    @Override
    public boolean searchText(String query) {
        boolean searchSucceed = super.searchText(query);
        return searchSucceed
                || (mImageDescription != null && mImageDescription.toLowerCase()
                .contains(query.toLowerCase()));
    }

    @Override
    public String toString() {
        return "ImageChatMessage{" +
                "mMarkerImageUrl='" + mMarkerImageUrl + '\'' +
                ", mAnnotationsImageUrl='" + mAnnotationsImageUrl + '\'' +
                ", mImageDescription = " + mImageDescription + '\'' +
                ", ticketId = " + getTicketId() + '\'' +
                '}';
    }

    public AnnotationsInfo getAnnotationsInfo() {
        return mAnnotationsInfo;
    }

    /**
     * Returns a new empty list when there is no usable annotation info.
     */
    public List<Integer> getLayers() {
        if (!hasAnnotationsInfo()) {
            return new ArrayList<>();
        }
        return getAnnotationsInfo().getAnnotations().getLayers();
    }

    /**
     * Deep-copies through JSON, so only serialized fields survive and the result is always a plain
     * ImageChatMessage.
     */
    @Override
    public AbsChatMessage clone(Gson gson) {
        String jsonString = gson.toJson(this);
        return gson.fromJson(jsonString, ImageChatMessage.class);
    }

    /**
     * Equality needs the exact same class and compares only the annotations URL, the marker URL
     * and the description.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImageChatMessage that = (ImageChatMessage) o;
        if (!safeEquals(mAnnotationsImageUrl, that.mAnnotationsImageUrl))
            return false;
        if (!safeEquals(mMarkerImageUrl, that.mMarkerImageUrl)) return false;
        return safeEquals(mImageDescription, that.mImageDescription);
    }
    private boolean safeEquals(Object obj1, Object obj2) {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    public boolean isFromCalibrationMode() {
        return mIsFromCalibrationMode;
    }

    public void setFromCalibrationMode(boolean fromCalibrationMode) {
        mIsFromCalibrationMode = fromCalibrationMode;
    }

    /**
     * The marker image URL serves as the attachment URL, for both reading and writing.
     */
    @Override
    public String getAttachmentUrl() {
        return mMarkerImageUrl;
    }

    @Override
    public void setAttachmentUrl(String url) {
        setMarkerImageUrl(url);
    }

    /**
     * Returns just the marker URL when the annotations URL is null or empty, otherwise both in
     * that order. Neither list can grow.
     */
    @Override
    public List<String> getMessageMedia() {
        return TextUtils.isEmpty(mAnnotationsImageUrl) ? Collections.singletonList(mMarkerImageUrl)
                : Arrays.asList(mMarkerImageUrl, mAnnotationsImageUrl);
    }

    @Override
    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    @Override
    public String getFileName() {
        return mFileName;
    }

    /**
     * The generic description accessors read and write the image description.
     */
    @Override
    public void setDescription(String description) {
        mImageDescription = description;
    }

    @Override
    public String getDescription() {
        return getImageDescription();
    }

    public String getSkeletonMarkerImageUrl() {
        return mSkeletonMarkerImageUrl;
    }

    public void setSkeletonMarkerImageUrl(String skeletonMarkerImageUrl) {
        this.mSkeletonMarkerImageUrl = skeletonMarkerImageUrl;
    }

    @Nullable
    public String getOriginalRemoteUrl() {
        return originalRemoteUrl;
    }

    public void setOriginalRemoteUrl(@Nullable String originalRemoteUrl) {
        this.originalRemoteUrl = originalRemoteUrl;
    }

    /**
     * For message id "abc" and layer 2 this gives "abc%message_annotation%2".
     * getMessageIdFromAnnotationId reverses it.
     */
    public String getMessageIdAndLayerKey(int layer) {
        return getMessageQBId() + ANNOTATION_KEY_SEPARATOR + layer;
    }

    public String getImageRecognitionId() {
        return getMarkerImageUrl();
    }

    /**
     * Returns the text before the first separator, or null when the input is null or has no
     * separator.
     */
    @Nullable
    public static String getMessageIdFromAnnotationId(String fullId) {
        if (fullId != null && fullId.contains(ANNOTATION_KEY_SEPARATOR)) {
            return fullId.split(ANNOTATION_KEY_SEPARATOR)[0];
        }

        return null;
    }

    /**
     * The message is its own container, so it returns itself.
     */
    @Override
    public AbsChatMessage getChatMessage() {
        return this;
    }

}
