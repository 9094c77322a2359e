/*
 * Maps each knowledge filter choice to two things: the type string the filter helpers match on,
 * and a localized label that toString returns for display. Labels are read from the application
 * context once, when the enum class first initializes, so that context must exist by then. The
 * constants fall into separate groups: offline, favorite, private, and the five content entity
 * types. isTheSameFilterGroup tells whether two filters share a group, and
 * createFromKnowledgeFilterType turns a stored type string back into a constant.
 */
package com.talsatra.baseclient.knowledge.model.enums.filter;

import androidx.annotation.StringRes;

import com.talsatra.baseclient.R;
import com.talsatra.common.BaseTalsaTraApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public enum EKnowledgeFilterType {

    OFFLINE("OFFLINE", R.string.knowledge_offline),
    PRIVATE("PRIVATE", R.string.knowledge_private),
    /**
     * The type string is plural here, so a lookup by "FAVORITE" finds nothing.
     */
    FAVORITE("FAVORITES", R.string.knowledge_favorite),
    SNIPPET("SNIPPET", R.string.knowledge_snippet),
    VIDEO("VIDEO", R.string.knowledge_video),
    AUDIO("AUDIO", R.string.knowledge_audios),
    IMAGE("IMAGE", R.string.knowledge_images),
    DOCUMENT("DOCUMENT", R.string.knowledge_docs),
    PROCEDURE("PROCEDURE", R.string.knowledge_procedures);

    private static final List<EKnowledgeFilterType> GROUP_OFFLINE = Collections.singletonList(OFFLINE);
    private static final List<EKnowledgeFilterType> GROUP_FAVORABLE = Collections.singletonList(FAVORITE);
    private static final List<EKnowledgeFilterType> GROUP_PRIVATE = Collections.singletonList(PRIVATE);
    /**
     * SNIPPET is in no group, so it never counts as sharing a group, not even with itself.
     */
    private static final List<EKnowledgeFilterType> GROUP_ENTITY_TYPE = Arrays.asList(VIDEO, DOCUMENT, IMAGE, AUDIO, PROCEDURE);

    @KnowledgeFilterType
    private final String mType;
    private final String mDisplayName;

    EKnowledgeFilterType(@KnowledgeFilterType String type, @StringRes int displayNameId) {
        mType = type;
        mDisplayName = BaseTalsaTraApplication.getContext().getString(displayNameId);
    }

    /**
     * Matches on the type string, not the constant name: "FAVORITES" gives FAVORITE, and an
     * unknown or null string gives null.
     */
    public static EKnowledgeFilterType createFromKnowledgeFilterType(@KnowledgeFilterType String filterType) {
        for (EKnowledgeFilterType item : EKnowledgeFilterType.values()) {
            if (item.getType().equals(filterType)) {
                return item;
            }
        }
        return null;
    }

    public static List<EKnowledgeFilterType> getEntityTypeFilterGroup() {
        return GROUP_ENTITY_TYPE;
    }

    public boolean isTheSameFilterGroup(EKnowledgeFilterType type) {
        // Both filters must lie in one group: VIDEO with AUDIO is true through GROUP_ENTITY_TYPE,
        // OFFLINE with VIDEO is false, and a null argument gives false.
        List<EKnowledgeFilterType> secondGroup = Arrays.asList(type, EKnowledgeFilterType.this);
        return GROUP_OFFLINE.containsAll(secondGroup) ||
                GROUP_FAVORABLE.containsAll(secondGroup) ||
                GROUP_PRIVATE.containsAll(secondGroup) ||
                GROUP_ENTITY_TYPE.containsAll(secondGroup);
    }

    @NotNull
    @Override
    public String toString() {
        return mDisplayName;
    }

    public String getType() {
        return mType;
    }
}
