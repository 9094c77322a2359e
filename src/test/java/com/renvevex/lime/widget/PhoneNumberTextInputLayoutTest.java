/*
 * Checks how PhoneNumberTextInputLayout judges typed text, and what number and country code it
 * returns for a valid and an invalid entry.
 */
package com.renvevex.lime.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The invite form's phone field: a typed number is checked and sent in E.164.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneNumberTextInputLayoutTest {

    /**
     * Each test gets a new field built on the application context wrapped in the Theme_Lime style,
     * with no activity involved.
     */
    private PhoneNumberTextInputLayout field() {
        return new PhoneNumberTextInputLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                com.renvevex.lime.R.style.Theme_Lime));
    }

    @Test
    public void anInternationalNumberIsValidAndSentInE164() {
        PhoneNumberTextInputLayout field = field();
        // Spaces and dashes are dropped: "+1 650-253-0000" yields "+16502530000" with country code
        // "+1".
        field.setText("+1 650-253-0000");
        assertTrue(field.isValidNumber());
        assertEquals("+16502530000", field.getFormattedNumber());
        assertEquals("+1", field.getCountryCode());
    }

    @Test
    public void textThatIsNoNumberIsInvalidAndSentAsTyped() {
        PhoneNumberTextInputLayout field = field();
        // Surrounding spaces are trimmed even from invalid text. No country code is found, so it
        // reads as an empty string.
        field.setText(" call me ");
        assertFalse(field.isValidNumber());
        assertEquals("call me", field.getFormattedNumber());
        assertEquals("", field.getCountryCode());
    }
}
