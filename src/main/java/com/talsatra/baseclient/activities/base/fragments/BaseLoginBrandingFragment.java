/*
 * Base for screens that, whenever a subclass sets up its UI, put the company logo from
 * BrandingManager into the logo_iv image view.
 */
package com.talsatra.baseclient.activities.base.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;

import com.talsatra.baseclient.R;
import com.talsatra.common.utils.BrandingManager;

public abstract class BaseLoginBrandingFragment extends BaseEventFragment {

    /**
     * Overrides must call super so the logo is still set.
     */
    @CallSuper
    protected void initUi(View root) {

        setCompanyLogo(root);
    }

    private void setCompanyLogo(View root)
    {
        ImageView logoIv = root.findViewById(R.id.logo_iv);
        BrandingManager.getInstance().setCompanyLogo(logoIv);
    }

}
