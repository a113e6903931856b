/*
 * Runs a full-screen, swipeable tutorial that ends on the login screen. A ViewPager is fed by
 * TutorialPagerAdapter, which creates one TutorialFragment per page, numbered from 1, for
 * Config.NO_OF_TUTORIAL_PAGES pages. A page-change listener fills the dot indicator for the
 * selected page using the drawable set for the current build, and at the third and fourth
 * positions swaps the Skip link for the Start Now button. Both buttons share one listener that
 * opens LoginActivity and finishes this activity.
 */
package com.fenvora.finnsys.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.fragment.TutorialFragment;

public class TutorialActivity extends AppCompatActivity {
    /**
     * The {@link TutorialPagerAdapter} that will provide
     * fragments for each of the no. of tutorial pages.
     */
    private TutorialPagerAdapter mTutorialPagerAdapter;

    /**
     * Its id is "container" in both layouts, which must also define indicator1 to indicator4,
     * skip_button and start_now.
     */
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Indicator drawables below follow the same flavour test, so custom layouts get the
        // "custom_" indicators.
        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
            setContentView(R.layout.activity_tutorial);
        } else {
            setContentView(R.layout.custom_activity_tutorial);
        }
        // Create the adapter that will return a fragment for each of the
        // tutorial pages.
        mTutorialPagerAdapter = new TutorialPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        // The adapter is set before the listener is added, so the initial indicator and button
        // state come from the layout, not from onPageSelected.
        mViewPager.setAdapter(mTutorialPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Called only when the selection changes, not on the first page shown, so page 0's
            // look must match the layout defaults.
            @Override
            public void onPageSelected(int position) {
                // Views are looked up again on each page change rather than stored in fields.
                ImageView indicator1 = findViewById(R.id.indicator1);
                ImageView indicator2 = findViewById(R.id.indicator2);
                ImageView indicator3 = findViewById(R.id.indicator3);
                ImageView indicator4 = findViewById(R.id.indicator4);
                TextView skipButton = findViewById(R.id.skip_button);
                Button startNowButton = findViewById(R.id.start_now);
                // Only positions 0 to 3 are handled; any higher position leaves the indicators and
                // buttons unchanged.
                switch (position) {
                    case 0:
                        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                            indicator1.setImageResource(R.drawable.circle_indicator_filled);
                            indicator2.setImageResource(R.drawable.circle_indicator_hollow);
                            indicator3.setImageResource(R.drawable.circle_indicator_hollow);
                            indicator4.setImageResource(R.drawable.circle_indicator_hollow);
                        } else {
                            indicator1.setImageResource(R.drawable.custom_circle_indicator_filled);
                            indicator2.setImageResource(R.drawable.custom_circle_indicator_hollow);
                            indicator3.setImageResource(R.drawable.custom_circle_indicator_hollow);
                            indicator4.setImageResource(R.drawable.custom_circle_indicator_hollow);
                        }
                        break;
                    case 1:
                        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                            indicator1.setImageResource(R.drawable.circle_indicator_hollow);
                            indicator2.setImageResource(R.drawable.circle_indicator_filled);
                            indicator3.setImageResource(R.drawable.circle_indicator_hollow);
                            indicator4.setImageResource(R.drawable.circle_indicator_hollow);
                        } else {
                            indicator1.setImageResource(R.drawable.custom_circle_indicator_hollow);
                            indicator2.setImageResource(R.drawable.custom_circle_indicator_filled);
                            indicator3.setImageResource(R.drawable.custom_circle_indicator_hollow);
                            indicator4.setImageResource(R.drawable.custom_circle_indicator_hollow);
                        }
                        break;
                    case 2:
                        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                            indicator1.setImageResource(R.drawable.circle_indicator_hollow);
                            indicator2.setImageResource(R.drawable.circle_indicator_hollow);
                            indicator3.setImageResource(R.drawable.circle_indicator_filled);
                            indicator4.setImageResource(R.drawable.circle_indicator_hollow);
                        } else {
                            indicator1.setImageResource(R.drawable.custom_circle_indicator_hollow);
                            indicator2.setImageResource(R.drawable.custom_circle_indicator_hollow);
                            indicator3.setImageResource(R.drawable.custom_circle_indicator_filled);
                            indicator4.setImageResource(R.drawable.custom_circle_indicator_hollow);
                        }
                        // The buttons change only at positions 2 and 3. Example: going from page 3
                        // back to 2 shows Skip again, but from page 2 back to 1 nothing resets
                        // them, so Skip simply stays visible.
                        skipButton.setVisibility(View.VISIBLE);
                        startNowButton.setVisibility(View.GONE);
                        break;
                    case 3:
                        if (Config.IS_COMMON || Config.IS_CUSTOM_WITH_COMMON_UI) {
                            indicator1.setImageResource(R.drawable.circle_indicator_hollow);
                            indicator2.setImageResource(R.drawable.circle_indicator_hollow);
                            indicator3.setImageResource(R.drawable.circle_indicator_hollow);
                            indicator4.setImageResource(R.drawable.circle_indicator_filled);
                        } else {
                            indicator1.setImageResource(R.drawable.custom_circle_indicator_hollow);
                            indicator2.setImageResource(R.drawable.custom_circle_indicator_hollow);
                            indicator3.setImageResource(R.drawable.custom_circle_indicator_hollow);
                            indicator4.setImageResource(R.drawable.custom_circle_indicator_filled);
                        }
                        skipButton.setVisibility(View.GONE);
                        startNowButton.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Skipping and finishing the tutorial lead to the same place: LoginActivity opens and this
        // activity finishes, so Back does not return to the tutorial.
        View.OnClickListener skipAndStartClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TutorialActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        };

        findViewById(R.id.skip_button).setOnClickListener(skipAndStartClickListener);
        findViewById(R.id.start_now).setOnClickListener(skipAndStartClickListener);
    }

    public class TutorialPagerAdapter extends FragmentPagerAdapter {

        public TutorialPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Fragments are numbered from 1; for example, position 0 gives
            // TutorialFragment.newInstance(1).
            return TutorialFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            // The page count comes from Config and is not tied to the four indicators or the
            // listener's four cases.
            return Config.NO_OF_TUTORIAL_PAGES;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles exist for the first three positions only; position 3 and beyond get null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }
}
