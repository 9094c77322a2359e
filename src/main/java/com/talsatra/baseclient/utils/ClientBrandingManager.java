package com.talsatra.baseclient.utils;

import com.talsatra.common.utils.BrandingManager;

/**
 * The client app's branding manager: the organization's branding with BrandingManager's rules.
 */
public class ClientBrandingManager extends BrandingManager {
    private static ClientBrandingManager sInstance;

    public static synchronized ClientBrandingManager getInstance() {
        if (sInstance == null) {
            sInstance = new ClientBrandingManager();
        }
        return sInstance;
    }
}
