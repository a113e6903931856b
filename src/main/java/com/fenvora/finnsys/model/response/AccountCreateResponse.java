package com.fenvora.finnsys.model.response;

/**
 * Reply of the transaction-account creation call (RestClient.createTxnAccount). No caller reads
 * anything from it yet, so it maps no fields; Gson ignores every key in the reply.
 */
public class AccountCreateResponse {
}
