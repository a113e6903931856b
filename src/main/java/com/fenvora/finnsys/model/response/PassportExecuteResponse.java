package com.fenvora.finnsys.model.response;

/**
 * Reply of the onboardings/execute call for a passport (FinnsysApi.executePassport). No caller
 * reads anything from it yet, so it maps no fields; Gson ignores every key in the reply.
 */
public class PassportExecuteResponse {
}
