package com.fenvora.finnsys.model.request;

/**
 * Body of the transaction-account creation call (RestClient.createTxnAccount). No caller sets any
 * value on it yet, so it carries no fields and Gson writes it as an empty JSON object.
 */
public class AccountRequest {
}
