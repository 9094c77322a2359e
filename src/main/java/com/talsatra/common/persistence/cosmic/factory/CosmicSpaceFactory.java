package com.talsatra.common.persistence.cosmic.factory;

import com.talsatra.common.entities.tools.cosmic.CosmicSpace;
import com.talsatra.common.utils.Log;
import com.talsatra.common.utils.ParseUtils;

/**
 * Rebuilds a cosmic space from its stored JSON body.
 */
public class CosmicSpaceFactory {
    private static final CosmicSpaceFactory sInstance = new CosmicSpaceFactory();

    public static CosmicSpaceFactory getInstance() {
        return sInstance;
    }

    /**
     * The space the body describes, or null when the body is missing or unreadable.
     */
    public CosmicSpace createCosmicSpace(Integer spaceId, String body, long updated) {
        if (body == null) {
            return null;
        }
        try {
            return ParseUtils.getParser().fromJson(body, CosmicSpace.class);
        } catch (RuntimeException e) {
            Log.e("CosmicSpaceFactory", "Unreadable space " + spaceId, e);
            return null;
        }
    }
}
