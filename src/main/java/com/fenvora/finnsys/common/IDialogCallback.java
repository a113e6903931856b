package com.fenvora.finnsys.common;

/**
 * Result of a DialogUtil dialog. The first value names the choice ("Camera", "Gallery", or ""
 * for an OK button); the second is the value the dialog passes back (request tag or body text).
 */
public interface IDialogCallback {

    void dialogResponse(String response, String value);
}
