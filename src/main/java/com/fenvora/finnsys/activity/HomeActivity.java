/*
 * Hosts the app's bottom-tab screens in a single activity. On creation it reads the
 * "home_selected_screen" intent extra, defaulting to the dashboard, and passes the matching tab
 * type to BottomMenuUtils along with the bottom menu layout. setFragment switches tabs by tag. It
 * adds each tab's fragment once, then shows and hides the existing instances. currentTag records
 * the visible tab and is saved across recreation, so the next switch can hide the right fragment.
 */
package com.fenvora.finnsys.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.BottomMenuUtils;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.IFragmentVisibleListener;
import com.fenvora.finnsys.fragment.AccountFragment;
import com.fenvora.finnsys.fragment.CreateGoalFragment;
import com.fenvora.finnsys.fragment.DashboardFragment;
import com.fenvora.finnsys.fragment.InvestFragment;
import com.fenvora.finnsys.fragment.LearnFragment;

public class HomeActivity extends AppCompatActivity{

    /**
     * Tag of the fragment shown last; setFragment hides it on the next switch to a different tag,
     * and it is null until the first switch on a fresh start.
     */
    private String currentTag;
    /**
     * Flag held only by this activity; the class sets and reads it solely through the public
     * accessor pair below.
     */
    private boolean isValueRefreshed;

    /**
     * Fragment most recently requested through setFragment; the delayed visibility callback reads
     * this field when it runs, not when it was posted.
     */
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts are searched for R.id.bottomMenu and R.id.fragment_container, so each
        // variant must define those ids.
        if (Config.IS_COMMON||Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.activity_home);
        } else {
            setContentView(R.layout.custom_activity_home);
        }
        // Restoring the tag lets a later setFragment call hide the fragment the fragment manager
        // restored under that tag.
        if (savedInstanceState != null) {
            currentTag = savedInstanceState.getString("currentTag");
        }
        init();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentTag", currentTag);
    }

    private void init() {
        LinearLayout layout = findViewById(R.id.bottomMenu);
        BottomMenuUtils menuUtils = new BottomMenuUtils(HomeActivity.this);
        // A missing intent or missing extra falls back to "home_dashboard".
        String homeSelectedScreen =
                getIntent() != null && getIntent().hasExtra("home_selected_screen")
                        ?
                        getIntent().getStringExtra("home_selected_screen")
                        :
                        "home_dashboard";
        switch (homeSelectedScreen) {
            case "home_invest": {
                menuUtils.setUpMenu(layout, BottomMenuUtils.BottomTabType.INVEST);
                break;
            }
            case "home_goals": {
                menuUtils.setUpMenu(layout, BottomMenuUtils.BottomTabType.GOALS);
                break;
            }
            case "home_learn": {
                menuUtils.setUpMenu(layout, BottomMenuUtils.BottomTabType.LEARN);
                break;
            }
            case "home_account": {
                menuUtils.setUpMenu(layout, BottomMenuUtils.BottomTabType.ACCOUNT);
                break;
            }
            default: {
                // "home_dashboard" and any unknown screen open the dashboard tab
                menuUtils.setUpMenu(layout, BottomMenuUtils.BottomTabType.DASHBOARD);
                break;
            }
        }
    }

    public void setFragment(String fragmentTag) {
        // Looks up an existing fragment by tag, so switching back to a tab reuses the instance
        // added earlier instead of creating a new one.
        fragment = getFragment(fragmentTag);

        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // "fragment_dashboard" and "fragment_dashboard_v2" build the same class, as do both goal
        // tags. Because the tags differ, each tag gets its own separate instance.
        if (fragment == null) {
            switch (fragmentTag) {
                case "fragment_dashboard": {
                    fragment = DashboardFragment.newInstance();
                    break;
                }
                case "fragment_dashboard_v2": {
                    fragment = DashboardFragment.newInstance();
                    break;
                }
                case "fragment_invest": {
                    fragment = InvestFragment.newInstance();
                    break;
                }
                case "fragment_goals": {
                    fragment = CreateGoalFragment.newInstance();
                    break;
                }
                case "fragment_goals_v2": {
                    fragment = CreateGoalFragment.newInstance();
                    break;
                }
                case "fragment_learn": {
                    fragment = LearnFragment.newInstance();
                    break;
                }
                case "fragment_account": {
                    fragment = AccountFragment.newInstance();
                    break;
                }
            }
            fragmentTransaction.add(R.id.fragment_container, fragment, fragmentTag);
        } else {
            fragmentTransaction.show(fragment);
        }
        // Hiding happens only when the tag changes; calling setFragment twice with the same tag
        // just shows that fragment again.
        if (currentTag != null && !currentTag.equals(fragmentTag)) {
            fragmentTransaction.hide(getSupportFragmentManager().findFragmentByTag(currentTag));
        }
        fragmentTransaction.commit();

        // The callback runs 300 ms later, after the committed transaction has had time to take
        // effect. It notifies the fragment only if it is then visible. If another switch happens
        // within 300 ms, the newer fragment is checked.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment instanceof IFragmentVisibleListener&&fragment.isVisible()) {
                    ((IFragmentVisibleListener) fragment).onFragmentVisible();
                }
            }
        }, 300);

        // Updated last so the hide step above still sees the previous tab's tag.
        currentTag = fragmentTag;
    }

    public boolean isValueRefreshed() {
        return isValueRefreshed;
    }

    public void setValueRefreshed(boolean valueRefreshed) {
        isValueRefreshed = valueRefreshed;
    }

    private Fragment getFragment(String fragmentTag) {
        return getSupportFragmentManager().findFragmentByTag(fragmentTag);
    }
}
