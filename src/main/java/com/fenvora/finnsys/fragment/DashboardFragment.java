/*
 * Shows a dashboard for the selected investor: portfolio value and CAGR, a featured article,
 * recommended-fund shortcuts, goal and cart counts and an account/KYC status card, and turns card
 * taps into activity launches. Most state lives in SessionUtil keys rather than fields. Network
 * callbacks write keys such as current_value, cagr, GWNAME, goalCount, cartCount and
 * recommended_funds, and the display methods read them back. The gateway request saves GWNAME
 * before it chains into callHomeService, which reads that name. Picking a group member rewrites
 * the selected-investor keys, clears the cached value and CAGR, and calls refreshPage, which
 * fetches whatever the cache lacks.
 */
package com.fenvora.finnsys.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.ArticleDetailsActivity;
import com.fenvora.finnsys.activity.CalculatorActivity;
import com.fenvora.finnsys.activity.CartActivity;
import com.fenvora.finnsys.activity.FSConsolidatePortfolioActivity;
import com.fenvora.finnsys.activity.GoalsActivity;
import com.fenvora.finnsys.activity.HomeActivity;
import com.fenvora.finnsys.activity.MyPurseActivity;
import com.fenvora.finnsys.activity.SearchResultsActivity;
import com.fenvora.finnsys.activity.SelectInvestorActivity;
import com.fenvora.finnsys.activity.VideoKYCActivity;
import com.fenvora.finnsys.api.GenericCallBackWrapper;
import com.fenvora.finnsys.api.GenericResponseInterface;
import com.fenvora.finnsys.api.RestClient;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.DialogUtil;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.common.NetworkUtil;
import com.fenvora.finnsys.common.SessionUtil;
import com.fenvora.finnsys.common.Utility;
import com.fenvora.finnsys.model.KycStatusEnum;
import com.fenvora.finnsys.model.response.CheckKycResponse;
import com.github.mikephil.charting.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for every dashboard card registered in init. IFragmentVisibleListener
 * lets the host trigger onFragmentVisible. init casts the host to HomeActivity, so the fragment
 * has to be hosted by one.
 */
