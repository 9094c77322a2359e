/*
 * Checks under Robolectric that the app's manifest sends each kind of intent to the expected
 * activity and declares the FileProvider authorities the code builds URIs with. resolve limits an
 * intent to the app's package, asks the package manager for the default-matching activity and
 * fails with the intent's text when none matches. Tests compare fully qualified activity class
 * names.
 */
package com.renvevex.lime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/**
 * The manifest joins the app's entries: the launcher, the OAuth return, shared media, links and the
 * file providers the code builds URIs with.
 */
@RunWith(RobolectricTestRunner.class)
public class AppManifestTest {

    /**
     * Robolectric's Application, built from the app's merged manifest and resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private String resolve(Intent intent) {
        // Limiting resolution to the app's own package keeps another package's intent filter from
        // matching.
        intent.setPackage(app.getPackageName());
        // MATCH_DEFAULT_ONLY keeps only filters that include CATEGORY_DEFAULT, as startActivity
        // needs; it returns null when none matches.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertNotNull("nothing handles " + intent, info);
        return info.activityInfo.name;
    }

    @Test
    public void theLauncherIsTheMainScreen() {
        // The MAIN/LAUNCHER intent for the package; if the package had none, the null would fail
        // at getComponent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals("com.renvevex.lime.controllers.AppMainScreen", launch.getComponent().getClassName());
    }

    @Test
    public void theOAuthReturnReachesTheSignInScreen() {
        // The part after the scheme comes from the oauth_sign_in string resource, so the test
        // follows that value; the query carries state and code.
        Uri redirect = Uri.parse("com.example.oauthclient://" + app.getString(R.string.oauth_sign_in) + "?state=s&code=c");
        assertEquals("com.renvevex.lime.controllers.welcome.WelcomeActivity",
                resolve(new Intent(Intent.ACTION_VIEW, redirect).addCategory(Intent.CATEGORY_BROWSABLE)));
    }

    @Test
    public void sharedPicturesGoToTheShareScreen() {
        // A single JPEG and several MP4s must reach the same activity, so its filters must cover
        // both actions and both MIME types.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
        assertEquals("com.renvevex.lime.controllers.LimeSingleActivity", resolve(share));
        Intent shareMany = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/mp4");
        assertEquals("com.renvevex.lime.controllers.LimeSingleActivity", resolve(shareMany));
    }

    @Test
    public void linksOpenTheirScreens() {
        // Each URL's host and path must match a different activity's VIEW filter.
        assertEquals("com.renvevex.lime.controllers.AppMainScreen",
                resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/open/recents_page"))));
        assertEquals("com.renvevex.lime.controllers.firebaseLingResolve.FirebaseLinkResolveActivity",
                resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("https://r.links.example/abc"))));
        assertEquals("com.renvevex.lime.controllers.workbox.WorkboxAndKnowledgeLinkActivity",
                resolve(new Intent(Intent.ACTION_VIEW, Uri.parse("https://customer.eu1.example/workbox/12/34"))));
    }

    @Test
    public void everyFileProviderAuthorityTheCodeBuildsServesFiles() throws IOException {
        // createNewFile only returns false when the file is already there, which the test accepts.
        File log = new File(app.getCacheDir(), "log.txt");
        log.createNewFile();
        for (String authority : new String[]{
                app.getPackageName() + ".hl.fileprovider",
                app.getPackageName() + ".com.talsatra.provider",
                "net.torvator.bpcastrol.fileprovider"}) {
            // getUriForFile throws IllegalArgumentException if no provider has this authority or
            // the cache file lies outside its paths.
            Uri uri = FileProvider.getUriForFile(app, authority, log);
            assertEquals(authority, uri.getAuthority());
        }
    }
}
