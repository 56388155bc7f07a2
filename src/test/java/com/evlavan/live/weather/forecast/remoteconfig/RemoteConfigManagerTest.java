/*
 * Checks that RemoteConfigManager reports its flags as off before it is set up, and that after
 * fetchRemoteConfig and one idle of the main looper it reports the numbers in the app's
 * remote_config_defaults XML. appDefaults parses that XML separately to build the expected map, so
 * the test checks the manager against the resource rather than against hard-coded numbers. The
 * last assertion still requires the SDK flag's default value to be off.
 */
package com.evlavan.live.weather.forecast.remoteconfig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.evlavan.live.weather.forecast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/** RemoteConfigManager reads its flags through the Firebase stand-in, i.e. the app's XML defaults. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    /**
     * Walks the XML pull events and remembers the name of the open tag. Text inside a key element
     * sets the pending key, and text inside a value element is stored under that key. Each value
     * must therefore follow its key and parse as a long; for example, <key>a</key><value>1</value>
     * yields a→1.
     */
    private static Map<String, Long> appDefaults(Context context) throws Exception {
        Map<String, Long> values = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(R.xml.remote_config_defaults);
        String tag = null, key = null;
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            // The tag is cleared at each end tag, so whitespace text between elements is never
            // taken as a key or a value.
            if (e == XmlPullParser.START_TAG) tag = parser.getName();
            else if (e == XmlPullParser.END_TAG) tag = null;
            else if (e == XmlPullParser.TEXT && "key".equals(tag)) key = parser.getText().trim();
            else if (e == XmlPullParser.TEXT && "value".equals(tag)) values.put(key, Long.parseLong(parser.getText().trim()));
        }
        return values;
    }

    @Test
    public void flagsComeFromTheAppDefaultsOnceFetched() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Long> defaults = appDefaults(context);
        assertTrue(defaults.containsKey("enable_cuebiq_sdk"));
        assertTrue(defaults.containsKey("must_show_GDPR_compliance"));

        RemoteConfigManager manager = new RemoteConfigManager();
        // Off before setup.
        assertFalse(manager.isCuebiqSdkEnabled());
        assertEquals(0, manager.getMustShowGdprCompliance());

        manager.fetchRemoteConfig(context);
        // Lets any work that fetchRemoteConfig posted to the main thread run before the flags are
        // read again.
        shadowOf(getMainLooper()).idle();

        // The SDK flag is stored as a number, and only the value 1 counts as enabled.
        assertEquals(defaults.get("enable_cuebiq_sdk") == 1, manager.isCuebiqSdkEnabled());
        assertEquals((long) defaults.get("must_show_GDPR_compliance"), manager.getMustShowGdprCompliance());
        // The plain defaults keep the location-data SDK off.
        assertFalse(manager.isCuebiqSdkEnabled());
    }
}
