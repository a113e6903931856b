package com.fenvora.finnsys.common;

/**
 * Lets the host activity offer Back to its current fragment first.
 */
public interface IFragmentBackPressedListener {

    /**
     * Returns true when the fragment handled Back itself, false to let the activity go back.
     */
    boolean backPressed();
}
