package com.talsatra.baseclient.knowledge.model.enums.sort;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The sort type strings of knowledge list queries (see EKnowledgeSortType).
 */
@Retention(RetentionPolicy.SOURCE)
@StringDef({KnowledgeSortType.VIEWS, KnowledgeSortType.NAME, KnowledgeSortType.UPDATED})
public @interface KnowledgeSortType {
    String VIEWS = "VIEWS";
    String NAME = "NAME";
    String UPDATED = "UPDATED";
}
