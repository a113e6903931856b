/*
 * Loads the current investor's cart through RestClient.callService once connectivity is confirmed,
 * sending the saved login and password when present, and turns the reply into pager pages.
 * fragments and titles are parallel lists indexed by page position. showCart rebuilds both and
 * sets a fresh adapter, the adapter reads them live, and the delete action calls the fragment at
 * the pager's current item.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.URLConstants;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.fragment.CartFragment;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The cart of the current investor (svc getcart): one tab with a CartFragment for each transaction
 * type it holds (N purchase, S SIP, R redemption, W switch), or one empty page when it holds none.
 * The delete action removes the checked items of the page shown.
 */
public class CartActivity extends AppCompatActivity {

    /** Transaction types in tab order, with their tab titles. */
    private static final String[] SUB_TXN_TYPES = {"N", "S", "R", "W"};
    /**
     * TITLES[i] is the tab title for SUB_TXN_TYPES[i], so both arrays must keep the same order and
     * length.
     */
    private static final String[] TITLES = {"Purchase", "SIP", "Redemption", "Switch"};

    /**
     * Position p here and in titles is page p of the pager; only showCart fills these lists.
     */
    private final List<CartFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        getSupportActionBar().setTitle("Cart");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));
        viewPager = findViewById(R.id.cart_pager);
        loadCart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_delete_cart:
                // The list is empty until a cart has loaded, or when loading failed, so this check
                // keeps delete from indexing into nothing.
                if (!fragments.isEmpty()) {
                    fragments.get(viewPager.getCurrentItem()).deleteSelectedItems();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadCart() {
        if (!NetworkUtil.isConnectedToInternet(this)) {
            DialogUtil.showNoInternetConnectionDialog(this);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Credentials go only when stored in the session; the cart is asked for by the current
        // investor id.
        if (SessionUtil.hasKey(this, "username")) {
            map.put("log", SessionUtil.getValueForKey(this, "username"));
        }
        if (SessionUtil.hasKey(this, "password")) {
            map.put("pwd", SessionUtil.getValueForKey(this, "password"));
        }
        map.put("svc", URLConstants.GET_CART);
        map.put("invid", Utility.getCurrentInvestorId(this));

        Utility.showProgressDialog(this);
        RestClient.callService(this, map, new GenericCallBackWrapper(this, new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                Utility.dismissProgressDialog();
                // A null body stops here with the dialog gone and no adapter set, so the pager is
                // blank and delete does nothing.
                if (response.body() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    // code 1 carries the items; code 0 is an empty cart
                    JSONArray results = jsonObject.getInt("code") == 1 ? jsonObject.getJSONArray("results") : new JSONArray();
                    // Any code other than 1, not just 0, gets an empty array and therefore the
                    // single empty page.
                    showCart(results);
                } catch (JSONException e) {
                    DialogUtil.showErrorDialog(CartActivity.this, getString(R.string.dialog_title_error),
                            getString(R.string.error_generic_with_error_code) + e.getMessage());
                }
            }

            @Override
            public void onResponseError() {
                // Only the dialog is dismissed on this path; no pages are built.
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
                DialogUtil.showErrorDialog(CartActivity.this, getString(R.string.dialog_title_error),
                        getString(R.string.error_generic_with_error_code) + t.getMessage());
            }
        }));
    }

    private void showCart(JSONArray results) {
        // The reply can arrive after the user has left; returning here avoids attaching fragments
        // to a finishing activity.
        if (isFinishing()) {
            return;
        }
        fragments.clear();
        titles.clear();
        for (int i = 0; i < SUB_TXN_TYPES.length; i++) {
            if (holds(results, SUB_TXN_TYPES[i])) {
                // Every page gets the whole results array along with its own type.
                fragments.add(CartFragment.newInstance(SUB_TXN_TYPES[i], results));
                titles.add(TITLES[i]);
            }
        }
        // With no rows of a known type there is still one page, so the pager and delete have an
        // index 0 to use.
        if (fragments.isEmpty()) {
            // The empty page offers to add products.
            fragments.add(CartFragment.newInstance(SUB_TXN_TYPES[0], results));
            titles.add(TITLES[0]);
        }
        // A new adapter makes the pager read the rebuilt lists; with
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the page on screen is resumed.
        viewPager.setAdapter(new CartPagerAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.cart_tabs);
        // setupWithViewPager builds the tabs from getPageTitle, so titles must be filled before
        // this call.
        tabLayout.setupWithViewPager(viewPager);
        // Tabs show only with two or more pages; one page, the empty one included, has no tab bar.
        tabLayout.setVisibility(fragments.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops at the first row of the type; entries that are not objects, or lack sub_txn_type, are
     * passed over because optJSONObject gives null and optString gives an empty string.
     */
    private static boolean holds(JSONArray results, String subTxnType) {
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.optJSONObject(i);
            if (item != null && subTxnType.equals(item.optString("sub_txn_type"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads fragments and titles at call time, so it reflects whatever showCart last built.
     */
    private class CartPagerAdapter extends FragmentPagerAdapter {

        CartPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
