/*
 * Drives the drawer's language picker in a running MainActivity under Robolectric. The telephony
 * shadow supplies the SIM country, network country and phone type, and the KEY_COUNTRY_CODE_BY_IP
 * preference holds the country found by IP. setUp clears both country codes, sets a GSM phone,
 * starts the app and drains the activity starts of that launch. openPicker taps the Language row
 * and polls for the dialog, and pick taps an entry and then Done. The tests then read the saved
 * language from ConfigChangeHandler and the restart intent from the shadow application.
 */
package com.evlavan.live.weather.forecast.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evlavan.live.weather.forecast.AppTestSupport;
import com.evlavan.live.weather.forecast.MainActivity;
import com.evlavan.live.weather.forecast.R;
import com.evlavan.live.weather.forecast.helper.ConfigChangeHandler;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The drawer's language picker lists the languages with the one of the device's country first
 * (SIM country, else network country, else the IP lookup of the local server), saves the choice
 * and restarts the app in it.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowTelephonyManager telephony;
    private MainActivity home;

    @Before
    public void setUp() {
        telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // Empty country codes and a GSM phone are the baseline; each test sets only the values it
        // needs.
        telephony.setSimCountryIso("");
        telephony.setNetworkCountryIso("");
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        home = AppTestSupport.startApp();
        // Each getNextStartedActivity call removes one queued intent. Looping until null empties
        // the queue, so later restart checks see only intents the test itself caused.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the start opened
        }
    }

    @After
    public void tearDown() {
        AppTestSupport.closeAll();
    }

    @Test
    public void simCountrysLanguageComesFirstAndTheChoiceRestartsTheAppInIt() {
        telephony.setSimCountryIso("FR");
        SharedPreference.setString(app, "KEY_COUNTRY_CODE_BY_IP", "vn");

        MaterialDialog picker = openPicker();
        List<CharSequence> items = picker.getItems();
        // Index 0 is Auto, 1 is English and 2 is the SIM country's language, even though the IP
        // country is vn, so the SIM wins. Français appears once and the size is the supported list
        // plus Auto, so the entry is moved up, not duplicated.
        assertEquals(home.getString(R.string.lbl_auto), items.get(0).toString());
        assertEquals("English", items.get(1).toString());
        assertEquals("Français", items.get(2).toString());
        assertEquals(1, Collections.frequency(strings(items), "Français"));
        assertEquals(home.getResources().getStringArray(R.array.key_language_support).length + 1, items.size());
        // "Auto" is chosen until the user picks a language.
        assertEquals(0, picker.getSelectedIndex());

        pick(picker, 2);

        assertEquals("fr", ConfigChangeHandler.getLanguage(app));
        // A new choice shows a non-cancelable dialog. After 3.1 s of run time it is gone, and
        // MainActivity has been started with CLEAR_TASK and NEW_TASK, replacing the old task.
        Dialog restarting = ShadowDialog.getLatestDialog();
        assertTrue(restarting.isShowing());
        assertFalse(shadowOf(restarting).isCancelable());

        AppTestSupport.runFor(3100);

        assertFalse(restarting.isShowing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void networkCountryIsUsedWhenTheSimHasNone() {
        telephony.setNetworkCountryIso("br");

        List<String> items = strings(openPicker().getItems());

        // The expected label is the pt-BR locale's own display name with its first letter
        // upper-cased in the default locale.
        String brazilian = new Locale("pt", "BR").getDisplayName(new Locale("pt", "BR"));
        assertEquals(brazilian.substring(0, 1).toUpperCase(Locale.getDefault()) + brazilian.substring(1), items.get(2));
        assertEquals(1, Collections.frequency(items, items.get(2)));
    }

    @Test
    public void cdmaNetworkCountryIsNotTrustedAndTheIpCountryIsUsed() {
        // On a CDMA phone the network country fr is ignored, and the IP country vn puts Tiếng Việt
        // at index 2.
        telephony.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        telephony.setNetworkCountryIso("fr");
        SharedPreference.setString(app, "KEY_COUNTRY_CODE_BY_IP", "vn");

        List<String> items = strings(openPicker().getItems());

        assertEquals("Tiếng Việt", items.get(2));
    }

    @Test
    public void withoutSimOrNetworkCountryTheIpLookupAsksTheServerAndKeepsTheAnswer() {
        // No IP country is stored at the start, so opening the picker has to query the local
        // server and store its answer.
        assertEquals("", SharedPreference.getString(app, "KEY_COUNTRY_CODE_BY_IP", ""));

        List<String> items = strings(openPicker().getItems());

        // The local server places 127.0.0.1 in the US: English only, the rest sorted by name.
        assertEquals("US", SharedPreference.getString(app, "KEY_COUNTRY_CODE_BY_IP", ""));
        assertEquals("English", items.get(1));
        // Past Auto and English, the remaining entries follow String natural order, and English is
        // not repeated among them.
        List<String> rest = new ArrayList<>(items.subList(2, items.size()));
        List<String> sorted = new ArrayList<>(rest);
        Collections.sort(sorted);
        assertEquals(sorted, rest);
        assertFalse(rest.contains("English"));
    }

    @Test
    public void autoGoesBackToTheSystemLanguage() {
        // With de saved and a de SIM, Deutsch is preselected; picking index 0 then stores the
        // value auto.
        ConfigChangeHandler.setLanguage(app, "de");
        telephony.setSimCountryIso("de");

        MaterialDialog picker = openPicker();
        assertEquals("Deutsch", picker.getItems().get(picker.getSelectedIndex()).toString());

        pick(picker, 0);

        assertEquals("auto", ConfigChangeHandler.getLanguage(app));
    }

    @Test
    public void pickingTheLanguageInUseRestartsNothing() {
        // Picking English while en is already saved keeps en. Even after running past the restart
        // delay, no activity is started.
        ConfigChangeHandler.setLanguage(app, "en");

        MaterialDialog picker = openPicker();
        assertEquals(1, picker.getSelectedIndex());
        pick(picker, 1);
        AppTestSupport.runFor(3100);

        assertEquals("en", ConfigChangeHandler.getLanguage(app));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    // ---- helpers ----

    /** Taps the drawer's Language row and waits (up to 10 s) for the picker. */
    private MaterialDialog openPicker() {
        MainActivity.drawerFragment.getView().findViewById(R.id.ll_languages_settings).performClick();
        // The list may only arrive after the IP lookup, so an earlier dialog is skipped. Only the
        // newest dialog is returned, once it is a showing MaterialDialog that already has items,
        // with the app settled every 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppTestSupport.settle();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof MaterialDialog && latest.isShowing()
                    && ((MaterialDialog) latest).getItems() != null) {
                return (MaterialDialog) latest;
            }
            sleep(20);
        }
        throw new AssertionError("the language picker did not show");
    }

    /** Taps an entry, then Done. */
    private static void pick(MaterialDialog picker, int index) {
        RecyclerView items = picker.getRecyclerView();
        // Lets 100 ms of scheduled dialog work run before the list is scrolled.
        AppTestSupport.runFor(100);
        items.scrollToPosition(index);
        // the layout pass the display would run
        items.measure(View.MeasureSpec.makeMeasureSpec(items.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(items.getHeight(), View.MeasureSpec.EXACTLY));
        items.layout(items.getLeft(), items.getTop(), items.getRight(), items.getBottom());
        // Without the measure and layout pass, the row for index may not be attached, and
        // findViewByPosition would return null.
        items.getLayoutManager().findViewByPosition(index).performClick();
        // Settling between the taps lets the row's selection be handled before Done is pressed,
        // and then lets Done's own work run.
        AppTestSupport.settle();
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        AppTestSupport.settle();
    }

    /**
     * Copies the dialog's CharSequence items into Strings so equals, frequency and sort compare
     * them by text.
     */
    private static List<String> strings(List<CharSequence> items) {
        List<String> list = new ArrayList<>();
        for (CharSequence item : items) {
            list.add(item.toString());
        }
        return list;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag instead of dropping it, so the interruption stays visible
            // to later code.
            Thread.currentThread().interrupt();
        }
    }
}
