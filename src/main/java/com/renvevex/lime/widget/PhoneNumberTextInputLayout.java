/*
 * Hosts a PhoneNumberEditText inside a Material TextInputLayout, building the child in code rather
 * than taking it from XML. Each constructor runs setup after super, and setup creates the child,
 * tags it, sets the hint from a string resource and adds it. Every other public method forwards to
 * that single child field, so listeners, text, country code, validity and the formatted number all
 * come from it.
 */
package com.renvevex.lime.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputLayout;
import com.renvevex.lime.R;

/**
 * Wrapper Layout for a Phone Number Text Input
 */
public class PhoneNumberTextInputLayout extends TextInputLayout {
    /**
     * Set on the inner edit text in setup, so other code can find the child by tag instead of by
     * id.
     */
    public static final String PHONE_EDIT_TEXT_TAG = "phone_edit_text_tag";

    /**
     * Assigned once in setup during construction and never replaced, so the forwarding methods can
     * use it without a null check.
     */
    private PhoneNumberEditText phoneNumberEditText;

    public PhoneNumberTextInputLayout(@NonNull Context context) {
        super(context);
        setup();
    }

    public PhoneNumberTextInputLayout(@NonNull Context context,
                                      @Nullable AttributeSet attrs) {
        super(context, attrs);
        setup();
    }
    public PhoneNumberTextInputLayout(@NonNull Context context,
                                      @Nullable AttributeSet attrs,
                                      int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    /**
     * Must run after super in every constructor, because getContext and getResources depend on the
     * parent view being initialised.
     */
    private void setup() {
        phoneNumberEditText = new PhoneNumberEditText(getContext());
        phoneNumberEditText.setTag(PHONE_EDIT_TEXT_TAG);
        setHint(getResources().getString(R.string.prompt_phone_number));
        // Added last, after the tag and hint are already in place.
        addView(phoneNumberEditText);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        phoneNumberEditText.addTextChangedListener(watcher);
    }

    public void setPhoneOnFocusChangeListener(View.OnFocusChangeListener l) {
        phoneNumberEditText.setOnFocusChangeListener(l);
    }

    /**
     * setup assigns no id to the child, so this returns whatever id the child holds.
     */
    public int getPhoneNumberViewId() {
        return phoneNumberEditText.getId();
    }

    /**
     * A null text gives an empty string, and other text is trimmed, so " 555 1234 " becomes "555
     * 1234".
     */
    public String getText() {
        if (phoneNumberEditText.getText() == null) {
            return "";
        }
        return phoneNumberEditText.getText().toString().trim();
    }

    /**
     * A null country code is mapped to an empty string, so callers never receive null.
     */
    public String getCountryCode() {
        return (phoneNumberEditText.getCountryCode() != null)
                ?phoneNumberEditText.getCountryCode()
                :"";
    }

    public boolean isValidNumber() {
        return phoneNumberEditText.isValidNumber();
    }

    /**
     * The format is fixed to E164 and is not a caller choice.
     */
    public String getFormattedNumber() {
        return phoneNumberEditText.getFormattedNumber(PhoneNumberEditText.Format.E164);
    }

    public void setText(String text) {
        phoneNumberEditText.setText(text);
    }
}
