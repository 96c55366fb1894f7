// Stand-in for the SMS service's client library (see the README).
// The lookup is real: libphonenumber parses the number and gives its region.
package com.solvidor.client.insight;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

import java.util.Locale;

public class InsightClient {

    // The number: international digits, with or without a leading +.
    public BasicInsightResponse getBasicNumberInsight(String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        String message = "Invalid number";
        try {
            PhoneNumber parsed = util.parse("+" + number.replaceFirst("^\\+", ""), null);
            if (util.isValidNumber(parsed)) {
                Locale country = new Locale("", util.getRegionCodeForNumber(parsed));
                return new BasicInsightResponse(InsightStatus.SUCCESS, "Success", country.getISO3Country());
            }
        } catch (NumberParseException e) {
            message = e.getMessage();
        }
        return new BasicInsightResponse(InsightStatus.INVALID_NUMBER, message, null);
    }
}
