package com.fenvora.finnsys.model.response;

/**
 * Reply of the captcha create and verify calls (the verify call returns a JSON array of these).
 * No caller reads anything from it yet, so it maps no fields; Gson ignores every key in the reply.
 */
public class CaptchaResponse {
}