public class DashboardFragment extends Fragment implements View.OnClickListener,
        IFragmentVisibleListener {

    private TextView tvTitle;
    private TextView tvPostType;
    private TextView tvDescription;
    private TextView tvDescription2;
    private ImageView imgNews;
    private TextView tvAdvisorName;
    private RelativeLayout rlGoalPresent;
    private RelativeLayout rlNoGoalPresent;
    private TextView tvGoalCount;
    private LinearLayout llCartCount;
    private TextView tvCartCount;
    private TextView tvCartDetails;
    private TextView tvCartPendingItems;
    private TextView tvGoalsToTrack;
    /**
     * Spinner over the current value. getCurrentValue shows it before each request and hides it
     * only when the response has code 1 or the call fails.
     */
    private ProgressBar progressCurrentValue;
    /**
     * Made visible only when a group member is picked. It is hidden together with
     * progressCurrentValue when getCurrentValue completes.
     */
    private ProgressBar progressCagr;
    private CardView cvAccountStatus;
    private ImageView imgAccountStatus;
    private TextView tvAccountStatus;
    private TextView tvStatusDetails;
    private TextView tvAccountAction;
    /**
     * Picker entries in the order createUserList builds them. onItemSelected maps picker indices
     * back to session data through this order.
     */
    private ArrayList<String> userList;
    private TextView tvAccountStatusLabel;
    private CardView cvArticle;
    private TextView tvGoodInvesting;
    private TextView tvRecommendedFunds;
    private HorizontalScrollView scrollRecommendedFunds;
    private SwipeRefreshLayout swipeToRefresh;
    private TextView tvCurrentValue;
    private TextView tvCagr;

    /**
     * Takes no arguments, because everything the fragment needs is read from the session once its
     * view exists.
     */
    public static DashboardFragment newInstance() {
        return new DashboardFragment();
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        // The custom layout is used unless Config.IS_COMMON or Config.IS_CUSTOM_WITH_COMMON_UI is
        // set. Both layouts must provide every id that init and the later methods look up, or
        // findViewById returns null and the calls on that view fail.
        if (!(Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI)) {
            return inflater.inflate(R.layout.custom_fragment_dashboard, container, false);
        } else {
            return inflater.inflate(R.layout.fragment_dashboard, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs here rather than in onCreateView because every lookup in it goes through
        // getView(), which is only set once onCreateView has returned.
        init();
    }

    /**
     * Binds views, wires click targets, fixes session defaults and starts the dashboard requests.
     * The article, recommended-fund and gateway/home requests return asynchronously and update
     * these views later.
     */
    private void init() {
        swipeToRefresh = getView().findViewById(R.id.dashboard_fragment);
        getView().findViewById(R.id.cvMyPurse).setOnClickListener(this);
        getView().findViewById(R.id.cvBetterThanSavings).setOnClickListener(this);
        getView().findViewById(R.id.cvInvestFD).setOnClickListener(this);
        getView().findViewById(R.id.cvInvestTaxSavings).setOnClickListener(this);
        getView().findViewById(R.id.cvLongTermWealth).setOnClickListener(this);
        getView().findViewById(R.id.cvForMonthlyIncome).setOnClickListener(this);
        getView().findViewById(R.id.cvVeryHighRisk).setOnClickListener(this);
        getView().findViewById(R.id.cvGoals).setOnClickListener(this);
        getView().findViewById(R.id.cvCart).setOnClickListener(this);
        getView().findViewById(R.id.cvSIPCalculator).setOnClickListener(this);
        getView().findViewById(R.id.cvLumpsumCalculator).setOnClickListener(this);
        getView().findViewById(R.id.cvEmiCalculator).setOnClickListener(this);
        cvAccountStatus = getView().findViewById(R.id.cvAccountStatus);
        imgAccountStatus = getView().findViewById(R.id.imgAccountStatus);
        tvAccountStatus = getView().findViewById(R.id.tvAccountStatus);
        tvStatusDetails = getView().findViewById(R.id.tvStatusDetails);
        tvAccountAction = getView().findViewById(R.id.tvAccountAction);

        cvArticle = getView().findViewById(R.id.cvArticle);
        tvGoodInvesting = getView().findViewById(R.id.tvGoodInvesting);
        // These views are searched inside cvArticle's subtree, so the article card must contain
        // these ids.
        tvPostType = cvArticle.findViewById(R.id.tvPostType);
        tvTitle = cvArticle.findViewById(R.id.tvTitle);
        tvDescription = cvArticle.findViewById(R.id.tvDescription);
        tvDescription2 = cvArticle.findViewById(R.id.tvDescription2);
        imgNews = cvArticle.findViewById(R.id.imgNews);
        tvAdvisorName = getView().findViewById(R.id.tvAdvisorName);
        tvRecommendedFunds = getView().findViewById(R.id.tvRecommendedFunds);
        scrollRecommendedFunds = getView().findViewById(R.id.scrollRecommendedFunds);

        rlGoalPresent = getView().findViewById(R.id.rlGoalPresent);
        rlNoGoalPresent = getView().findViewById(R.id.rlNoGoalPresent);
        tvGoalCount = getView().findViewById(R.id.tvGoalCount);

        llCartCount = getView().findViewById(R.id.llCartCount);
        tvCartCount = getView().findViewById(R.id.tvCartCount);
        tvCartDetails = getView().findViewById(R.id.tvCartDetails);
        tvCartPendingItems = getView().findViewById(R.id.tvCartPendingItems);
        tvGoalsToTrack = getView().findViewById(R.id.tvGoalsToTrack);

        progressCurrentValue = getView().findViewById(R.id.progressCurrentValue);
        progressCagr = getView().findViewById(R.id.progressCagr);

        tvAccountStatusLabel = getView().findViewById(R.id.tvAccountStatusLabel);

        // When the selected investor is the logged-in investor and groupId is absent or empty, the
        // "(Group Head)" marker is stripped from the stored current_selected_user. refreshPage
        // greets with that value, so the greeting then shows the plain name.
        if (Utility.getCurrentInvestorId(getActivity())
                .equalsIgnoreCase(Utility.getInvestorId(getActivity()))) {
            if (!SessionUtil.hasKey(getActivity(), "groupId")
                    || TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "groupId"))) {
                SessionUtil.saveValueForKey(getActivity(), "current_selected_user",
                        (SessionUtil.getValueForKey(getActivity(),
                                "current_selected_user")
                                .replace("(Group Head)", "")));
            }
        }

        // If a groupId key exists, the header becomes a member picker. The tagline is hidden, the
        // change-user row is shown, and a tap on rlTop opens the list built by createUserList.
        if (SessionUtil.hasKey(getActivity(), "groupId")) {
            getView().findViewById(R.id.tvOneStopSolution).setVisibility(View.GONE);
            getView().findViewById(R.id.llChangeUser).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.rlTop).setOnClickListener(this);
        }

        tvCurrentValue = getView().findViewById(R.id.tvCurrentValue);
        tvCagr = getView().findViewById(R.id.tvCagr);

        // The value is refetched here only while HomeActivity reports that it has not yet been
        // refreshed, and only when a cached current_value exists. The flag is set right after, so
        // later runs of init skip this fetch. With nothing cached, refreshPage does the fetch
        // instead.
        if (!((HomeActivity) getActivity()).isValueRefreshed()) {
            if (!TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(),
                    "current_value"))) {
                getCurrentValue();
            }
        }
        ((HomeActivity) getActivity()).setValueRefreshed(true);

        // A pull re-runs the value, gateway/home, article and recommended-fund requests. Goal and
        // cart counts refresh through the gateway-to-home chain.
        swipeToRefresh.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once. Progress is shown instead by
            // progressCurrentValue and by the dialog that the gateway and home requests manage.
            swipeToRefresh.setRefreshing(false);
            getCurrentValue();
            fetchPlatformInvestorInfo();
            getArticle();
            getRecommendedFunds();
        });

        tvAdvisorName.setText(SessionUtil.getValueForKey(getActivity(), "advisor_name"));

        // userList has to exist before any tap on rlTop, because onClick and the member dialog
        // index into it.
        createUserList();
        fetchPlatformInvestorInfo();
        getArticle();
        getRecommendedFunds();

        rlGoalPresent.setOnClickListener(this);

        // Individual view is the default: an unset flag is stored as "true", so a first session
        // shows one investor's data rather than the group's.
        if (TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(),
                "individualPortfolioView"))) {
            SessionUtil.saveValueForKey(getActivity(), "individualPortfolioView",
                    Boolean.toString(true));
        }

        // With no stored selection, the logged-in investorId becomes the current investor. These
        // defaults are written after the reads earlier in this method, so those reads still see
        // the session as it was before.
        if (TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(),
                "currentInvestorId"))) {
            SessionUtil.saveValueForKey(getActivity(),
                    "currentInvestorId", SessionUtil.getValueForKey(getActivity(),
                            "investorId"));
        }

        // Goal and cart cards are first drawn from the counts cached in the session.
        // callHomeService saves fresh counts and calls both methods again when its response
        // arrives.
        checkGoalCount();
        checkCartCount();
    }

    /**
     * Index 0 is the logged-in investor, followed by each secondary investor in JSON order, then
     * "All Members" when groupId exists. Example: primary A in a group with secondaries B and C
     * gives [A (Group Head), B, C, All Members], so picker index 2 maps to secondaryInvestors[1].
     */
    private void createUserList() {
        userList = new ArrayList<>();

        String investorName = SessionUtil.getValueForKey(getActivity(),
                "investorName");

        if (SessionUtil.hasKey(getActivity(), "groupId")) {
            investorName = investorName + " (Group Head)";
        }

        userList.add(investorName);

        // If the stored JSON fails partway, the names added before the failure are kept. The "All
        // Members" entry outside the try is still appended.
        if (SessionUtil.hasKey(getActivity(), "secondaryInvestors")) {
            try {
                JSONArray secondaryInvestorArray = new JSONArray(
                        SessionUtil.getValueForKey(getActivity(),
                                "secondaryInvestors"));

                for (int i = 0; i < secondaryInvestorArray.length(); i++) {
                    String memberName = secondaryInvestorArray.getJSONObject(i).getString("invname");
                    userList.add(memberName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (SessionUtil.hasKey(getActivity(), "groupId")) {
            userList.add("All Members");
        }
    }

    /**
     * Calls the pandl service for the current investor or the group and adds up every result's
     * currval into the displayed total. It shows the reported CAGR and caches both values for
     * refreshPage.
     */
    private void getCurrentValue() {
        Map<String, Object> queryMap = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            queryMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            queryMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        queryMap.put("svc", "pandl");
        queryMap.put("tojson", 1);
        queryMap.put("retperc", 0);
        // In individual view the request carries the current investor id. Otherwise it sends the
        // stored groupId in place of an investor id.
        if (Utility.isIndividualPortfolioView(getActivity())) {
            queryMap.put("invid", Utility.getCurrentInvestorId(getActivity()));
        } else {
            queryMap.put("group_id", SessionUtil.getValueForKey(getActivity(),
                    "groupId"));
        }

        progressCurrentValue.setVisibility(View.VISIBLE);

        RestClient.callService(getActivity(), 180, queryMap,
                new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        // Views are updated only when the payload code is 1. Any other code leaves
                        // the spinner visible and the previous text in place.
                        if (jsonObject.getInt("code") == 1) {
                            JSONArray resultsArray = jsonObject.getJSONArray("results");
                            double currentValue = 0;
                            // Commas are stripped before parsing, so currval strings "1,20,000.50"
                            // and "30,000" add up to 150000.5. That total is shown with a rupee
                            // sign through Utility.currencyFormat.
                            for (int i = 0; i < resultsArray.length(); i++) {
                                currentValue += Double.parseDouble(resultsArray.getJSONObject(i)
                                        .getString("currval").replaceAll(",", ""));
                            }
                            tvCurrentValue.setText("\u20b9" +
                                    Utility.currencyFormat(currentValue));

                            String cagr = jsonObject.optString("cagr");

                            // An empty cagr leaves tvCagr untouched. Otherwise the string must be
                            // all digits after dropping one leading minus, every % and comma, and
                            // every dot. Example: "-12.5%" becomes "125", passes, and shows
                            // "-12.5% P.A." in red because -12.5 is below zero. A value like "n/a"
                            // fails the check and shows N/A in red.
                            if (!cagr.trim().equalsIgnoreCase("")) {
                                if (!TextUtils.isDigitsOnly(cagr.replaceFirst("^-", "").replace("%", "")
                                        .replace(",", "").replace(".", ""))) {
                                    tvCagr.setText("N/A");
                                    tvCagr.setTextColor(ContextCompat.getColor(getActivity(),
                                            R.color.app_red));
                                } else {
                                    tvCagr.setText(cagr + " " + "P.A.");

                                    if (getActivity() != null) {
                                        if (Double.parseDouble(cagr.replace("%", "")
                                                .replace(",", "")) >= 0) {
                                            tvCagr.setTextColor(ContextCompat
                                                    .getColor(getActivity(), R.color.color_23BC26));
                                        } else {
                                            tvCagr.setTextColor(ContextCompat
                                                    .getColor(getActivity(), R.color.app_red));
                                        }
                                        // Only a CAGR that passed the digit check is cached. An
                                        // N/A result leaves the earlier cached value unchanged.
                                        SessionUtil.saveValueForKey(getActivity(),
                                                "cagr", jsonObject.optString("cagr"));
                                    }

                                }
                            }

                            progressCurrentValue.setVisibility(View.GONE);
                            progressCagr.setVisibility(View.GONE);

                            // Stored as Double's string form, for example "150000.5". refreshPage
                            // parses it back with Double.parseDouble to redraw without a request.
                            if (getActivity() != null) {
                                SessionUtil.saveValueForKey(getActivity(),
                                        "current_value", currentValue + "");
                            }

                            // Now that a value exists, the value block is revealed and the header
                            // tap is wired.
                            setInitialState();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onResponseError() {
            }

            // A failed call shows an error dialog with the throwable's message appended and hides
            // both spinners. The attachment check avoids calling getString on a detached fragment,
            // which would throw.
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() != null) {
                    String errorMessage = getString(R.string.error_current_value_with_error_code)
                            + t.getMessage();
                    DialogUtil.showDialog(getActivity(),
                            getString(R.string.dialog_title_error), errorMessage);
                    progressCurrentValue.setVisibility(View.GONE);
                    progressCagr.setVisibility(View.GONE);
                }
            }
        }));
    }

    /**
     * Fetches dashboard news with for_dashboard set to 1 and shows only the first post. Errors and
     * failures are ignored, so the article card stays in its layout state.
     */
    private void getArticle() {
        Map<String, Object> queryMap = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            queryMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            queryMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        queryMap.put("svc", "newsandarticles");
        queryMap.put("for_dashboard", 1);

        RestClient.callService(getActivity(), queryMap,
                new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        if (response.body() != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response.body());
                                // An empty posts array leaves the article card as it was.
                                if (jsonObject.getInt("code") == 1) {
                                    JSONArray postsArray = jsonObject.getJSONArray("posts");
                                    if (postsArray != null && postsArray.length() > 0) {
                                        setArticle(postsArray.getJSONObject(0));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponseError() {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                }));
    }

    /**
     * Fills the article card with the title, a description split over two text views, a coloured
     * type label, the thumbnail and a tap handler. The card and its heading become visible only at
     * the end.
     */
    private void setArticle(final JSONObject jsonObject) {
        try {
            tvTitle.setText(jsonObject.optString("title"));

            // maxChars is a 180dp width divided by 12dp per character, then multiplied by 5. If
            // both conversions use the same density, that is 15 characters times 5, or 75.
            int textWidth = Utility.dp2px(getActivity(), 180);
            int maxCount = (int) (textWidth /
                    Utils.convertDpToPixel(12));
            int maxChars = maxCount * 5;
            int spacePos = maxChars;

            if (jsonObject.optString("desc") != null && jsonObject.optString("desc").length() > maxChars) {
                String str = jsonObject.optString("desc").substring(0, maxChars);

                // Break the first part of the description at the last word boundary
                for (int i = str.length() - 1; i >= 0; i--) {
                    if (str.charAt(i) == ' ') {
                        // spacePos points just past the last space within the first maxChars
                        // characters, so the space stays with the first part. Example: with
                        // maxChars 75 and the last space at index 70, the first view gets
                        // characters 0 to 70 and the second starts at 71. With no space at all,
                        // spacePos stays at 75 and the split falls mid-word.
                        spacePos = i + 1;
                        break;
                    }
                }
                tvDescription.setText(jsonObject.optString("desc").substring(0, spacePos));

                // tvDescription2 is set only when text remains after the split point.
                if (jsonObject.optString("desc").length() > spacePos) {
                    tvDescription2.setText(jsonObject.optString("desc")
                            .substring(spacePos, jsonObject.optString("desc").length()));
                }
            } else {
                // A short description goes wholly into the first view, and tvDescription2 is not
                // touched here.
                tvDescription.setText(jsonObject.optString("desc"));
            }

            // post_type_id selects the label text and its background colour. A value of 0, a
            // missing id, or any value other than 1 to 4 leaves the label as it already was.
            int postTypeId = jsonObject.optInt("post_type_id", 0);
            switch (postTypeId) {
                case 0: {
                    break;
                }
                case 1: {
                    tvPostType.setText("Article");
                    setBackGroundColor(tvPostType, "#6895F7");
                    break;
                }
                case 2: {
                    tvPostType.setText("News");
                    setBackGroundColor(tvPostType, "#E16E38");
                    break;
                }
                case 3: {
                    tvPostType.setText("Tips");
                    setBackGroundColor(tvPostType, "#9E7E59");
                    break;
                }
                case 4: {
                    tvPostType.setText("Announcement");
                    setBackGroundColor(tvPostType, "#9859A2");
                    break;
                }
            }

            // The thumbnail is loaded only when the post has one. Otherwise imgNews keeps whatever
            // it currently shows.
            if (!TextUtils.isEmpty(jsonObject.optString("thumbnail"))) {
                Picasso.with(getActivity()).load(jsonObject.optString("thumbnail"))
                        .into(imgNews);
            }

            // The whole post JSON is handed to ArticleDetailsActivity as the current_article
            // string extra.
            cvArticle.setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), ArticleDetailsActivity.class);
                intent.putExtra("current_article", jsonObject.toString());
                startActivity(intent);
            });

            // Reached only when nothing above threw. A failure is caught below and leaves the card
            // and its heading at their earlier visibility.
            tvGoodInvesting.setVisibility(View.VISIBLE);
            cvArticle.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the fundrecom recommendations and caches the recom array under recommended_funds.
     * showAvailableSchemes reads that cache when a category card is tapped, so taps before this
     * succeeds find no schemes.
     */
    private void getRecommendedFunds() {
        Map<String, Object> queryMap = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            queryMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            queryMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }
        queryMap.put("svc", "fundrecom");
        queryMap.put("risk_id", "fundrecom");

        RestClient.callService(getActivity(), queryMap,
                new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        if (response.body() != null) {
                            try {
                                if (getActivity() != null) {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    if (jsonObject.getInt("code") == 1) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("recom");
                                        if (jsonArray != null) {
                                            SessionUtil.saveValueForKey(getActivity(),
                                                    "recommended_funds",
                                                    jsonArray.toString());
                                            // The recommended-funds heading and scroll row appear
                                            // only once the cache has been written.
                                            tvRecommendedFunds.setVisibility(View.VISIBLE);
                                            scrollRecommendedFunds.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponseError() {
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                    }
                }));
    }

    /**
     * Handles taps on the cards registered in init and on rlTop. risk_name, which callHomeService
     * saves from the home response, is read up front for the category cards.
     */
    @Override
    public void onClick(View v) {
        String riskCategory = SessionUtil
                .getValueForKey(getActivity(), "risk_name");
        switch (v.getId()) {
            case R.id.cvMyPurse:
            case R.id.cvBetterThanSavings:
                // Without a gateway name from Utility.getGwName the user is sent to video KYC.
                // With one, the user goes to MyPurseActivity.
                if (TextUtils.isEmpty(Utility.getGwName(getActivity()))) {
                    startActivity(new Intent(getActivity(), VideoKYCActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), MyPurseActivity.class));
                }
                break;
            // CalculatorActivity receives calculator_type: the SIP card sends 1, the lumpsum card
            // 2 and the EMI card 3.
            case R.id.cvSIPCalculator: {
                Intent intent = new Intent(getActivity(), CalculatorActivity.class);
                intent.putExtra("calculator_type", 1);
                startActivity(intent);
                break;
            }
            case R.id.cvLumpsumCalculator: {
                Intent intent = new Intent(getActivity(), CalculatorActivity.class);
                intent.putExtra("calculator_type", 2);
                startActivity(intent);
                break;
            }
            case R.id.cvEmiCalculator: {
                Intent intent = new Intent(getActivity(), CalculatorActivity.class);
                intent.putExtra("calculator_type", 3);
                startActivity(intent);
                break;
            }
            case R.id.cvCart:
                startActivity(new Intent(getActivity(), CartActivity.class));
                break;
            case R.id.cvGoals:
            case R.id.rlGoalPresent:
                startActivity(new Intent(getActivity(), GoalsActivity.class));
                break;
            // Category cards pass the id that showAvailableSchemes compares with each
            // recommendation's catg_id. A conservative profile gets a warning first for ids 2 and
            // 4. A conservative or moderate profile gets one for 3, 5 and 6. Matching ignores
            // case, and any other risk name goes straight to the schemes.
            case R.id.cvInvestFD:
                if (riskCategory.equalsIgnoreCase("conservative")) {
                    showUnsuitableRiskCategoryAlert(riskCategory, "2");
                } else {
                    showAvailableSchemes("2");
                }
                break;
            case R.id.cvForMonthlyIncome:
                if (riskCategory.equalsIgnoreCase("conservative")
                || riskCategory.equalsIgnoreCase("moderate")) {
                    showUnsuitableRiskCategoryAlert(riskCategory, "3");
                } else {
                    showAvailableSchemes("3");
                }
                break;
            case R.id.cvInvestTaxSavings:
                if (riskCategory.equalsIgnoreCase("conservative")) {
                    showUnsuitableRiskCategoryAlert(riskCategory, "4");
                } else {
                    showAvailableSchemes("4");
                }
                break;
            case R.id.cvVeryHighRisk:
                if (riskCategory.equalsIgnoreCase("conservative")
                        || riskCategory.equalsIgnoreCase("moderate")) {
                    showUnsuitableRiskCategoryAlert(riskCategory, "6");
                } else {
                    showAvailableSchemes("6");
                }
                break;
            case R.id.cvLongTermWealth:
                if (riskCategory.equalsIgnoreCase("conservative")
                        || riskCategory.equalsIgnoreCase("moderate")) {
                    showUnsuitableRiskCategoryAlert(riskCategory, "5");
                } else {
                    showAvailableSchemes("5");
                }
                break;
            case R.id.rlTop: {
                // When the list holds only one entry, an informational dialog replaces the picker
                // and the method returns.
                if (userList.size() == 1) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Oops - you have no members added in your group. Ask your distributor to add members in your Group, if you need.")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    return;
                }

                // The dialog lists userList, and the listener below maps the chosen index back to
                // the session data.
                ListDialogFragment fragment = ListDialogFragment.newInstance("Group Members",
                        "Please select group member to proceed", userList);
                fragment.setListDialogListener(new ListDialogFragment.ListDialogListener() {
                    @Override
                    public void onItemSelected(int which) {
                        // Works out whether the choice differs from the current view and, if it
                        // does, writes the new individualPortfolioView and currentInvestorId.
                        // Picking the current selection again leaves dataChanged false, so nothing
                        // is redrawn.
                        boolean individualPortfolioView = Utility.isIndividualPortfolioView(getActivity());
                        boolean dataChanged = false;
                        if (userList.get(which).equals("All Members")) {
                            if (!individualPortfolioView) {
                                // No need to do anything as individual portfolio view is not applied
                            } else {
                                // All Members turns individual view off but leaves
                                // currentInvestorId unchanged.
                                dataChanged = true;
                                SessionUtil.saveValueForKey(getActivity(),
                                        "individualPortfolioView",
                                        Boolean.toString(false));
                            }
                        } else if (which == 0) {
                            // Index 0 is the logged-in investor. Choosing it counts as a change
                            // when group view is active or another member is selected, and it
                            // resets currentInvestorId to investorId.
                            if (!individualPortfolioView
                                    || !Utility.getCurrentInvestorId(getActivity())
                                    .equalsIgnoreCase(SessionUtil.getValueForKey(getActivity(), "investorId"))) {
                                dataChanged = true;
                                SessionUtil.saveValueForKey(getActivity(),
                                        "individualPortfolioView", Boolean.toString(true));
                                SessionUtil.saveValueForKey(getActivity(),
                                        "currentInvestorId",
                                        SessionUtil.getValueForKey(getActivity(),
                                                "investorId"));
                            }
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray(SessionUtil.getValueForKey(getActivity(), "secondaryInvestors"));
                                // Picker indices 1 to n map to secondaryInvestors[which - 1], the
                                // same order createUserList used. A parse failure leaves
                                // dataChanged false, so no switch happens.
                                JSONObject secondaryObject = jsonArray.getJSONObject(which - 1);

                                // If individual portfolio view is applied and investorId is same then no need to do anything
                                if (!individualPortfolioView
                                        || !Utility.getCurrentInvestorId(getActivity())
                                        .equalsIgnoreCase(secondaryObject.getString("invid"))) {
                                    dataChanged = true;
                                    SessionUtil.saveValueForKey(getActivity(),
                                            "individualPortfolioView",
                                            Boolean.toString(true));
                                    SessionUtil.saveValueForKey(getActivity(),
                                            "currentInvestorId",
                                            secondaryObject.getString("invid"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (dataChanged) {
                            // The chosen name becomes current_selected_user, which refreshPage
                            // uses in the greeting.
                            SessionUtil.saveValueForKey(getActivity(),
                                    "current_selected_user",
                                    userList.get(which));

                            // The colour index is which - 1, so picker index 1 asks for colour 0
                            // and index 0 asks for -1. Whenever the result lands on the logged-in
                            // investor's own portfolio, a fixed colour replaces it.
                            String selectedColor = Utility.getSelectedColor(getActivity(), which - 1);
                            if (Utility.isIndividualPortfolioView(getActivity())
                                    && Utility.getCurrentInvestorId(getActivity()).equalsIgnoreCase(
                                    SessionUtil.getValueForKey(getActivity(), "investorId"))) {
                                selectedColor = "#0C4FDC";
                            }

                            SessionUtil.saveValueForKey(getActivity(),
                                    "selected_investor_color",
                                    selectedColor);

                            // Clearing current_value and cagr in both the views and the session
                            // makes refreshPage call getCurrentValue for the new selection instead
                            // of redrawing the old total.
                            tvCurrentValue.setText("");
                            tvCagr.setText("");
                            progressCurrentValue.setVisibility(View.VISIBLE);
                            progressCagr.setVisibility(View.VISIBLE);
                            SessionUtil.saveValueForKey(getActivity(),
                                    "current_value", "");
                            SessionUtil.saveValueForKey(getActivity(),
                                    "cagr", "");

                            // In individual view the home data is reloaded for the new investor
                            // under a progress dialog, which callHomeService dismisses.
                            if (Utility.isIndividualPortfolioView(getActivity())) {
                                Utility.showProgressDialog(getActivity());
                                callHomeService();
                            }

                            refreshPage();
                        }
                    }
                });
                // Shows the picker under the tag ListDialog.
                fragment.show(getFragmentManager(), "ListDialog");
                break;
            }
        }
    }

    /**
     * A non-cancelable warning that the category does not suit the stored risk name. Yes still
     * opens the schemes for fundId, and No only closes the dialog.
     */
    private void showUnsuitableRiskCategoryAlert(String riskCategory, final String fundId) {
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage("The category is not suitable"
                + " for " + riskCategory + " Risk Profile. Do you still want to continue?")
                .setPositiveButton("Yes", (dialog, which) -> {
                    showAvailableSchemes(fundId);
                }).setNegativeButton("No", (dialog, which) -> {
            dialog.dismiss();
        }).show();
    }

    /**
     * Picks the account card state from session values. The card is hidden once is_account_added
     * is "true". It shows a transaction-account prompt when KYC is SUBMITTED, OK or ACCEPTED, and
     * a KYC prompt otherwise.
     */
    private void setAccountStatus() {
        String kycStatus = SessionUtil.getValueForKey(getActivity(),
                "kyc_stat");

        if (SessionUtil.getValueForKey(getActivity(), "is_account_added")
        .equalsIgnoreCase("true")) {
            cvAccountStatus.setVisibility(View.GONE);
            tvAccountStatusLabel.setVisibility(View.GONE);
            return;
        }

        // Statuses are compared, ignoring case, with the names of the KycStatusEnum constants.
        if (kycStatus.equalsIgnoreCase(KycStatusEnum.SUBMITTED.name()) ||
            kycStatus.equalsIgnoreCase(KycStatusEnum.OK.name()) ||
            kycStatus.equalsIgnoreCase(KycStatusEnum.ACCEPTED.name())) {
            cvAccountStatus.setVisibility(View.VISIBLE);
            tvAccountStatusLabel.setVisibility(View.VISIBLE);

            imgAccountStatus.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_account));
            tvAccountStatus.setText("Transaction A/C Pending");
            tvStatusDetails.setText("Your Transaction A/C is not created yet");
            tvAccountAction.setText("Create Transaction A/C");

            cvAccountStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SelectInvestorActivity.class);
                    intent.putExtra("viewOnly", true);
                    startActivity(intent);
                }
            });

            // Only SUBMITTED asks the server for an update. Example: stored SUBMITTED, server
            // answers OK. checkKYCStatus saves OK and calls this method again, which draws the
            // same card but no longer re-checks, so the cycle stops.
            if (kycStatus.equalsIgnoreCase(KycStatusEnum.SUBMITTED.name())) {
                checkKYCStatus();
            }
        } else {
            // Any other status, including an empty one, shows the KYC prompt, which leads to
            // VideoKYCActivity.
            cvAccountStatus.setVisibility(View.VISIBLE);
            tvAccountStatusLabel.setVisibility(View.VISIBLE);

            imgAccountStatus.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                    R.drawable.ic_finger));
            tvAccountStatus.setText("KYC Pending");
            tvStatusDetails.setText("Your KYC is not completed yet");
            tvAccountAction.setText("GET KYC DONE");

            cvAccountStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), VideoKYCActivity.class));
                }
            });
        }
    }

    /**
     * When online, queries KYC status by ARN, investor id and PAN, and does nothing when offline.
     * A status that differs from the stored one is saved and the card is redrawn. Failures are
     * ignored.
     */
    private void checkKYCStatus() {
        if (NetworkUtil.isConnectedToInternet(getActivity())) {
            String arn = Config.getArn(getActivity());
            String pan = SessionUtil.getValueForKey(getActivity(), "pan");

            if (!TextUtils.isEmpty(arn)
                    && !TextUtils.isEmpty(pan)) {

                Callback<CheckKycResponse> callback = new Callback<CheckKycResponse>() {
                    @Override
                    public void onResponse(Call<CheckKycResponse> call,
                                           Response<CheckKycResponse> response) {
                        CheckKycResponse checkKycResponse = response.body();

                        if (checkKycResponse != null
                                && checkKycResponse.isSuccess()) {
                            String kycStatus = checkKycResponse.getData().getKycStatus();
                            if (!kycStatus.equalsIgnoreCase(SessionUtil
                                    .getValueForKey(getActivity(), "kyc_stat"))) {
                                SessionUtil.saveValueForKey(getActivity(),
                                        "kyc_stat", kycStatus);
                                setAccountStatus();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CheckKycResponse> call, Throwable t) {
                    }
                };

                RestClient.checkKYCStatus(arn,
                        SessionUtil.getValueForKey(getActivity(), "investorId"),
                        pan, callback);
            } else {
                // A missing ARN or PAN logs the user out instead of querying.
                Utility.logout(getActivity());
            }
        }
    }

    /**
     * Searches the cached recommendations for entries whose catg_id matches fundType and opens
     * SearchResultsActivity with their schemelist and the type. One activity starts per matching
     * entry. Nothing happens when the cache is absent or nothing matches.
     */
    private void showAvailableSchemes(String fundType) {
        if (SessionUtil.hasKey(getActivity(), "recommended_funds")) {

            try {
                JSONArray jsonArray = new JSONArray(SessionUtil.getValueForKey(getActivity(),
                        "recommended_funds"));

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    if (jsonObject.optString("catg_id").equalsIgnoreCase(fundType)) {
                        JSONArray schemeList = jsonObject.optJSONArray("schemelist");
                        if (schemeList != null) {
                            Intent intent = new Intent(getActivity(),
                                    SearchResultsActivity.class);
                            intent.putExtra("scheme_ids", schemeList.toString());
                            intent.putExtra("recommendation_type", fundType);
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the home service for the current investor and stores permissions, the account-added
     * flag, goal and cart counts and the risk profile in the session, then redraws the goal, cart
     * and account cards. Each exit dismisses the progress dialog that callers show.
     */
    private void callHomeService() {
        if (getActivity() == null || !NetworkUtil.isConnectedToInternet(getActivity())) {
            Utility.dismissProgressDialog();
            return;
        }

        Map<String, Object> queryMap = new HashMap<>();

        if (SessionUtil.hasKey(getActivity(), "username")) {
            queryMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            queryMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }

        // invid is always the current investor, so the stored flags describe whichever member is
        // selected.
        queryMap.put("svc", "home");
        queryMap.put("dtyp", "A");
        queryMap.put("dver", "6.3.16");
        queryMap.put("dbn", 112);
        queryMap.put("did", Utility.getFirebaseToken(getActivity()));
        queryMap.put("invid", Utility.getCurrentInvestorId(getActivity()));

        Callback<String> callback = new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is dismissed before any check, so an empty body or a detached
                // fragment still closes it.
                Utility.dismissProgressDialog();
                if (getActivity() == null || response.body() == null) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response.body());

                    if (jsonObject.getInt("code") == 1) {
                        if (getActivity() != null) {
                            // allow_switch defaults to "true" when the key is missing or empty.
                            // Otherwise "true" in any case stores "true" and every other value
                            // stores "false": "TRUE" gives true and "no" gives false.
                            if (jsonObject.has("allowswitch")
                                    && !jsonObject.getString("allowswitch").equalsIgnoreCase("")) {
                                if (jsonObject.getString("allowswitch").equalsIgnoreCase("true")) {
                                    SessionUtil.saveValueForKey(getActivity(), "allow_switch",
                                            "true");
                                } else {
                                    SessionUtil.saveValueForKey(getActivity(), "allow_switch",
                                            "false");
                                }
                            } else {
                                SessionUtil.saveValueForKey(getActivity(), "allow_switch",
                                        "true");
                            }

                            // allow_sell follows the same rule as allow_switch.
                            if (jsonObject.has("allowsell")
                                    && !jsonObject.getString("allowsell").equalsIgnoreCase("")) {
                                if (jsonObject.getString("allowsell").equalsIgnoreCase("true")) {
                                    SessionUtil.saveValueForKey(getActivity(), "allow_sell",
                                            "true");
                                } else {
                                    SessionUtil.saveValueForKey(getActivity(), "allow_sell",
                                            "false");
                                }
                            } else {
                                SessionUtil.saveValueForKey(getActivity(), "allow_sell",
                                        "true");
                            }

                            // GWNAME holds the value that fetchPlatformInvestorInfo saved just
                            // before calling this method. On other call paths it is whatever the
                            // session last held.
                            String gwName = SessionUtil.getValueForKey(getActivity(), "GWNAME");

                            // For the NSE gateway the account counts as added when
                            // inv_iin_list has at least 1 entry
                            if ("NSE".equalsIgnoreCase(gwName)
                                    && jsonObject.has("inv_iin_list")
                                    && jsonObject.optJSONArray("inv_iin_list") != null
                                    && jsonObject.optJSONArray("inv_iin_list").length() > 0) {
                                SessionUtil.saveValueForKey(getActivity(),
                                        "is_account_added", "true");
                            }

                            else if ("MFU".equalsIgnoreCase(gwName)
                                    && jsonObject.has("inv_can_list")
                                    && jsonObject.optJSONArray("inv_can_list") != null
                                    && jsonObject.getJSONArray("inv_can_list").length() > 0) {
                                // The MFU gateway is checked against inv_can_list. When the
                                // gateway's own list is empty, the check falls through to
                                // inv_code_list below, so an NSE investor with no IIN but some
                                // codes is still marked as added.
                                SessionUtil.saveValueForKey(getActivity(),
                                        "is_account_added", "true");
                            }

                            // If inv_code_list is present and has at least 1 entry in it then
                            // mark the account as added
                            else if (jsonObject.has("inv_code_list")
                                    && jsonObject.optJSONArray("inv_code_list") != null
                                    && jsonObject.getJSONArray("inv_code_list").length() > 0) {
                                SessionUtil.saveValueForKey(getActivity(),
                                        "is_account_added", "true");
                            } else {
                                // No non-empty list matched, so the flag is reset to "false".
                                // setAccountStatus then shows a KYC or transaction-account prompt.
                                SessionUtil.saveValueForKey(getActivity(),
                                        "is_account_added", "false");
                            }

                            // goal and cart are read with getString, so a response missing either
                            // key throws JSONException and skips the redraws below, including
                            // setAccountStatus.
                            SessionUtil.saveValueForKey(getActivity(), "goalCount",
                                    jsonObject.getString("goal"));
                            SessionUtil.saveValueForKey(getActivity(), "cartCount",
                                    jsonObject.getString("cart"));
                            SessionUtil.saveValueForKey(getActivity(), "risk_name",
                                    jsonObject.optString("risk_name", ""));
                            SessionUtil.saveValueForKey(getActivity(), "risk_id",
                                    jsonObject.optString("risk_id", ""));
                        }

                        // Counts are redrawn only for a code 1 response, after the new values have
                        // been saved.
                        checkGoalCount();
                        checkCartCount();
                    }

                    // Runs for any parsed response, even one whose code is not 1, using whatever
                    // account and KYC values the session holds.
                    setAccountStatus();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseError() {
                Utility.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utility.dismissProgressDialog();
            }
        });

        RestClient.callService(getActivity(), queryMap, callback);
    }

    /**
     * Fetches the transaction gateway with svc gettxngw, saves the first result's GWNAME, then
     * calls callHomeService, whose account check depends on that name. When offline it returns
     * before showing any dialog.
     */
    private void fetchPlatformInvestorInfo() {
        if (!NetworkUtil.isConnectedToInternet(getActivity())) {
            return;
        }

        Map<String, Object> queryMap = new HashMap<>();
        if (SessionUtil.hasKey(getActivity(), "username")) {
            queryMap.put("log", SessionUtil.getValueForKey(getActivity(), "username"));
        }
        if (SessionUtil.hasKey(getActivity(), "password")) {
            queryMap.put("pwd", SessionUtil.getValueForKey(getActivity(), "password"));
        }

        queryMap.put("svc", "gettxngw");
        // On success the dialog shown here stays open until callHomeService dismisses it. The
        // other outcomes below dismiss it here.
        Utility.showProgressDialog(getActivity());
        RestClient.callService(getActivity(), queryMap, new GenericCallBackWrapper<>(getActivity(), new GenericResponseInterface<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());

                        if (jsonObject.getInt("code") == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            // Only the first gateway entry is used. An empty results array throws
                            // JSONException, which is handled below by dismissing the dialog.
                            JSONObject gateway = jsonArray.getJSONObject(0);

                            String gwName = gateway.getString("GWNAME");

                            if (getActivity() != null) {
                                SessionUtil.saveValueForKey(getActivity(),
                                        "GWNAME", gwName);
                            }

                            callHomeService();

                        } else {
                            Utility.dismissProgressDialog();
                        }
                    } catch (JSONException e) {
                        Utility.dismissProgressDialog();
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
            }
        }));
    }

    /**
     * Reveals the current-value block and proceed row, and makes the header open the consolidated
     * portfolio for current_selected_user. The getView check is needed because network callbacks
     * can arrive after the view is gone.
     */
    private void setInitialState() {
        if (getView() != null) {
            (getView().findViewById(R.id.llCurrentValue)).setVisibility(View.VISIBLE);
            (getView().findViewById(R.id.rlProceed)).setVisibility(View.VISIBLE);

            getView().findViewById(R.id.cvHeader).setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), FSConsolidatePortfolioActivity.class);
                intent.putExtra("investorName", SessionUtil.getValueForKey(getActivity(), "current_selected_user"));
                startActivity(intent);
            });
        }
    }

    /**
     * Hides the goal card and its heading when goalCount is empty or "0". Otherwise it shows the
     * goal-present layout with the count. It never re-shows cvGoals itself; refreshPage does that
     * in individual view, so the final state depends on which of the two ran last.
     */
    private void checkGoalCount() {
        if (TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "goalCount"))
                || SessionUtil.getValueForKey(getActivity(), "goalCount").equalsIgnoreCase("0")) {
            getView().findViewById(R.id.cvGoals).setVisibility(View.GONE);
            getView().findViewById(R.id.tvSetTargets).setVisibility(View.GONE);
        } else {
            rlGoalPresent.setVisibility(View.VISIBLE);
            rlNoGoalPresent.setVisibility(View.GONE);
            tvGoalCount.setText(SessionUtil.getValueForKey(getActivity(), "goalCount"));
            // Only exactly "1" gets the singular wording. A count of "3" reads " targets to
            // track".
            if (SessionUtil.getValueForKey(getActivity(), "goalCount")
                    .equalsIgnoreCase("1")) {
                tvGoalsToTrack.setText(" target to track");
            } else {
                tvGoalsToTrack.setText(" targets to track");
            }
        }
    }

    /**
     * Follows the rule in checkGoalCount for the cart: empty or "0" hides the card and its
     * heading, otherwise the count row replaces the cart details text.
     */
    private void checkCartCount() {
        if (TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(), "cartCount"))
                || SessionUtil.getValueForKey(getActivity(), "cartCount").equalsIgnoreCase("0")) {
            getView().findViewById(R.id.cvCart).setVisibility(View.GONE);
            getView().findViewById(R.id.tvMyCart).setVisibility(View.GONE);
        } else {
            llCartCount.setVisibility(View.VISIBLE);
            tvCartDetails.setVisibility(View.GONE);
            tvCartCount.setText(SessionUtil.getValueForKey(getActivity(), "cartCount"));
            if (SessionUtil.getValueForKey(getActivity(), "cartCount")
                    .equalsIgnoreCase("1")) {
                tvCartPendingItems.setText(" pending item in your cart");
            } else {
                tvCartPendingItems.setText(" pending items in your cart");
            }
        }
    }

    // Change the background color of TextView
    private void setBackGroundColor(TextView tv, String color) {
        // Recolours the view's current background in place for shape, gradient and plain-colour
        // drawables. Other drawable types are left unchanged. The colour string goes through
        // Color.parseColor.
        Drawable drawable = tv.getBackground();
        if (drawable instanceof ShapeDrawable) {
            ((ShapeDrawable)drawable).getPaint().setColor(Color.parseColor(color));
        } else if (drawable instanceof GradientDrawable) {
            ((GradientDrawable)drawable).setColor(Color.parseColor(color));
        } else if (drawable instanceof ColorDrawable) {
            ((ColorDrawable)drawable).setColor(Color.parseColor(color));
        }
    }

    /**
     * Called by the host when the dashboard becomes visible. In individual view it reloads the
     * home data, then redraws from the session and fetches the value if none is cached.
     */
    @Override
    public void onFragmentVisible() {
        if (Utility.isIndividualPortfolioView(getActivity())) {
            callHomeService();
        }

        refreshPage();
    }

    /**
     * Redraws from the session: the greeting, the cached value or a fresh fetch, the cached CAGR,
     * and the cards that suit the current view mode.
     */
    private void refreshPage() {
        ((TextView) getView()
                .findViewById(R.id.tvInvestorName))
                .setText("Hi " + SessionUtil.getValueForKey(getActivity(),
                        "current_selected_user"));

        // A cached current_value is drawn without a request. An empty one, such as a member switch
        // leaves, triggers getCurrentValue.
        if (!TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(),
                "current_value"))) {
            tvCurrentValue.setText("\u20b9"
                    + Utility.currencyFormat(Double.parseDouble(SessionUtil
                    .getValueForKey(getActivity(), "current_value"))));
            setInitialState();
        } else {
            getCurrentValue();
        }

        // Applies the CAGR check and colouring from getCurrentValue to the cached string.
        if (!TextUtils.isEmpty(SessionUtil.getValueForKey(getActivity(),
                "cagr"))) {
            String cagr = SessionUtil.getValueForKey(getActivity(), "cagr");
            if (!cagr.trim().equalsIgnoreCase("")) {
                if (!TextUtils.isDigitsOnly(cagr.replaceFirst("^-", "").replace("%", "")
                        .replace(",", "").replace(".", ""))) {
                    tvCagr.setText("N/A");
                    tvCagr.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_red));
                } else {
                    if (Double.parseDouble(cagr.replace("%", "")
                            .replace(",", "")) >= 0) {
                        tvCagr.setTextColor(ContextCompat
                                .getColor(getActivity(), R.color.color_23BC26));
                    } else {
                        tvCagr.setTextColor(ContextCompat
                                .getColor(getActivity(), R.color.app_red));
                    }
                    tvCagr.setText(cagr + " " + "P.A.");
                }
            }
        }


        // Individual view shows the cart and goal cards and their headings, even where
        // checkGoalCount and checkCartCount later hide them for zero counts. Group view hides them
        // along with the account card.
        if (Utility.isIndividualPortfolioView(getActivity())) {

            getView().findViewById(R.id.cvCart).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.cvGoals).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvSetTargets).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.tvMyCart).setVisibility(View.VISIBLE);

            // The account card applies only to the logged-in investor's own portfolio and is
            // hidden for any other member.
            if (Utility.getCurrentInvestorId(getActivity())
                    .equalsIgnoreCase(Utility.getInvestorId(getActivity()))) {
                setAccountStatus();
            } else {
                getView().findViewById(R.id.cvAccountStatus).setVisibility(View.GONE);
                tvAccountStatusLabel.setVisibility(View.GONE);
            }
        } else {

            getView().findViewById(R.id.cvCart).setVisibility(View.GONE);
            getView().findViewById(R.id.cvGoals).setVisibility(View.GONE);
            getView().findViewById(R.id.cvAccountStatus).setVisibility(View.GONE);
            tvAccountStatusLabel.setVisibility(View.GONE);
            getView().findViewById(R.id.tvSetTargets).setVisibility(View.GONE);
            getView().findViewById(R.id.tvMyCart).setVisibility(View.GONE);
        }
    }

}
