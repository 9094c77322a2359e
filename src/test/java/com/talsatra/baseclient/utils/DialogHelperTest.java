/*
 * A Robolectric test of DialogHelper.showTextInputDialog on a plain AppCompatActivity. It presses
 * Save once with the field empty and once with text, and after each press it checks whether the
 * dialog is still showing and what reached the callback.
 */
package com.talsatra.baseclient.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.talsatra.baseclient.R;
import com.talsatra.common.persistence.KnowledgeStoreTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A text asked for in a dialog: Save with the field left empty keeps the dialog open for the
 * entry, and Save with a text hands it over and closes the dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KnowledgeStoreTest.TestApplication.class)
public class DialogHelperTest {

    @Test
    public void saveWithAnEmptyFieldKeepsTheDialogOpenForTheEntry() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> entered = new ArrayList<>();
        // The entered::add callback collects whatever Save hands over, and the nulls and the true
        // flag are passed as they stand.
        AlertDialog dialog = DialogHelper.showTextInputDialog(activity, "Pressure", null, null, entered::add, true);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any posted work from the click before the dialog's state is
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertTrue(entered.isEmpty());

        ((TextView) dialog.findViewById(R.id.edit)).setText("4.5");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // "[4.5]" is a list holding exactly one entry, so the text was handed over once and
        // unchanged.
        assertEquals("[4.5]", entered.toString());
    }
}
