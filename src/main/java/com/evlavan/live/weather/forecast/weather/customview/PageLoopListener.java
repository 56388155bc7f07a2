package com.evlavan.live.weather.forecast.weather.customview;

import android.support.v4.view.ViewPager;

import com.evlavan.live.weather.forecast.chart.HomePagerAdapter;

public class PageLoopListener implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private HomePagerAdapter loopAdapter;

    public PageLoopListener(ViewPager pager, HomePagerAdapter loopAdapter) {
        this.pager = pager;
        this.loopAdapter = loopAdapter;
    }

    @Override
    public void onPageSelected(int position) {
        scheduleScroll(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Runs 300 ms later on the pager's message queue, using the position captured when
     * onPageSelected fired.
     */
    private void scheduleScroll(final int position) {
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                loopPage(position);
            }
        }, 300L);
    }

    private void loopPage(int position) {

        // Needs the pager to still have an adapter. Example: getCount() returns 5, so lastPage is 4;
        // position 0 moves to 3 and position 4 moves to 1.
        int lastPage = pager.getAdapter().getCount() - 1;

        loopAdapter.refreshPage(position);

        // If we're on the first page, skip to the
        // second to last page. If on the last page,
        // return to the first page
        if (position == 0) {
            pager.setCurrentItem(lastPage - 1, false);
        } else if (position == lastPage) {
            pager.setCurrentItem(1, false);
        }

        loopAdapter.onPageLooped(position);
        loopAdapter.refreshPage(position);

    }
}
