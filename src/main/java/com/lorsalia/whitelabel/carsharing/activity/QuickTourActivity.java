/*
 * Shows the quick tour as swipeable pages and returns RESULT_OK when it is left. onCreate builds
 * the page fragments and sets up a pager with a page transformer and a circle indicator. Back on
 * the first page and the close button both go through confirmExit. When the tour was opened at
 * login and the session still wants it on login, the user is asked before leaving; otherwise
 * finishTour closes it at once. toggleQuickTourOnLogin runs ToggleQuickTourOnLoginTask with the
 * user's choice.
 */
package com.lorsalia.whitelabel.carsharing.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.lorsalia.eppy.carsharing.R;
import com.lorsalia.whitelabel.carsharing.AnalyticsUtil;
import com.lorsalia.whitelabel.carsharing.CustomAlertDialog;
import com.lorsalia.whitelabel.carsharing.RentalAppState;
import com.lorsalia.whitelabel.carsharing.service.AuthorityResponseReceiver;
import com.lorsalia.whitelabel.carsharing.task.ToggleQuickTourOnLoginTask;
import com.lorsalia.whitelabel.carsharing.util.DebugLog;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class QuickTourActivity extends BaseCarsharingActivity {

    private ViewPager pager;

    private PagerAdapter tourAdapter;
    private RentalAppState session;

    /**
     * From the started_on_login extra, false when missing; together with the session setting it
     * decides whether leaving needs confirmation.
     */
    private boolean startedOnLogin;

    private CirclePageIndicator pageIndicator;

    final void confirmExit() {
        if (session.isShowQuickTourOnLogin() && startedOnLogin) {
            // Tracks the page index the user left from, e.g. 2 when closing on the third page.
            AnalyticsUtil.getInstance().trackEvent("T1", "break", pager.getCurrentItem());
            CustomAlertDialog confirmationDialog = 
                    new CustomAlertDialog(QuickTourActivity.this);
            confirmationDialog.setMessage(getString(R.string.quick_tour_close_message));
            confirmationDialog.setTitle(getString(R.string.quick_tour_close_title));
            confirmationDialog.setCancelable(false);
            // The positive button carries the "no" text and the negative one the "yes" text. What
            // each does is set by its listener class.
            confirmationDialog.setPositiveButton(R.string.quick_tour_close_no, new QuickTourConfirmClickListener(this, confirmationDialog));
            confirmationDialog.setNegativeButton(R.string.quick_tour_close_yes, new QuickTourDismissClickListener(this, confirmationDialog));
            confirmationDialog.show();
        } else {
            finishTour();
        }
    }

    final void finishTour() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Builds eight pages, indices 0 to 7, when the session has a non-empty electric usage value,
     * and six, indices 0 to 5, otherwise. TextUtils.isEmpty counts null as empty.
     */
    private List<Fragment> createTourPages() {
        List<Fragment> newFragments = new ArrayList<Fragment>();

        if (!TextUtils.isEmpty(RentalAppState.getInstance(this).getElectricUsage())) {
            for (int i = 0; i < 8; i++) {
                newFragments.add(QuickTourPageFragment.newInstance(i));
            }

        } else {
            for (int i = 0; i < 6; i++) {
                newFragments.add(QuickTourPageFragment.newInstance(i));
            }
        }
        return newFragments;
    }

    @Override
    public void onBackPressed() {
        // Back moves one page left, e.g. from page 3 to page 2, and asks to exit only on the first
        // page.
        if (pager.getCurrentItem() == 0) {
            confirmExit();
        } else {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        }
    }

    public void onCloseButtonClick(View view) {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, since window features can't be requested once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_tour);
        startedOnLogin = getIntent().getBooleanExtra("started_on_login", false);
        tourAdapter = new TourPagerAdapter(getSupportFragmentManager(), createTourPages());
        pager = (ViewPager) findViewById(R.id.qkPager);
        pager.setAdapter(tourAdapter);
        // The true argument asks the pager to reverse the drawing order of its pages.
        pager.setPageTransformer(true, new TourPageTransformer());

        pageIndicator = (CirclePageIndicator) findViewById(R.id.qkIndicator);
        pageIndicator.setViewPager(pager);
        // The listener goes on the indicator rather than the pager, since the indicator registers
        // itself as the pager's page-change listener and forwards the events.
        pageIndicator.setOnPageChangeListener(new QuickTourPageChangeListener(this));

        // Set last; confirmExit reads it, so it must not be called before onCreate completes.
        session = RentalAppState.getInstance(getApplicationContext());
    }

    void toggleQuickTourOnLogin(Boolean checked) {
        // The receiver only logs, so the task's result never changes the screen.
        PendingIntent intent = new NoOpReceiver().getPendingIntent(this);
        new ToggleQuickTourOnLoginTask(intent, getApplicationContext(), checked).doExecute();
    }

    @Override
    protected String getScreenName() {
        return "tour";
    }

    // nested classes
    private class NoOpReceiver extends AuthorityResponseReceiver {

        @Override
        public void handleResponse(Context context, Intent intent) {
            DebugLog.error("***", "ARRIATO");
        }

    }

    /**
     * Serves the prebuilt fragment list: getItem returns the stored instance for a position, and
     * the count is the list size.
     */
    private class TourPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> pages;

        public TourPagerAdapter(FragmentManager fm, List<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

    }
}
