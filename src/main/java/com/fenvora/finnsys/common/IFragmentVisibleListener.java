package com.fenvora.finnsys.common;

/**
 * Implemented by fragments that refresh themselves when their host shows them again.
 */
public interface IFragmentVisibleListener {

    void onFragmentVisible();
}
