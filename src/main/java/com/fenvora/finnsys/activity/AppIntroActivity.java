/*
 * Shows a three-page onboarding slider and, once the user finishes or skips it, records that
 * onboarding is done and moves on to the next screen. The activity connects a ViewPager to the
 * inner adapter, and a page indicator to the same pager. The adapter builds one page per index
 * from three parallel arrays of titles, descriptions and images. A page-change listener hides the
 * skip link on the last page. The next button either advances one page or, on the last page, takes
 * the same exit as skip. Both exits store the on_boarding_completed flag through SessionUtil,
 * start ARNActivity or LoginActivity depending on Config.IS_COMMON, and finish this activity.
 */
package com.fenvora.finnsys.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvora.finnsys.R;
import com.fenvora.finnsys.common.Config;
import com.fenvora.finnsys.common.SessionUtil;
import com.rd.PageIndicatorView;

public class AppIntroActivity extends AppCompatActivity {

    ImageView btNext;
    TextView tvSkip;
    private PageIndicatorView circlePageIndicator;
    private ViewPager slidePager;
    private AppIntroPagerAdapter appIntroPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_intro);

        btNext = findViewById(R.id.btNext);
        tvSkip = findViewById(R.id.tvSkip);

        circlePageIndicator = findViewById(R.id.indicator);

        appIntroPagerAdapter = new AppIntroPagerAdapter(this);
        slidePager = findViewById(R.id.pager);
        slidePager.setAdapter(appIntroPagerAdapter);
        slidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {

                // The skip link is made visible on every selection before the last-page check, so
                // swiping back from the last page brings it back.
                tvSkip.setVisibility(View.VISIBLE);

                // Index 2 is the last of the adapter's three pages. This index is written out here
                // and in the next-button handler rather than taken from getCount, so both go
                // together with the array lengths.
                if (slidePager.getCurrentItem() == 2) {
                    tvSkip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btNext.setOnClickListener(v -> {

            // On the last page the click ends onboarding exactly as the skip link does. On any
            // other page it moves forward one page, for example from index 0 to 1, and that also
            // fires onPageSelected.
            if (slidePager.getCurrentItem() == 2) {
                // The flag is stored as the string "1" under the key on_boarding_completed, the
                // same key and value the skip handler writes.
                SessionUtil.saveValueForKey(AppIntroActivity.this, "on_boarding_completed", "1");
                if (Config.IS_COMMON) {
                    goToArnActivity();
                } else {
                    goToUserLoginActivity();
                }
            } else {
                slidePager.setCurrentItem(slidePager.getCurrentItem() + 1);
            }

        });

        tvSkip.setOnClickListener(v -> {
            SessionUtil.saveValueForKey(AppIntroActivity.this, "on_boarding_completed", "1");
            if (Config.IS_COMMON) {
                goToArnActivity();
            } else {
                goToUserLoginActivity();
            }
        });

        // The indicator is bound once the pager already has its adapter, so there is a page count
        // for it to draw.
        circlePageIndicator.setViewPager(slidePager);

    }

    /**
     * Finishing after the start removes the intro from the back stack, so pressing back on the
     * next screen does not return here.
     */
    private void goToUserLoginActivity() {
        Intent userLoginIntent = new Intent(this, LoginActivity.class);
        startActivity(userLoginIntent);
        finish();
    }

    private void goToArnActivity() {
        Intent arnIntent = new Intent(this, ARNActivity.class);
        startActivity(arnIntent);
        finish();
    }

    /**
     * getCount uses the length of the image array, so the title and description arrays need at
     * least as many entries, or instantiateItem indexes past their end.
     */
    public class AppIntroPagerAdapter extends PagerAdapter {

        private Context context;

        private LayoutInflater mLayoutInflater;

        private String mHeaders[] = {"Learn & Plan", "Online Onboarding", "Invest & Track"};
        private String mDescriptions[] = {"Target planning tools, Knowledge based Articles, Map Target to Investments, Financial calculators & more",
                "Video KYC, FATCA Declarations, Transaction account activations, NSE & BSE support and more",
                "Risk grading,Recommendations, Transactions, Portfolio tracking, Smart Reports & more"};
        private int mResources[] = {R.drawable.ic_intro1, R.drawable.ic_intro2, R.drawable.ic_intro3};

        public AppIntroPagerAdapter(Context context) {
            this.context = context;
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough to match them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching and then added explicitly, because
            // instantiateItem itself is expected to add the page to the container.
            View itemView = mLayoutInflater.inflate(R.layout.item_app_intro, container, false);

            ImageView imgIntro = itemView.findViewById(R.id.imgIntro);

            TextView tvTitle = itemView.findViewById(R.id.tvTitle);
            TextView tvDescription = itemView.findViewById(R.id.tvDescription);

            tvTitle.setText(mHeaders[position]);
            tvDescription.setText(mDescriptions[position]);

            imgIntro.setImageResource(mResources[position]);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned; the cast expects the root of
            // item_app_intro to be a RelativeLayout.
            container.removeView((RelativeLayout) object);
        }

        /**
         * Multiplies dp by the screen density and rounds the result; for example, 10 dp at density
         * 2.75 gives 27.5, which rounds to 28 px.
         */
        public int dp2px(Context context, int dps) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return Math.round(dps * scale);
        }


    }
}
