package com.fenvora.finnsys.listener;

import org.json.JSONArray;

/**
 * A cart page that can show a new cart: after items are deleted, it is handed the cart the server
 * returned and keeps the items of its own transaction type.
 */
public interface OnCartFragmentReloadListener {

    void reloadFragment(JSONArray array);
}
