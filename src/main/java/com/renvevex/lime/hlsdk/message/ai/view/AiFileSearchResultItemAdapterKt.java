/*
 * Integer view-type codes for file search result list items: image, PDF, and a separate more
 * entry.
 */
package com.renvevex.lime.hlsdk.message.ai.view;

public final class AiFileSearchResultItemAdapterKt {
    public static final int ITEM_TYPE_MORE = 99;
    public static final int AI_SEARCH_RESULT_ITEM_TYPE_IMAGE = 1;
    public static final int AI_SEARCH_RESULT_ITEM_TYPE_PDF = 2;
}
