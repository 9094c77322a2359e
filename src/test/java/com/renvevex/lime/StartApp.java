package com.renvevex.lime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renvevex.lime.hlsdk.client.HLClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: runs the app as a person would open it, in its host, Robolectric.
 * The application class comes from the manifest, the first activity from its launcher entry; the
 * code's host names lead to the stand-ins on this machine (stubs/hosts/hosts, StandInHosts). It
 * prints what the first screen shows and saves a
 * screenshot to target/start-screen.png.
 *
 * Run: mvn -o -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// the JDK's TLS, whose trust store javax.net.ssl.trustStore names (Robolectric's Conscrypt trusts
// no store that can be given); the Galdr client always connects over TLS
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    /** With no user stored, the app starts at the sign-in screen. */
    @Test
    public void startsAtSignInScreenWhenNoUserIsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0);
        System.out.println("Application: " + app.getClass().getName() + " (manifest: " + info.className + ")");
        assertEquals(info.className, app.getClass().getName());
        // installed as a side-loaded APK is: with no installer recorded (Robolectric records no
        // install source at all)
        shadowOf(app.getPackageManager()).setInstallSourceInfo(app.getPackageName(), null, null);
        // the process is this app's alone: earlier tests' apps and client leave it
        EarlierTestApps.leaveOnly(app);
        HLClient.INSTANCE.getHlGaldrClient().shutdown();

        // The Galdr and HTTP stand-ins where the code's host names resolve on this machine
        // (stubs/hosts/hosts), with a certificate made now that the process trusts, as a device
        // would install it.
        try (StandInHosts standIns = new StandInHosts(File.createTempFile("standin", ".p12"))) {
            skipTodaysUpdateCheck(app);

            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            assertNotNull("the manifest names no launcher activity", launch);
            System.out.println("Launcher: " + launch.getComponent().getClassName());
            Activity screen = launch(launch);

            // ActivityMonitor sends a screen that needs a user to the sign-in screen; follow it.
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null
                    && next.getComponent() != null
                    && !next.getComponent().getClassName().equals(screen.getClass().getName())) {
                System.out.println("Then: " + next.getComponent().getClassName());
                screen = launch(next);
            }

            System.out.println("First screen: " + screen.getClass().getName());
            for (String line : shownTexts(screen.getWindow().getDecorView()))
                System.out.println("  " + line);
            File png = saveScreenshot(screen, new File("target/start-screen.png"));
            System.out.println("Screenshot: " + png.getAbsolutePath());

            assertEquals("com.renvevex.lime.controllers.welcome.WelcomeActivity", screen.getClass().getName());
        }
    }

    /**
     * The update check downloads the version file at most once a day: today's is taken as done
     * (in SharedPrefsUtil's file).
     */
    private static void skipTodaysUpdateCheck(Context context) {
        String name = "com.renvevex.lime.PREFERENCE_FILE_KEY";
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
                .putLong("hl_last_version_download_time", System.currentTimeMillis())
                .commit();
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(component.getClassName());
        Intent startedBefore = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
        // as on a device, a screen that started another while it came up is not shown (its window
        // is never added)
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == startedBefore)
            controller.visible().topActivityResumed(true);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
                texts.add((view instanceof EditText ? "[field] " : "") + text.getText());
            else if (text.getHint() != null && text.getHint().length() > 0)
                texts.add("[field] " + text.getHint());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    private static File saveScreenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
