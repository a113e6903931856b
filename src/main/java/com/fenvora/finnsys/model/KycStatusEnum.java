package com.fenvora.finnsys.model;

/**
 * KYC status values. Callers compare status text against name() ignoring case, e.g. the
 * "kyc_stat" session value or the status from the KYC check call.
 */
public enum KycStatusEnum {
    UNKNOWN,
    SUBMITTED,
    ACCEPTED,
    OK,
    FAILED,
    REJECTED
}
