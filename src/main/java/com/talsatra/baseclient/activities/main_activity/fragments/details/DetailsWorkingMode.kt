/*
 * Six plain constants with no data or behaviour; modes compare by identity.
 */
package com.talsatra.baseclient.activities.main_activity.fragments.details

/**
 * What DetailsActivity shows.
 */
enum class DetailsWorkingMode {
    KNOWLEDGE_FOLDER_DETAILS,
    KNOWLEDGE_ITEM_DETAILS,
    SHARE_KNOWLEDGE,
    QUICK_KNOWLEDGE,
    KNOWLEDGE_PROCEDURE,
    KNOWLEDGE_FOLDER
}
