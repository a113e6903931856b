package com.fenvora.finnsys.model.mfu.mandates;

/**
 * Body of the MFU create-mandate call. No code in the project sets any field of it yet.
 */
public class MfuCreateMandateDto {
}
