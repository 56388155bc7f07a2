package com.evlavan.live.weather.forecast.chart;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evlavan.live.weather.forecast.fragments.WeatherHomeFragment;
import com.evlavan.live.weather.forecast.models.Location.Address;

import java.util.ArrayList;

/**
 * The home pager: one WeatherHomeFragment per place of the list (the ad entry is the list's last
 * place). The pager loops: position 0 shows a copy of the last place and position
 * getRealCount() + 1 a copy of the first, and PageLoopListener jumps from a copy to the real page.
 * So place i is at pager position i + 1.
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<Address> addresses;
    private final SparseArray<WeatherHomeFragment> pages = new SparseArray<>();
    private boolean offlineMode;
    private int pendingLoad = -1;

    public HomePagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
    }

    @Override
    public Fragment getItem(int position) {
        return WeatherHomeFragment.newInstance(addresses.get(getRealPosition(position)), true);
    }

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount == 0 ? 0 : realCount + 2;
    }

    public int getRealCount() {
        return addresses.size();
    }

    /** The list index of a pager position. */
    public int getRealPosition(int pagerPosition) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        if (pagerPosition <= 0) {
            return realCount - 1;
        }
        if (pagerPosition > realCount) {
            return 0;
        }
        return pagerPosition - 1;
    }

    /** The list may have changed: every page is made again for its place. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WeatherHomeFragment page = (WeatherHomeFragment) super.instantiateItem(container, position);
        pages.put(position, page);
        page.setOfflineMode(offlineMode);
        return page;
    }

    /** The pages of this update have their views now: a load that waited for one runs. */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (pendingLoad >= 0) {
            int position = pendingLoad;
            pendingLoad = -1;
            loadWeather(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (pages.get(position) == object) {
            pages.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    /**
     * Shows the page's place: the toolbar title, the cached weather, and a download when the cache
     * is missing or old. A page whose views are not made yet is loaded as soon as they are.
     */
    public void loadWeather(int position) {
        WeatherHomeFragment page = pages.get(position);
        if (page == null || page.getView() == null || position >= getCount()) {
            pendingLoad = position;
            return;
        }
        page.updateAddress(addresses.get(getRealPosition(position)), true);
    }

    /** The home screen came back to the front. */
    public void onPageResumed(int position) {
        loadWeather(position);
    }

    /** The pager settled on a position; a copy position is left to the page it jumps to. */
    public void onPageLooped(int position) {
        if (position > 0 && position <= getRealCount()) {
            loadWeather(position);
        }
    }

    public void refreshPage(int position) {
        refreshAds(position);
    }

    /** Puts the loaded ad views on the page. */
    public void refreshAds(int position) {
        WeatherHomeFragment page = pages.get(position);
        if (page != null && page.getView() != null) {
            page.updateAdLayout();
        }
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).setOfflineMode(offlineMode);
        }
    }
}
