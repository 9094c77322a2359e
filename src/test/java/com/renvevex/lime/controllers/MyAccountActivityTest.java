/*
 * Tests editing the display name on the account screen. The test taps the name row, types into the
 * dialog's text field and confirms. It then checks that the screen shows the new name at once and
 * that the server reports it. findEditText is a depth-first search for the dialog's text field,
 * and it is public.
 */
package com.renvevex.lime.controllers;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.renvevex.libballyhooj.client.models.Account;
import com.renvevex.lime.R;
import com.renvevex.lime.StandInUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A display name changed in its dialog on the account screen is stored on the server. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MyAccountActivityTest {

    /**
     * Rule giving the server and Ann's signed-in client.
     */
    @Rule
    public StandInUser standIn = new StandInUser();

    /**
     * The account screen is built after Ann signs in, so it shows her name from the start.
     */
    @Test
    public void aNewDisplayNameIsShownAndStored() throws Exception {
        standIn.signIn("ann@example.com", "correct-horse");
        MyAccountActivity activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.my_account_display_name);
        assertEquals("Ann Example", name.getText().toString());

        ((android.view.View) name.getParent()).performClick();
        // Runs the queued main-thread work, so the dialog is created and showing before it is
        // fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's field is found through its window's view tree, not by id.
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText("Ann Smith");
        // The positive button saves the entered text.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The screen updates its label at once, without waiting for the server.
        assertEquals("Ann Smith", name.getText().toString());
        String token = standIn.galdr.getCurrentUser().getAuthToken();
        // Polls the server's account info until it has the new name.
        StandInUser.waitUntil(() -> "Ann Smith".equals(((Account) StandInUser.settle(standIn.galdr.getClient().userGetInfo(token))).getName()));
    }

    /** The first text field in the view. */
    public static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
