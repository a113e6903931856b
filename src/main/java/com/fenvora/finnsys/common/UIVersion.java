package com.fenvora.finnsys.common;

/**
 * UI generations. Config.getUIVersion picks one; v2 loads the _v2 dashboard and goals fragments.
 */
public enum UIVersion {
    oldV1,
    v2
}
