package com.evlavan.live.weather.forecast.weather.indicator;

import android.support.v4.view.ViewPager;

/** A view showing which page of a ViewPager is current; it follows the pager's page changes. */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
