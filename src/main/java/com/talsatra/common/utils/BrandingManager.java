package com.talsatra.common.utils;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.talsatra.common.BaseTalsaTraApplication;
import com.talsatra.common.entities.configuration.BrandingConfiguration;
import com.talsatra.common.managers.PersistenceManager;
import com.talsatra.common.communication.userServerInterface.responses.OrganizationConfigurationResponse;

/**
 * Applies the organization's branding (from its stored configuration): its primary colour on
 * buttons, its logo, its app name.
 */
public class BrandingManager {
    private static BrandingManager sInstance;

    public static synchronized BrandingManager getInstance() {
        if (sInstance == null) {
            sInstance = new BrandingManager();
        }
        return sInstance;
    }

    private BrandingConfiguration getBranding() {
        OrganizationConfigurationResponse configuration = PersistenceManager.getInstance().getOrganizationConfiguration();
        return configuration == null ? null : configuration.getBrandConfig();
    }

    /**
     * Tints the view's background with the brand's primary colour; leaves it when there is none.
     */
    public void setColorsToView(View view) {
        BrandingConfiguration branding = getBranding();
        if (view == null || branding == null || TextUtils.isEmpty(branding.getPrimaryColor())) {
            return;
        }
        try {
            ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(Color.parseColor(branding.getPrimaryColor())));
        } catch (IllegalArgumentException e) {
            Log.e("BrandingManager", "Bad brand colour: " + branding.getPrimaryColor(), e);
        }
    }

    /**
     * Shows the brand's logo; leaves the view's own image when there is none.
     */
    public void setCompanyLogo(ImageView logoView) {
        BrandingConfiguration branding = getBranding();
        if (logoView != null && branding != null && !TextUtils.isEmpty(branding.getLogoUrl())) {
            ImageManager.displayImage(branding.getLogoUrl(), logoView);
        }
    }

    public String getAppName() {
        return BaseTalsaTraApplication.getContext().getApplicationInfo()
                .loadLabel(BaseTalsaTraApplication.getContext().getPackageManager()).toString();
    }
}
