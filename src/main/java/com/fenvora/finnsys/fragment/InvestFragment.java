/*
 * Requests the recommended fund categories from the generic service endpoint as soon as the view
 * exists, sending the stored credentials and, when the session has one, the risk id. On success
 * the reply's "recom" array replaces the categories field, is cached in the session under
 * "recommended_funds", and the adapter is told to redraw. The adapter reads that same field for
 * its count and rows, so the field is the only state shared between the request and the list. The
 * empty label shows whenever the array ends up empty or the call fails, and a tap on a row hands
 * that category's scheme list to the search results screen.
 */
package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.SearchResultsActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.SessionUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Invest tab: the advisor's recommended fund categories for the investor's risk profile (svc
 * fundrecom, cached as "recommended_funds" like the dashboard does). A tap opens
 * SearchResultsActivity with the category's scheme ids, as the dashboard's category cards do.
 */
public class InvestFragment extends Fragment {

    private RecyclerView rvCategories;
    private TextView tvNoCategories;
    /**
     * Starts as an empty array, so the adapter reports zero rows before the reply arrives; each
     * successful reply replaces it rather than appending.
     */
    private JSONArray categories = new JSONArray();

    public static InvestFragment newInstance() {
        return new InvestFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invest, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvCategories = view.findViewById(R.id.rvCategories);
        tvNoCategories = view.findViewById(R.id.tvNoCategories);
        rvCategories.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCategories.setAdapter(new CategoriesAdapter());
        getRecommendedFunds();
    }

    private void getRecommendedFunds() {
        Map<String, Object> queryMap = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            queryMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            queryMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        queryMap.put("svc", "fundrecom");
        // The risk id is sent only when it is non-empty; otherwise the request goes without it.
        if (!TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "risk_id"))) {
            queryMap.put("risk_id", SessionUtil.getValueForKey(getActivity(), "risk_id"));
        }

        RestClient.callService(getActivity(), queryMap,
                new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (getActivity() == null || response.body() == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.getInt("code") == 1) {
                                // getJSONArray throws when "recom" is missing, which jumps to the
                                // catch and leaves both the previous array and the cache
                                // unchanged.
                                categories = jsonObject.getJSONArray("recom");
                                // Stored as JSON text, so the list can be read back from the
                                // session without another request.
                                SessionUtil.saveValueForKey(getActivity(), "recommended_funds",
                                        categories.toString());
                                rvCategories.getAdapter().notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success, after a non-1 code and after a parse error alike, so
                        // the label always matches whatever categories holds at that point.
                        tvNoCategories.setVisibility(categories.length() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onResponseError() {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Only the label changes; categories keeps any rows it already had.
                        if (getActivity() != null) {
                            tvNoCategories.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }

    private class CategoriesAdapter extends RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder> {

        @NonNull
        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_invest_category, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            final JSONObject category = categories.optJSONObject(position);
            // A category without "schemelist" shows "0 funds", and tapping it does nothing.
            final JSONArray schemeList = category.optJSONArray("schemelist");
            int count = schemeList == null ? 0 : schemeList.length();
            holder.tvCategoryName.setText(category.optString("catg_name"));
            // The singular is used only for exactly one: 1 gives "1 fund", 3 gives "3 funds", 0
            // gives "0 funds".
            holder.tvFundCount.setText(count == 1 ? "1 fund" : count + " funds");
            holder.itemView.setOnClickListener(v -> {
                if (schemeList != null) {
                    Intent intent = new Intent(getActivity(), SearchResultsActivity.class);
                    // The scheme list goes over as JSON text, and catg_id is sent as
                    // recommendation_type.
                    intent.putExtra("scheme_ids", schemeList.toString());
                    intent.putExtra("recommendation_type", category.optString("catg_id"));
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.length();
        }

        /**
         * Looks up the two labels once per inflated row, so binding does not search the view
         * again.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvCategoryName;
            private final TextView tvFundCount;

            CategoryViewHolder(View itemView) {
                super(itemView);
                tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
                tvFundCount = itemView.findViewById(R.id.tvFundCount);
            }
        }
    }
}
