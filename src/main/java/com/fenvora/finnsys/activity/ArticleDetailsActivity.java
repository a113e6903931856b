/*
 * Displays one article's HTML in a WebView, with related articles listed below it and a proceed
 * action that leads into the scheme screens. The article arrives as a JSON string extra,
 * optionally together with the full article list. init parses both, wires the proceed button and
 * the RecyclerView, then calls populateData. populateData reads the scheme and category ids, sets
 * the title from the post type, loads the HTML and rebuilds relatedArticles. Tapping a related
 * item replaces currentArticle and reruns populateData, so the page, the ids and the list all
 * change in place without starting another activity.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ArticleDetailsActivity extends AppCompatActivity {

    private WebView webView;

    private RelatedArticlesAdapter relatedArticlesAdapter;

    private RecyclerView rvRelatedArticles;

    /**
     * Rebuilt from allArticles on each populateData call. It stays null when no article was
     * parsed, and the adapter then counts it as empty.
     */
    private JSONArray relatedArticles;
    private JSONArray allArticles;
    private JSONObject currentArticle;

    /**
     * An empty string means the article has no scheme or category link; the proceed button checks
     * schemeId first, then categoryId.
     */
    private String schemeId = "";
    private String categoryId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both common-UI flags select the same layout. Either layout has to provide the view ids
        // looked up below.
        if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.activity_article);
        } else {
            setContentView(R.layout.custom_activity_article);
        }
        setSupportActionBar(findViewById(R.id.toolbar));
        // This title stays for any post type outside 1 to 4; populateData replaces it for those
        // four.
        setTitle("Article");

        // Depends on the toolbar set as the action bar just above. The up arrow is routed to
        // onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow_white));

        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        rvRelatedArticles = findViewById(R.id.rvRelatedArticles);

        try {
            // Both parses share one try block. If the current article fails to parse, both fields
            // stay null: populateData then skips the article and leaves the related header visible
            // over an empty list.
            currentArticle = new JSONObject(getIntent().getStringExtra("current_article"));
            if (getIntent().hasExtra("all_articles")) {
                allArticles = new JSONArray(getIntent().getStringExtra("all_articles"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A scheme id leads to a server lookup and then the scheme details screen. Otherwise a
        // category id opens its recommended schemes. With neither, the general search screen
        // opens.
        findViewById(R.id.rlProceed).setOnClickListener(v -> {
            if(!TextUtils.isEmpty(schemeId)) {
                getSchemeDetails();
            } else if(!TextUtils.isEmpty(categoryId)) {
                showAvailableSchemes(categoryId);
            } else {
                Intent intent = new Intent(ArticleDetailsActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rvRelatedArticles.setLayoutManager(linearLayoutManager);

        relatedArticlesAdapter = new RelatedArticlesAdapter();

        rvRelatedArticles.setAdapter(relatedArticlesAdapter);

        populateData();
    }

    private void getSchemeDetails() {

        if (NetworkUtil.isConnectedToInternet(this)) {

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("sid", schemeId);
            params.put("gwname", SessionUtil.getValueForKey(this, "GWNAME"));

            Utility.showProgressDialog(this);

            // Posts sid and the stored GWNAME value to master.scheme.php; the reply body is JSON
            // text carrying a numeric code and a result array.
            RestClient.callFinnsysParent("master.scheme.php", params, new GenericCallBackWrapper<String>(this, new GenericResponseInterface<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Utility.dismissProgressDialog();
                    if (response.body() != null) {
                        try {
                            JSONObject responseJson = new JSONObject(response.body());
                            // Only code 0 with a non-empty result goes on, and the first result
                            // row is copied into named extras for SchemeDetailActivity. A non-zero
                            // code, a null body or a JSON error leaves the screen as it is, with
                            // no message.
                            if (responseJson.getInt("code") == 0) {
                                JSONArray jsonArray = responseJson.getJSONArray("result");
                                if (jsonArray.length() > 0) {
                                    JSONObject object = jsonArray.getJSONObject(0);
                                    Intent schemeDetailsIntent = new Intent(ArticleDetailsActivity.this, SchemeDetailActivity.class);

                                    schemeDetailsIntent.putExtra("schemeName", object.optString("SCHEME_NAME"));
                                    schemeDetailsIntent.putExtra("amcId", object.optString("AMC_ID"));
                                    schemeDetailsIntent.putExtra("assetType", object.optString("ASSET_TYPE_ID"));
                                    schemeDetailsIntent.putExtra("schemeType", object.optString("SCHEME_TYPE"));

                                    // CHANGE is passed only when it is present and not JSON null.
                                    // Otherwise optString would turn a JSON null into the text
                                    // "null".
                                    if (!object.isNull("CHANGE")) {
                                        schemeDetailsIntent.putExtra("change", object.optString("CHANGE"));
                                    }

                                    schemeDetailsIntent.putExtra("nav", object.optString("NAV"));
                                    schemeDetailsIntent.putExtra("navDate", object.optString("NAV_DATE"));
                                    schemeDetailsIntent.putExtra("riskName", object.optString("RISK_NAME"));
                                    // The sid sent on is the scheme id taken from this article,
                                    // not one read from the response.
                                    schemeDetailsIntent.putExtra("sid", schemeId);

                                    startActivity(schemeDetailsIntent);
                                } else {
                                    Toast.makeText(ArticleDetailsActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                                    return;
                                }
                            } else {
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }
                }

                @Override
                public void onResponseError() {
                    finish();
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    Toast.makeText(ArticleDetailsActivity.this, getString(R.string.generic_error), Toast.LENGTH_LONG).show();
                    finish();
                }
            }));

        } else {
            // Offline, only a toast is shown. The dismiss call also closes any progress dialog
            // that populateData may still have open.
            Utility.dismissProgressDialog();
            Toast.makeText(this, getString(R.string.internet_connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up categoryId, ignoring case, in the recommended_funds JSON array stored in the
     * session, and passes that category's schemelist as JSON text to SearchResultsActivity. The
     * loop does not stop at a match, so each matching category with a scheme list starts its own
     * results screen. When the key is absent, nothing happens.
     */
    private void showAvailableSchemes(String categoryId) {

        if(SessionUtil.hasKey(this, "recommended_funds")) {
            try {
                JSONArray categoryArray = new JSONArray(SessionUtil.getValueForKey(this, "recommended_funds"));

                for(int i=0; i<categoryArray.length(); i++) {
                    JSONObject catObject = categoryArray.getJSONObject(i);
                    if(catObject.optString("catg_id").equalsIgnoreCase(categoryId)) {
                        JSONArray arrayScheme = catObject.optJSONArray("schemelist");
                        if(arrayScheme != null) {
                            Intent intent = new Intent(this, SearchResultsActivity.class);
                            intent.putExtra("scheme_ids", arrayScheme.toString());
                            startActivity(intent);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void populateData() {
        if(currentArticle != null) {
            // The ids are read again for every article shown, so a related article without them
            // sends the proceed action back to the search fallback.
            schemeId = currentArticle.optString("scheme_id", "");
            categoryId = currentArticle.optString("catg_id", "");

            switch (currentArticle.optInt("post_type_id")) {
                case 1:
                    setTitle("Article");
                    break;
                case 2:
                    setTitle("News");
                    break;
                case 3:
                    setTitle("Tips");
                    break;
                case 4:
                    setTitle("Announcement");
                    break;
            }

            webView = findViewById(R.id.webView);

            // The dialog is dismissed by the onPageFinished callback of the WebViewClient set
            // below.
            Utility.showProgressDialog(this);
            int fontSize = 16;
            // The WebView scales its font size with the screen density itself, so 16 is given as is.
            webView.getSettings().setDefaultFontSize(fontSize);
            // Loads the article's html field as UTF-8 text; an article without that field loads an
            // empty page.
            webView.loadDataWithBaseURL("", currentArticle.optString("html"), "text/html", "UTF-8", "");
            webView.setWebViewClient(new
                                             WebViewClient() {
                                                 @Override
                                                 public void onPageFinished(WebView view, String url) {
                                                     Utility.dismissProgressDialog();
                                                 }
                                             });

            // Kept articles share the current catg_id, compared without case and required to be
            // non-empty, and have a different post_id. For example, with current post 7 in
            // category 3, posts 8 and 9 in category 3 are kept and post 7 is dropped. The list
            // starts empty each time, so it always follows the article now shown.
            relatedArticles = new JSONArray();
            if(allArticles != null) {
                for(int i=0; i<allArticles.length(); i++) {
                    JSONObject article = allArticles.optJSONObject(i);
                    if(article != null && (!TextUtils.isEmpty(article.optString("catg_id")) &&
                            article.optString("catg_id").equalsIgnoreCase(currentArticle.optString("catg_id")) &&
                            (!article.optString("post_id").equalsIgnoreCase(currentArticle.optString("post_id"))))) {
                        relatedArticles.put(article);
                    }
                }
            }
        }

        // When relatedArticles is null because no article was parsed, the header stays visible; it
        // is hidden only for a list that exists but is empty.
        if(relatedArticles != null && relatedArticles.length() == 0) {
            findViewById(R.id.tvRelatedArticles).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tvRelatedArticles).setVisibility(View.VISIBLE);
        }

        // A full refresh after every rebuild, including the rebuild triggered by tapping a related
        // item.
        relatedArticlesAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the activity's relatedArticles field directly instead of keeping its own copy, so the
     * rows only show a changed list after notifyDataSetChanged.
     */
    private class RelatedArticlesAdapter extends RecyclerView.Adapter<RelatedArticlesAdapter.RelatedArticleViewHolder> {

        @Override
        public int getItemCount() {
            if(relatedArticles != null) {
                return relatedArticles.length();
            } else {
                return 0;
            }
        }

        @Override
        public RelatedArticleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_related_article, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_item_related_article, parent, false);
            }

            return new RelatedArticleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RelatedArticleViewHolder holder, int position) {
            try {

                JSONObject jsonObject = relatedArticles.getJSONObject(position);

                holder.tvTitle.setText(jsonObject.optString("title"));

                // The click captures this row's JSON object and makes it the current article. The
                // web view then reloads and the related list is recomputed around it.
                holder.cvRelatedArticle.setOnClickListener(view -> {
                    currentArticle = jsonObject;
                    populateData();
                });

                // Cleared first because view holders are reused; otherwise a recycled row without
                // a thumbnail would keep the previous row's image.
                holder.imgNews.setImageDrawable(null);
                if (!TextUtils.isEmpty(jsonObject.optString("thumbnail"))) {

                    // The thumbnail is a Base64-encoded image. If the bytes do not decode, the
                    // bitmap is null and the image view is left empty.
                    byte[] decodedString = Base64.decode(jsonObject.optString("thumbnail"), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                    if (bitmap != null) {
                        holder.imgNews.setImageBitmap(bitmap);
                    }
                }
            } catch (Exception e) {
                // A failure while binding a row is only logged, and the row keeps whatever was set
                // before the error.
                e.printStackTrace();
            }
        }

        /**
         * Looks up the row's three views once when the row is inflated, so binding does not search
         * the layout again.
         */
        public class RelatedArticleViewHolder extends RecyclerView.ViewHolder {

            private ImageView imgNews;
            private TextView tvTitle;
            private CardView cvRelatedArticle;

            public RelatedArticleViewHolder(View view) {
                super(view);
                imgNews = view.findViewById(R.id.imgNews);
                tvTitle = view.findViewById(R.id.tvTitle);
                cvRelatedArticle = view.findViewById(R.id.cvRelatedArticle);
            }
        }
    }
}
