/*
 * Drives a five-tab bottom menu inside an activity. It highlights the chosen tab's icon and label
 * and, when the host is HomeActivity, asks it to show the matching fragment. setUpMenu binds the
 * tab views, loads the two label colours and then simulates a tap on the starting tab, so the
 * first fragment appears through the same onClick path as a user tap. The current tab is held in
 * tabType, and initialTabSet separates that first simulated tap from later ones, so a repeat tap
 * on the active tab does not reload its fragment.
 */
package com.fenvora.finnsys.common;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.activity.HomeActivity;

public class BottomMenuUtils implements View.OnClickListener {

    private View llAccount;
    private View llDashboard;
    private View llInvest;
    private View llGoals;
    private View llLearn;
    /**
     * Tab currently shown. It is set by setUpMenu and updated by onClick each time a different tab
     * is opened.
     */
    private BottomTabType tabType;
    private int selectedColor;
    private int unSelectedColor;
    /**
     * Stays false until setTab has run once, so the first simulated tap passes the different-tab
     * guard in onClick even though tabType already equals the starting tab.
     */
    private boolean initialTabSet = false;
    Activity activity;

    public BottomMenuUtils(Activity activity) {
        this.activity = activity;
    }

    public void setUpMenu(View view, BottomTabType tabType) {
        this.tabType = tabType;
        initViews(view);
        // The colours are loaded before setTab because setTab triggers setSelection, which paints
        // the labels with them. Loaded later, the first highlight would use 0, a fully transparent
        // colour.
        selectedColor = ContextCompat.getColor(activity, R.color.black);
        unSelectedColor = ContextCompat.getColor(activity, R.color.color_999);
        setTab();
    }

    private void initViews(View view) {
        llAccount = view.findViewById(R.id.llAccount);
        llDashboard = view.findViewById(R.id.llDashboard);
        llInvest = view.findViewById(R.id.llInvest);
        llGoals = view.findViewById(R.id.llGoals);
        llLearn = view.findViewById(R.id.llLearn);
        // Invest and Learn are hidden when either Config flag is off. They still get the click
        // listener, so a callOnClick on them still switches fragments.
        if (!Config.isGatewayEnabled() || !Config.bottomMenuEnabled()) {
            llInvest.setVisibility(View.GONE);
            llLearn.setVisibility(View.GONE);
        }
        llAccount.setOnClickListener(this);
        llDashboard.setOnClickListener(this);
        llInvest.setOnClickListener(this);
        llGoals.setOnClickListener(this);
        llLearn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every case follows one pattern. If the tapped tab differs from tabType, or this is the
        // first call from setTab, all tabs are greyed, the host is asked for the fragment and
        // tabType is updated. The tapped tab is highlighted in either case, so a repeat tap only
        // repaints it. Outside HomeActivity no fragment changes, but highlighting and tabType
        // still update.
        switch (view.getId()) {
            case R.id.llAccount:
                if (tabType != BottomTabType.ACCOUNT || !initialTabSet) {
                    unSelectAll();
                    if (activity instanceof HomeActivity)
                        ((HomeActivity) activity).setFragment("fragment_account");
                    tabType = BottomTabType.ACCOUNT;
                }
                setSelection(llAccount, true);
                break;
            case R.id.llDashboard:
                if (tabType != BottomTabType.DASHBOARD || !initialTabSet) {
                    unSelectAll();
                    if (activity instanceof HomeActivity) {
                        // Dashboard and Goals switch to a v2 fragment only when Config reports v2.
                        // Config returns oldV1, so setUpMenu(view, GOALS) ends in
                        // setFragment("fragment_goals").
                        if (Config.getUIVersion() == UIVersion.v2)
                            ((HomeActivity) activity).setFragment("fragment_dashboard_v2");
                        else
                            ((HomeActivity) activity).setFragment("fragment_dashboard");
                    }
                    tabType = BottomTabType.DASHBOARD;
                }
                setSelection(llDashboard, true);
                break;
            case R.id.llInvest:
                if (tabType != BottomTabType.INVEST || !initialTabSet) {
                    unSelectAll();
                    if (activity instanceof HomeActivity)
                        ((HomeActivity) activity).setFragment("fragment_invest");
                    tabType = BottomTabType.INVEST;
                }
                setSelection(llInvest, true);
                break;
            case R.id.llGoals:
                if (tabType != BottomTabType.GOALS || !initialTabSet) {
                    unSelectAll();
                    if (activity instanceof HomeActivity) {
                        if (Config.getUIVersion() == UIVersion.v2)
                            ((HomeActivity) activity).setFragment("fragment_goals_v2");
                        else
                            ((HomeActivity) activity).setFragment("fragment_goals");
                    }
                    tabType = BottomTabType.GOALS;
                }
                setSelection(llGoals, true);
                break;
            case R.id.llLearn:
                if (tabType != BottomTabType.LEARN || !initialTabSet) {
                    unSelectAll();
                    if (activity instanceof HomeActivity)
                        ((HomeActivity) activity).setFragment("fragment_learn");
                    tabType = BottomTabType.LEARN;
                }
                setSelection(llLearn, true);
                break;
            default:
                break;
        }
    }

