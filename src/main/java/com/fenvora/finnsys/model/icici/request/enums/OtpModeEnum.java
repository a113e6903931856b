package com.fenvora.finnsys.model.icici.request.enums;

/**
 * What a sendTransactionOtp call does with the OTP: send it, resend it or validate the one the
 * user typed. getValue() is the text put in the request's mode field.
 */
public enum OtpModeEnum {
    SEND("SEND"),
    RESEND("RESEND"),
    VALIDATE("VALIDATE");

    private final String value;

    OtpModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
