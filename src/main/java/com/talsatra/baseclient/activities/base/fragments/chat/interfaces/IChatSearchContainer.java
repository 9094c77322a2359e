package com.talsatra.baseclient.activities.base.fragments.chat.interfaces;

/**
 * Keeps the last search text and the index of the last match, so a search can go on from there.
 */
public interface IChatSearchContainer {
    void setLastSearchText(String lastSearchText);

    void setLastSearchIndex(int lastSearchIndex);
}
