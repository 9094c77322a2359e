/*
 * Limits String parameters and fields to the nine knowledge filter names. Annotating one with
 * KnowledgeFilterType lets lint flag any other string. Source retention keeps the annotation out
 * of the compiled classes, so at runtime the values are plain strings.
 */
package com.talsatra.baseclient.knowledge.model.enums.filter;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The filter type strings of knowledge list queries (see EKnowledgeFilterType and
 * KnowledgeFilterRequestHelper).
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({KnowledgeFilterType.OFFLINE, KnowledgeFilterType.PRIVATE, KnowledgeFilterType.FAVORITES,
        KnowledgeFilterType.SNIPPET, KnowledgeFilterType.VIDEO, KnowledgeFilterType.AUDIO,
        KnowledgeFilterType.IMAGE, KnowledgeFilterType.DOCUMENT, KnowledgeFilterType.PROCEDURE})
public @interface KnowledgeFilterType {
    String OFFLINE = "OFFLINE";
    String PRIVATE = "PRIVATE";
    String FAVORITES = "FAVORITES";
    String SNIPPET = "SNIPPET";
    String VIDEO = "VIDEO";
    String AUDIO = "AUDIO";
    String IMAGE = "IMAGE";
    String DOCUMENT = "DOCUMENT";
    String PROCEDURE = "PROCEDURE";
}
