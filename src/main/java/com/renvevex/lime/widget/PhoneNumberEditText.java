package com.renvevex.lime.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.textfield.TextInputEditText;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * A phone number field. Numbers without a leading + are read as numbers of the device's country.
 */
public class PhoneNumberEditText extends TextInputEditText {

    /** The formats getFormattedNumber can give. */
    public enum Format {
        E164(PhoneNumberUtil.PhoneNumberFormat.E164),
        INTERNATIONAL(PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL),
        NATIONAL(PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

        final PhoneNumberUtil.PhoneNumberFormat format;

        Format(PhoneNumberUtil.PhoneNumberFormat format) {
            this.format = format;
        }
    }

    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    public PhoneNumberEditText(@NonNull Context context) {
        this(context, null);
    }

    public PhoneNumberEditText(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
    }

    @Nullable
    private Phonenumber.PhoneNumber parse() {
        String text = getText() == null ? "" : getText().toString().trim();
        if (text.isEmpty()) return null;
        try {
            return phoneNumberUtil.parse(text, Locale.getDefault().getCountry());
        } catch (NumberParseException e) {
            return null;
        }
    }

    /** The number's calling code with a leading + (for example "+1"), or null when unreadable. */
    @Nullable
    public String getCountryCode() {
        Phonenumber.PhoneNumber number = parse();
        return number == null ? null : "+" + number.getCountryCode();
    }

    public boolean isValidNumber() {
        Phonenumber.PhoneNumber number = parse();
        return number != null && phoneNumberUtil.isValidNumber(number);
    }

    /** The number in the given format; the text as typed when it cannot be read as a number. */
    public String getFormattedNumber(Format format) {
        Phonenumber.PhoneNumber number = parse();
        if (number == null)
            return getText() == null ? "" : getText().toString().trim();
        return phoneNumberUtil.format(number, format.format);
    }
}
