/*
 * Shows the cart items of one transaction type in a checkable list and sends the checked ones to
 * the next screen or deletes them on the server. The cart arrives as JSON text in the arguments
 * and is filtered by sub_txn_type into results, which the adapter reads directly.
 * selectedProductIds holds the checked ids and is shared by filtering, the row checkboxes, the
 * next button and deletion. After a delete, the server's reply is passed to reloadFragment, which
 * filters it again and redraws the list.
 */
package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.InvestActivity;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.listener.OnCartFragmentReloadListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CartFragment extends Fragment implements OnCartFragmentReloadListener {

    /**
     * Argument keys: the sub-transaction type ("N", "R", "S" or "W" in the adapter) and the whole
     * cart as JSON text.
     */
    private static final String ARG_SUB_TXN_TYPE = "param1";
    private static final String ARG_CART_ITEMS = "param2";

    /**
     * Only the cart items whose sub_txn_type matches the argument, and the list the adapter reads;
     * it is replaced on each reload.
     */
    private JSONArray results;
    private CartAdapter cartAdapter;

    /**
     * Ids of the checked rows. filterResults adds every matching id, so all items start checked,
     * and the row checkboxes add or remove ids. As a Set it holds each id once, but its iteration
     * order is not the list order.
     */
    private Set<Long> selectedProductIds;

    public CartFragment() {
        selectedProductIds = new HashSet<>();
    }

    /**
     * The cart goes in as a string because Bundle has no JSONArray type; onCreate parses it back.
     */
    public static CartFragment newInstance(String subTxnType, JSONArray cartItems) {
        CartFragment fragment = new CartFragment();
        Bundle args = new Bundle();
        args.putString(ARG_SUB_TXN_TYPE, subTxnType);
        args.putString(ARG_CART_ITEMS, cartItems.toString());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // Any JSON error is only printed, so results stays unset when the stored text
                // cannot be parsed.
                results = filterResults(getArguments().getString(ARG_SUB_TXN_TYPE), new JSONArray(getArguments().getString(ARG_CART_ITEMS)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view;

        // Both config flags choose the stock layout; otherwise the custom layout is used, and the
        // two must share the view ids looked up below.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            view = inflater.inflate(R.layout.fragment_cart, container, false);
        } else {
            view = inflater.inflate(R.layout.custom_fragment_cart, container, false);
        }

        if (Config.IS_ADMIN) {
            ((TextView) view.findViewById(R.id.tvExecute)).setText("SEND LINK");
        }

        RecyclerView cartRecycler = view.findViewById(R.id.cart_recycler);

        // With no matching items, the list and the next button are hidden and the empty-cart view
        // is shown instead.
        if (results.length() > 0) {
            cartRecycler.setHasFixedSize(true);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            cartRecycler.setLayoutManager(layoutManager);
            cartRecycler.setAdapter(cartAdapter = new CartAdapter());

            view.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order: an empty gateway name sends the user to video KYC
                    // before any selection check, then an empty selection stops with a toast.
                    if (TextUtils.isEmpty(Utility.getGwName(getActivity()))) {
                        startActivity(new Intent(getActivity(), VideoKYCActivity.class));
                    } else if (selectedProductIds.isEmpty()) {
                        Toast.makeText(getActivity(), "Please select at least one item to proceed.", Toast.LENGTH_LONG).show();
                    } else {
                        JSONArray jsonArray = new JSONArray();

                        String selectedJointName = "";

                        // Each selected id is matched by a scan of results, so the order in the
                        // outgoing array follows the set's order rather than the screen's order.
                        for (Long selectedProdId : selectedProductIds) {
                            for (int index = 0; index < results.length(); index++) {

                                try {
                                    JSONObject object = results.getJSONObject(index);
                                    if (selectedProdId.equals(object.getLong("id"))) {
                                        // Only items with a folio take part in the joint holder
                                        // check; items without a folio are added as they are.
                                        if (!TextUtils.isEmpty(object.optString("folio"))) {
                                            String jointName = "";
                                            // The holder label is the current user trimmed, plus "
                                            // joint " and each joint name present; for example
                                            // user "Asha" with joint_name1 "Ravi" gives "Asha
                                            // joint Ravi".
                                            if (!TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "current_selected_user"))) {
                                                jointName = SessionUtil.getValueForKey(getActivity(), "current_selected_user").trim();
                                            }
                                            if (!TextUtils.isEmpty(object.optString("joint_name1",""))) {
                                                jointName += " joint " + object.optString("joint_name1", "");
                                            }
                                            if (!TextUtils.isEmpty(object.optString("joint_name2",""))) {
                                                jointName += " joint " + object.optString("joint_name2", "");
                                            }
                                            // The first item with a folio sets the label, and any
                                            // later item whose label differs, ignoring case, shows
                                            // a dialog and leaves without starting the next
                                            // screen.
                                            if (TextUtils.isEmpty(selectedJointName)) {
                                                selectedJointName = jointName;
                                            } else if (!jointName.equalsIgnoreCase(selectedJointName)) {
                                                DialogUtil.showDialog(getActivity(), "", "The items selected have different joint holders. Please select items with same joint holders at one time to transact.");
                                                return;
                                            }
                                        }
                                        jsonArray.put(object);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }

                        // The selected items, the sub-transaction type and the shared holder label
                        // (empty if no selected item had a folio) are handed over as string
                        // extras.
                        Intent intent = new Intent(getActivity(), SelectInvestorActivity.class);
                        intent.putExtra("selectedProducts", jsonArray.toString());
                        intent.putExtra("subTxnType", getArguments().getString(ARG_SUB_TXN_TYPE));
                        intent.putExtra("joint_names", selectedJointName);
                        startActivity(intent);
                    }
                }
            });
        } else {

            cartRecycler.setVisibility(View.GONE);
            view.findViewById(R.id.btn_next).setVisibility(View.GONE);
            view.findViewById(R.id.no_cart_items).setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.btn_add_products).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An admin gets a fresh invest screen and this activity is closed, while others go
                // to the home screen's invest entry.
                if (Config.IS_ADMIN) {
                    startActivity(new Intent(getActivity(), InvestActivity.class));
                    getActivity().finish();
                } else {
                    Utility.goToHome(getActivity(), "home_invest");
                }
            }
        });

        // The next button is hidden whenever the investor being viewed is not the logged-in
        // investor, comparing ids without case, even if items are present.
        if (!Utility.getCurrentInvestorId(getActivity()).equalsIgnoreCase(Utility.getInvestorId(getActivity()))){
            view.findViewById(R.id.btn_next).setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvGroupHeadName = getView().findViewById(R.id.tvGroupHeadName);
        TextView tvGroupHeadEmail = getView().findViewById(R.id.tvGroupHeadEmail);
        TextView tvAdvisor = getView().findViewById(R.id.tvAdvisor);

        Utility.setHeader(getActivity(), tvGroupHeadName, tvGroupHeadEmail, tvAdvisor);
    }

    @Override
    public void reloadFragment(JSONArray array) {
        selectedProductIds.clear();
        results = filterResults(getArguments().getString(ARG_SUB_TXN_TYPE), array);
        cartAdapter.notifyDataSetChanged();
    }

    /**
     * @param subTxnType Need to filter base on 'sub_txn_type'
     * @return filtered JSONArray
     */
    private JSONArray filterResults(String subTxnType, JSONArray array) {
        JSONArray filteredArray = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject object = array.getJSONObject(i);
                if (subTxnType.equals(object.getString("sub_txn_type"))) {
                    filteredArray.put(object);
                    selectedProductIds.add(object.getLong("id"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return filteredArray;
    }

    public void deleteSelectedItems() {

        // An empty selection only shows a toast, and no request is made.
        if (selectedProductIds.size() == 0) {
            Toast.makeText(getActivity(), "Please select any item to delete.", Toast.LENGTH_LONG).show();
        } else {

            if (NetworkUtil.isConnectedToInternet(getActivity())) {

                StringBuilder ids = new StringBuilder();

                // Joins the ids with commas, for example 12 and 7 give "12,7", with the order
                // taken from the set.
                for (Long id : selectedProductIds) {
                    if (TextUtils.isEmpty(ids.toString())) {
                        ids.append(id + "");
                    } else {
                        ids.append("," + id);
                    }
                }

                Utility.showProgressDialog(getActivity());
                Map<String, Object> map = new HashMap<>();
                // The login fields are sent only when the session holds them. The request names
                // the deletecart service and the current investor id.
                if (SessionUtil.hasKey(getActivity(), "username")) {
                    map.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
                }

                if (SessionUtil.hasKey(getActivity(), "password")) {
                    map.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
                }

                map.put("svc", "deletecart");
                map.put("invid", SessionUtil.getValueForKey(getActivity(), "currentInvestorId"));
                map.put("del", ids);

                RestClient.callService(getActivity(), map, new GenericCallBackWrapper(getActivity(), new GenericResponseInterface<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        Utility.dismissProgressDialog();

                        // The reply is ignored once the fragment has left its activity or when the
                        // body is empty.
                        if (getActivity() != null && response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // Code 1 carries the remaining cart in results, which is filtered
                                // again. Code 0 is treated as an emptied cart, so an empty array
                                // is loaded. Any other code changes nothing.
                                if (jsonObject.getInt("code") == 1) {
                                    Toast.makeText(getActivity(), "Product has been deleted from your cart successfully.", Toast.LENGTH_LONG).show();
                                    // reload fragment
                                    reloadFragment(jsonObject.getJSONArray("results"));
                                } else if (jsonObject.getInt("code") == 0) {
                                    // reload fragment
                                    Toast.makeText(getActivity(), "Product has been deleted from your cart successfully.", Toast.LENGTH_LONG).show();
                                    reloadFragment(new JSONArray());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponseError() {
                        Utility.dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Utility.dismissProgressDialog();
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    }
                }));

            } else {
                DialogUtil.showNoInternetConnectionDialog(getActivity());
            }
        }
    }

    /**
     * Binds rows straight from the outer results and selectedProductIds, so it always shows the
     * current state after reloadFragment calls notifyDataSetChanged.
     */
    private class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartViewHolder> {

        @Override
        public int getItemCount() {
            return results.length();
        }

        @Override
        public CartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view;

            // Uses the same config flags as the fragment layout to pick the stock or custom row.
            if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_cart, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_cart, parent, false);
            }
            return new CartViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CartViewHolder holder, int position) {

            try {
                final JSONObject obj = results.getJSONObject(position);

                holder.target_scheme.setText(obj.optString("prod_name"));
                // A blank folio, after trimming, means the order opens a new folio.
                if (TextUtils.isEmpty(obj.optString("folio").trim())) {
                    holder.tvFolio.setText("New Folio will be created");
                } else {
                    holder.tvFolio.setText("Folio #   " + obj.optString("folio"));
                }

                // The fragment's own sub-transaction type, not a field of the item, decides how
                // the value rows are labelled. An unknown or missing type matches no case and
                // leaves the labels as they were.
                switch (getArguments().getString(ARG_SUB_TXN_TYPE, "")) {
                    case "N":
                        holder.tvLabel1.setText("Investment Amount");
                        holder.tvValue1.setText("Rs " + obj.optString("txn_amount"));
                        holder.tvLabel2.setVisibility(View.GONE);
                        holder.tvValue2.setVisibility(View.GONE);

                        break;
                    case "R":
                        holder.tvLabel1.setText("Sell");
                        // For redeem, all_units "N" shows the amount in rupees, or the unit count
                        // when txn_amount is empty; any other value shows "All Units". getString
                        // throws when all_units is missing, which jumps to the catch and skips the
                        // rest of this row.
                        if("N".equalsIgnoreCase(obj.getString("all_units"))) {
                            if("".equalsIgnoreCase(obj.optString("txn_amount")))
                                holder.tvValue1.setText(obj.optString("txn_units") + " Unit(s)");
                            else {
                                holder.tvValue1.setText("Rs " + obj.optString("txn_amount"));
                            }
                        } else {
                            holder.tvValue1.setText("All Units");
                        }
                        holder.tvLabel2.setVisibility(View.GONE);
                        holder.tvValue2.setVisibility(View.GONE);

                        break;
                    case "S":

                        holder.tvLabel1.setText("SIP Day");
                        holder.tvValue1.setText(obj.optString("sip_day"));
                        holder.tvLabel2.setText("SIP Amount");
                        holder.tvValue2.setText(obj.optString("sip_amt"));

                        break;
                    case "W":

                        holder.tvLabel1.setText("Switch");

                        // Switch uses the same amount, units or all-units rule as redeem, and also
                        // shows the target scheme row.
                        if ("N".equalsIgnoreCase(obj.getString("all_units"))) {
                            if("".equalsIgnoreCase(obj.optString("txn_amount")))
                                holder.tvValue1.setText(obj.optString("txn_units") + " Unit(s)");
                            else {
                                holder.tvValue1.setText("Rs " + obj.optString("txn_amount"));
                            }
                        } else {
                            holder.tvValue1.setText("All Units");
                        }

                        holder.tvLabel2.setVisibility(View.GONE);
                        holder.tvValue2.setVisibility(View.GONE);
                        holder.tvSwitchFrom.setVisibility(View.VISIBLE);
                        holder.rlSwitchTo.setVisibility(View.VISIBLE);
                        holder.new_target_scheme.setText(obj.optString("tgt_prod_name"));

                        break;
                }

                // The listener is removed first because holders are reused: otherwise setChecked
                // would fire the previous row's listener and add or remove the wrong id.
                holder.cart_checkbox.setOnCheckedChangeListener(null);

                if (selectedProductIds.contains(obj.getLong("id"))) {
                    holder.cart_checkbox.setChecked(true);
                } else {
                    holder.cart_checkbox.setChecked(false);
                }

                holder.cart_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        try {
                            if (isChecked) {
                                // The id is read from this row's object when the box changes, so
                                // the listener must be set again for each binding.
                                selectedProductIds.add(obj.getLong("id"));
                            } else {
                                selectedProductIds.remove(obj.getLong("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Both joint labels are hidden first because the holder may still show another
                // row's names. The second name is shown only when the first is present.
                holder.tvJoint1.setVisibility(View.GONE);
                holder.tvJoint2.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(obj.optString("joint_name1"))) {
                    holder.tvJoint1.setText("JointName 1: " + obj.optString("joint_name1"));
                    holder.tvJoint1.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(obj.optString("joint_name2"))) {
                        holder.tvJoint2.setText("JointName 2: " + obj.optString("joint_name2"));
                        holder.tvJoint2.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Looks up each row view once when the holder is created, so binding does not search the
         * view tree again.
         */
        public class CartViewHolder extends RecyclerView.ViewHolder {

            private CheckBox cart_checkbox;
            private RelativeLayout rlSwitchTo;
            private TextView tvSwitchFrom, target_scheme, tvFolio, tvLabel1, tvValue1, tvLabel2, tvValue2, new_target_scheme;
            private TextView tvJoint1, tvJoint2;

            public CartViewHolder(View itemView) {
                super(itemView);

                cart_checkbox = itemView.findViewById(R.id.cart_checkbox);
                rlSwitchTo = itemView.findViewById(R.id.rlSwitchTo);
                tvSwitchFrom = itemView.findViewById(R.id.tvSwitchFrom);
                target_scheme = itemView.findViewById(R.id.target_scheme);
                tvFolio = itemView.findViewById(R.id.tvFolio);
                tvLabel1 = itemView.findViewById(R.id.tvLabel1);
                tvValue1 = itemView.findViewById(R.id.tvValue1);
                tvLabel2 = itemView.findViewById(R.id.tvLabel2);
                tvValue2 = itemView.findViewById(R.id.tvValue2);
                new_target_scheme = itemView.findViewById(R.id.new_target_scheme);
                tvJoint1 = itemView.findViewById(R.id.tvJoint1);
                tvJoint2 = itemView.findViewById(R.id.tvJoint2);
            }
        }
    }
}
