/*
 * Turns raw phone strings into display form, first through libphonenumber's international
 * formatting and, when that parse fails, through the platform formatter with a region guessed from
 * the digits after a leading '+'.
 */
package com.renvevex.lime.misc;

import android.telephony.PhoneNumberUtils;

import androidx.annotation.Nullable;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import timber.log.Timber;

public class PhoneUtils {

    public static String getPrettyPhoneNumber(String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // With a null default region, libphonenumber can only parse numbers that start with
            // '+' and a country code; anything else throws and falls through to the fallback.
            return phoneUtil.format(phoneUtil.parse(phoneNumber, null),
                    PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (NumberParseException e) {
            Timber.e(e, "Error parsing phone number");
        }

        String countryCode = PhoneUtils.getCountryCode(phoneNumber);
        return PhoneNumberUtils.formatNumber(phoneNumber, countryCode);
    }

    @Nullable
    public static String getCountryCode(String s) {

        if (s.length() < 2) {
            return null;
        }

        if (s.charAt(0) != '+') {
            return null;
        }

        String result = null;
        StringBuilder builder = new StringBuilder();
        // Every digit prefix after '+' is tried as a calling code, and a later match overwrites an
        // earlier one, so for "+44" the prefix "4" gives nothing and "44" gives "GB".
        for (int i = 1; i < s.length(); i++) {
            char currentChar = s.charAt(i);

            if (!Character.isDigit(currentChar)) {
                // The country code is not digits, letters are included in the phone number
                return result;
            }

            builder.append(currentChar);
            String tmpResult = getCountryCodeTmp(builder.toString());
            if (tmpResult != null) {
                result = tmpResult;
            }
        }

        return result;
    }

    @Nullable
    private static String getCountryCodeTmp(String s) {
        try
        {
            // Long prefixes overflow int and throw, landing in the catch as null, so they never
            // replace a region already found.
            int countryCode = Integer.parseInt(s);
            String regionCode =  PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(countryCode);
            if (!"ZZ".equals(regionCode) && !"001".equals(regionCode))
                return regionCode;
            else
                return null;
        }
        catch (Exception exc)
        {
            return null;
        }
    }
}
