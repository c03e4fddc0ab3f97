/*
 * Formats and normalizes user-entered contact data. Phone numbers are formatted with
 * libphonenumber, and the input is returned unchanged when it cannot be parsed. Sanitizing strips
 * a number down to its digits and plus signs. Emails are trimmed and lowercased.
 */
package com.thegrizzlylabs.geniusfax.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber;
import com.thegrizzlylabs.common.LogUtil;

import java.util.Locale;

public class FormatUtils {

    private static final String TAG = "FormatUtils";

    public static String formatNumber(String number, PhoneNumberFormat format) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // With a null default region, only numbers in international form with a leading `+`
            // parse. For example, "+33 1 23 45 67 89" succeeds, while "01 23 45 67 89" throws and
            // is returned as typed.
            Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, null);

            return phoneUtil.format(phoneNumber, format);
        } catch (NumberParseException e) {
            LogUtil.log(TAG, "Unable to parse number: " + number);
            return number;
        }
    }

    public static String formatNumber(String number) {
        // The international format keeps the country code and groups the digits, for example "+33
        // 1 23 45 67 89".
        return formatNumber(number, PhoneNumberFormat.INTERNATIONAL);
    }

    public static String sanitizePhoneNumber(String number) {
        char character;
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<number.length(); i++) {
            character = number.charAt(i);
            // Digits and plus signs are kept wherever they appear. For example, "+1 (555)
            // 010-9999" becomes "+15550109999".
            if (Character.isDigit(character) || character == '+') {
                sb.append(character);
            }
        }
        return sb.toString();
    }

    public static String getSanitizedEmail(String email) {
        // `Locale.ROOT` keeps the lowercasing independent of the device language, such as the
        // Turkish dotted and dotless i.
        return email.trim().toLowerCase(Locale.ROOT);
    }
}
