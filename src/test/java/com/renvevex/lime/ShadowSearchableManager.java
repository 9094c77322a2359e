/*
 * Robolectric shadow for SearchManager.getSearchableInfo that reads an activity's searchable XML
 * from its manifest meta-data. It builds the SearchableInfo by calling the framework's static
 * getActivityMetaData through reflection. It returns null when the component is unknown or has no
 * "android.app.searchable" meta-data.
 */
package com.renvevex.lime;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/**
 * The test host's search service: an activity's searchable info read from its manifest's
 * "android.app.searchable" meta-data, as a device's SearchManagerService reads it (Robolectric's
 * answers none). robolectric.properties names it for every test.
 */
@Implements(SearchManager.class)
public class ShadowSearchableManager extends ShadowSearchManager {

    @Implementation
    @Override
    protected SearchableInfo getSearchableInfo(ComponentName componentName) {
        // The application context is used for package lookups and is handed to
        // getActivityMetaData.
        Context context = ApplicationProvider.getApplicationContext();
        try {
            // Without GET_META_DATA the returned ActivityInfo carries no meta-data, and
            // loadXmlMetaData would find nothing.
            ActivityInfo activity = context.getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
            XmlResourceParser xml = activity.loadXmlMetaData(context.getPackageManager(), "android.app.searchable");
            if (xml == null) {
                return null;
            }
            // try-with-resources closes the parser once the SearchableInfo has been built from it.
            try (XmlResourceParser parser = xml) {
                return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ClassParameter.from(Context.class, context), ClassParameter.from(XmlPullParser.class, parser),
                        ClassParameter.from(ComponentName.class, componentName));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown component answers null, the same as an activity with no searchable
            // meta-data.
            return null;
        }
    }
}
