/*
 * Finds phone numbers by passing an anchored pattern and a length-and-digit filter to
 * Scanners.gatherLinks, which adds the accepted results as PHONE spans.
 */
package com.quadania.component.link.internal;

import android.text.util.Linkify;

import com.quadania.component.link.LinkSpan;
import com.quadania.component.link.LinkType;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class PhoneScanner implements Scanner {

    private final static int PHONE_NUMBER_MIN_DIGITS = 5;
    private final static int PHONE_NUMBER_MAX_DIGITS = 18;

    /**
     * Accepts 11 digits starting with 1, or numbers starting with 0 followed by area and local
     * digits, with an optional tail of 1 to 4 digits. Every alternative is wrapped in ^ and $, and
     * no MULTILINE flag is set. So a number can match only when it forms the whole input.
     */
    private static final String expression = "((^1[0-9]{10}$)|(^0[1,2]{1}\\d{1}\\d{8}$)|(^0[3-9]{1}\\d{2}\\d{7,8}$)|(^0[1,2]{1}\\d{1}\\d{8}(\\d{1,4})$)|(^0[3-9]{1}\\d{2}\\d{7,8}(\\d{1,4})$))";
    public static final Pattern PHONE = Pattern.compile(
            expression
    );


    // Accepts matches of at most 18 characters containing at least 5 digits
    public static final Linkify.MatchFilter sPhoneNumberMatchFilter = new Linkify.MatchFilter() {
        @Override
        public final boolean acceptMatch(CharSequence s, int start, int end) {
            int digitCount = 0;

            // The length is checked before counting digits, so a match longer than 18 characters
            // is rejected at once. Example: "010-12345" is 9 characters long, and it is accepted
            // when the count reaches its fifth digit.
            if (end - start > PHONE_NUMBER_MAX_DIGITS) {
                return false;
            }
            for (int i = start; i < end; i++) {
                if (Character.isDigit(s.charAt(i))) {
                    if (++digitCount >= PHONE_NUMBER_MIN_DIGITS) {
                        return true;
                    }
                }
            }
            return false;


        }
    };

    @Override
    public void scan(ArrayList<LinkSpan> links, CharSequence s) {
        Scanners.gatherLinks(links, LinkType.PHONE, s, PHONE, sPhoneNumberMatchFilter);
    }

 }