    /**
     * Greys every tab, so only the tab highlighted next in onClick shows as selected.
     */
    private void unSelectAll() {
        setSelection(llAccount, false);
        setSelection(llDashboard, false);
        setSelection(llInvest, false);
        setSelection(llGoals, false);
        setSelection(llLearn, false);
    }

    /**
     * Expects each tab to be a LinearLayout with an ImageView icon as child 0 and a TextView label
     * as child 1. Any other shape is skipped without error, so reordering the tab layout silently
     * stops the highlighting.
     */
    private void setSelection(View view, boolean isSelected) {
        View childOne = null;
        View childTwo = null;
        if (view instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) view;
            if (linearLayout.getChildCount() > 0)
                childOne = linearLayout.getChildAt(0);
            if (linearLayout.getChildCount() > 1)
                childTwo = linearLayout.getChildAt(1);
        }
        if (childTwo instanceof TextView) {
            if (isSelected)
                ((TextView) childTwo).setTextColor(selectedColor);
            else
                ((TextView) childTwo).setTextColor(unSelectedColor);
        }
        if (childOne instanceof ImageView) {
            // Each tab has its own pair of selected and plain drawables, chosen by the container
            // id. An unmatched id leaves the icon unchanged.
            switch (view.getId()) {
                case R.id.llAccount:
                    if (isSelected)
                        ((ImageView) childOne).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_menu_selected));
                    else
                        ((ImageView) childOne).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_menu));
                    break;
                case R.id.llDashboard:
                    if (isSelected)
                        ((ImageView) childOne).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_dashboard_selected));
                    else
                        ((ImageView) childOne).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_dashboard));
                    break;
                case R.id.llInvest:
                    if (isSelected)
                        ((ImageView) childOne).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_invest_selected));
                    else
                        ((ImageView) childOne).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_invest_new));
                    break;
                case R.id.llGoals:
                    if (isSelected)
                        ((ImageView) childOne).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_goal_selected));
                    else
                        ((ImageView) childOne).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_goal_grey));
                    break;
                case R.id.llLearn:
                    if (isSelected)
                        ((ImageView) childOne).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_learn_selected));
                    else
                        ((ImageView) childOne).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_learn_new));
                    break;
            }
        }
    }

    /**
     * Taps the starting tab with callOnClick so onClick does the fragment switch and highlighting.
     * It then sets initialTabSet, after which onClick reloads only when the tab actually changes.
     */
    private void setTab() {
        switch (tabType) {
            case ACCOUNT:
                llAccount.callOnClick();
                break;
            case DASHBOARD:
                llDashboard.callOnClick();
                break;
            case INVEST:
                llInvest.callOnClick();
                break;
            case GOALS:
                llGoals.callOnClick();
                break;
            case LEARN:
                llLearn.callOnClick();
                break;
        }
        initialTabSet = true;
    }

    public enum BottomTabType {
        ACCOUNT, DASHBOARD, INVEST, GOALS, LEARN
    }
}
