/*
 * Drives the single-activity app under Robolectric against the StandInUser server and reads the
 * screen's text through Compose semantics instead of TextViews. The first test polls the texts
 * collected from the decor view until a version line appears, then checks the version line and the
 * device lines. The second test makes the server refuse the protocol, restarts the client, and
 * polls the latest dialog for the outdated message. The two collect overloads walk the views down
 * to each Compose root, then walk that root's semantics tree, gathering the text entries.
 */
package com.renvevex.lime.controllers.about;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;

import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;
import com.renvevex.lime.hlsdk.client.HLClient;
import com.renvevex.lime.models.HLAuthenticationHelper;
import com.renvevex.lime.controllers.LimeSingleActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The About screen shows the app's version and the device's values; on the same
 * screens, a server that no longer speaks the app's protocol has it ask for an upgrade.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AboutScreenTest {

    @Rule
    public StandInUser standIn = new StandInUser();

    @Test
    public void theAboutScreenShowsTheVersionAndDeviceValues() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        LimeSingleActivity activity = Robolectric.buildActivity(LimeSingleActivity.class).setup().get();
        List<String> texts = new ArrayList<>();
        // Each pass clears and refills the list so that a retry holds no stale texts. The version
        // line may be missing on the first passes, so the check is polled.
        StandInUser.waitUntil(() -> {
            texts.clear();
            collect(activity.getWindow().getDecorView(), texts);
            return texts.stream().anyMatch(t -> t.startsWith("Version "));
        });

        // the manifest's version
        assertTrue(texts.toString(), texts.contains("Version 17.10.1-1 (171001)"));
        // The pattern \d+ needs one or more digits: "Number of cores: 8" matches, but "Number of
        // cores: " does not.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Number of cores: \\d+")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("Total RAM: .+")));
    }

    /** The app connects again to a server that refuses its protocol version, and the upgrade dialog shows. */
    @Test
    public void aServerRefusingTheAppsProtocolBringsTheUpgradeDialog() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        LimeSingleActivity activity = Robolectric.buildActivity(LimeSingleActivity.class).setup().get();
        // The refusal is set before the client restart below, so the new connection is the one
        // that is refused.
        standIn.server.refuseProtocol("401");

        // Shutting down the client and starting the full client again forces a fresh connection,
        // which now meets the refusal.
        HLClient.INSTANCE.getHlGaldrClient().shutdown();
        HLAuthenticationHelper.INSTANCE.startHLFullClient();

        String outdated = activity.getString(R.string.APP_OUTDATED_MSG);
        StandInUser.waitUntil(() -> {
            List<String> texts = new ArrayList<>();
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // getLatestDialog may be null or already dismissed, and only a showing dialog is
            // searched. The list is rebuilt on each pass.
            if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
            return texts.contains(outdated);
        });
    }

    /** The texts the Compose views under view show. */
    private static void collect(View view, List<String> texts) {
        // Compose hosts implement RootForTest, and their text is read from the unmerged semantics
        // tree instead of from child views.
        if (view instanceof RootForTest) {
            collect(((RootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), texts);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void collect(SemanticsNode node, List<String> texts) {
        // The Text property holds a list of AnnotatedString, so one node can add several plain
        // strings.
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
            for (AnnotatedString text : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) {
                texts.add(text.getText());
            }
        }
        // Children are visited after the node's own text, so the texts come in depth-first
        // pre-order.
        for (SemanticsNode child : node.getChildren()) {
            collect(child, texts);
        }
    }
}
