/*
 * Declares upserts of media-attachment rows and single-field updates, each keyed by a message
 * UUID, for a message's URLs and their copied flags.
 */
package com.renvevex.lime.data.database.entities.message.media;

import java.util.List;

public interface MediaChatMessageDataDao {
    void insert(MediaChatMessageDataDbEntity mediaChatMessageDataDbEntity);

    void insertAll(List<MediaChatMessageDataDbEntity> mediaChatMessageDataDbEntities);

    void updateMediaMessageUrl(String messageUuid, String url);

    void updateMediaMessagePlaceholderUrl(String messageUuid, String placeholderUrl);

    void updatePlaceholderUrlCopied(String messageUuid, boolean isPlaceholderUrlCopied);

    void updateUrlCopied(String messageUuid, boolean isUrlCopied);
}
