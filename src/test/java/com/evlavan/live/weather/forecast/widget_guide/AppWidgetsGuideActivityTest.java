/*
 * Launches the widget gallery activity with Robolectric and checks its grid of previews, the guide
 * fragment a card opens, and the menu route to the widget settings. The grid is measured and laid
 * out by hand so the RecyclerView has child views that can be read or clicked. The main looper is
 * idled after each click so fragment transactions and pager changes take effect before the
 * assertions.
 */
package com.evlavan.live.weather.forecast.widget_guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evlavan.live.weather.forecast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The widget gallery, its four-step "how to add" guide and its menu. */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetsGuideActivityTest {

    @Test
    public void galleryShowsTheSixteenWidgetPreviews() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();

        RecyclerView grid = activity.findViewById(R.id.rv_app_widgets);
        assertEquals(16, grid.getAdapter().getItemCount());
        // The explicit measure and the 1080 by 4000 layout make the RecyclerView attach children
        // for its first items, which getChildAt then reads.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        assertEquals("Widget [4x1]", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_widget_name)).getText().toString());
        assertEquals("Widget [4x2]", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_widget_name)).getText().toString());
    }

    @Test
    public void cardOpensTheGuideWhoseNextButtonEndsWithOkGotIt() {
        ActivityController<AppWidgetsGuideActivity> controller = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup();
        AppWidgetsGuideActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.rv_app_widgets);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        // The fourth card needs the tall layout so that it is among the attached children.
        grid.getChildAt(3).findViewById(R.id.card_view).performClick();
        idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("AppWidgetsGuideFragment"));
        assertEquals(activity.getString(R.string.lbl_how_to_add_widget), activity.getSupportActionBar().getTitle());
        ViewPager pager = activity.findViewById(R.id.pager_widget_guide);
        TextView next = activity.findViewById(R.id.tv_next_guide);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages 0 to 2 show Next, and each click advances one page; after three clicks the pager
        // is on its last page, index 3 of 4, where the label changes.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertEquals(activity.getString(R.string.lbl_next), next.getText().toString());
            activity.findViewById(R.id.ll_next_page).performClick();
            idle();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.lbl_ok_got_it), next.getText().toString());

        // A click on the last page closes the guide: the fragment is removed and the action bar
        // title goes back to the gallery's.
        activity.findViewById(R.id.ll_next_page).performClick();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("AppWidgetsGuideFragment"));
        assertEquals(activity.getString(R.string.lbl_app_widgets), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void menuOpensTheWidgetSettings() {
        AppWidgetsGuideActivity activity = Robolectric.buildActivity(AppWidgetsGuideActivity.class).setup().get();

        // Clicking the menu item goes through the activity's options-item handling; the started
        // intent is recorded rather than launched.
        shadowOf(activity).clickMenuItem(R.id.action_widget_settings);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppWidgetSettingActivity.class.getName(), started.getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
