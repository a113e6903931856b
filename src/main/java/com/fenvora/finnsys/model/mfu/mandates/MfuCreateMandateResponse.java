package com.fenvora.finnsys.model.mfu.mandates;

/**
 * Reply to the MFU create-mandate call. No code in the project reads any field of it yet.
 */
public class MfuCreateMandateResponse {
}
