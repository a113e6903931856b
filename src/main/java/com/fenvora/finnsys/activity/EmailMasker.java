/*
 * Masks an email by keeping the local part's first three characters and appending "xxxx"; any
 * other input returns unchanged.
 */
package com.fenvora.finnsys.activity;

class EmailMasker {

    static String maskEmail(String emailAddress) {
        String maskedEmailAddress = emailAddress;

        if (emailAddress != null) {
            if (emailAddress.contains("@")) {
                // With several "@", text after the second is dropped: "abcd@x@y" gives
                // "abcxxxx@x".
                String[] split = emailAddress.split("@", -1);

                if (split[0].length() >= 3) {
                    String start = split[0].substring(0, 3);
                    maskedEmailAddress = start + "xxxx" + "@" + split[1];
                }
            }
        }
        return maskedEmailAddress;
    }

}
