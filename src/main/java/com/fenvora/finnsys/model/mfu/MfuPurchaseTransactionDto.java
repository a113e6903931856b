package com.fenvora.finnsys.model.mfu;

/**
 * Body of the MFU purchase call. No code in the project sets any field of it yet.
 */
public class MfuPurchaseTransactionDto {
}
