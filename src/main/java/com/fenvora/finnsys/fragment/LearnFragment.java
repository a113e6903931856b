/*
 * Fetches the advisor's posts from the generic service endpoint once the view is built, sending
 * the stored credentials when present. The reply's "posts" array is kept in a field that the
 * adapter reads for both its count and each row. A successful reply replaces that array and
 * redraws the list; the empty label tracks whether the array ended up empty, and a failed call
 * shows it. Each row shows a type label from postType, the title and the date. A tap opens the
 * article screen with that post and the whole array as JSON text.
 */
package com.fenvora.finnsys.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.fenvora.finnsys.activity.ArticleDetailsActivity;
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
 * Learn tab: the advisor's news, articles, tips and announcements (svc newsandarticles). A tap
 * opens ArticleDetailsActivity with the post as "current_article", as the dashboard's article card
 * does, and all posts as "all_articles", from which it shows the related ones.
 */
public class LearnFragment extends Fragment {

    private RecyclerView rvArticles;
    private TextView tvNoArticles;
    /**
     * Empty until a reply with code 1 arrives, so the list starts with no rows.
     */
    private JSONArray posts = new JSONArray();

    public static LearnFragment newInstance() {
        return new LearnFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_learn, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvArticles = view.findViewById(R.id.rvArticles);
        tvNoArticles = view.findViewById(R.id.tvNoArticles);
        rvArticles.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvArticles.setAdapter(new ArticlesAdapter());
        getArticles();
    }

    private void getArticles() {
        Map<String, Object> queryMap = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            queryMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            queryMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        queryMap.put("svc", "newsandarticles");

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
                                // A missing "posts" key throws into the catch, which leaves the
                                // previously shown array in place.
                                posts = jsonObject.getJSONArray("posts");
                                rvArticles.getAdapter().notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after success, a non-1 code and a parse error alike, so the label
                        // always matches the current array.
                        tvNoArticles.setVisibility(posts.length() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onResponseError() {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (getActivity() != null) {
                            tvNoArticles.setVisibility(View.VISIBLE);
                        }
                    }
                }));
    }

    /**
     * Maps the numeric post type to its label; for example, 2 gives "News", and any id outside 1
     * to 4 gives an empty label.
     */
    private static String postType(int postTypeId) {
        switch (postTypeId) {
            case 1:
                return "Article";
            case 2:
                return "News";
            case 3:
                return "Tips";
            case 4:
                return "Announcement";
            default:
                return "";
        }
    }

    private class ArticlesAdapter extends RecyclerView.Adapter<ArticlesAdapter.ArticleViewHolder> {

        @NonNull
        @Override
        public ArticleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ArticleViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_learn_article, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ArticleViewHolder holder, int position) {
            final JSONObject post = posts.optJSONObject(position);
            // optInt returns 0 for a missing or non-numeric id, and postType shows 0 as an empty
            // label.
            holder.tvPostType.setText(postType(post.optInt("post_type_id")));
            holder.tvTitle.setText(post.optString("title"));
            holder.tvDate.setText(post.optString("date"));
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                intent.putExtra("current_article", post.toString());
                // The array is serialized at tap time, so the screen receives posts as they are at
                // that moment.
                intent.putExtra("all_articles", posts.toString());
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return posts.length();
        }

        /**
         * Looks up the three labels once per inflated row, so binding does not search the view
         * again.
         */
        class ArticleViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvPostType;
            private final TextView tvTitle;
            private final TextView tvDate;

            ArticleViewHolder(View itemView) {
                super(itemView);
                tvPostType = itemView.findViewById(R.id.tvPostType);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvDate = itemView.findViewById(R.id.tvDate);
            }
        }
    }
}
