/*
 * Tests the settings screen and sheet opened through SettingsExample. It checks which pages a page
 * mask shows and which values the preference listeners refuse with a toast. It also checks which
 * switches enable which preferences, when the debug switch reaches RtkDfu, and for which earbuds
 * the sheet offers the test page. Each test launches a new Host and waits before opening the
 * screen.
 */
package com.realsil.sdk.dfu.support.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.realsil.sdk.dfu.RtkDfu;
import com.xiaomi.apps.ota.start.Host;
import com.xiaomi.apps.ota.start.SettingsExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and the settings sheet, opened as the library's example opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Hex digits in 8-4-4-4-12 groups, the form SettingsHelper.checkUuid accepts.
     */
    private static final String GOOD_UUID = "0000d0ff-0000-1000-8000-00805f9b34fb";

    /**
     * The mask is passed as a decimal string; with null all six pages appear, as
     * pagesFollowTheMask checks.
     */
    private static Host settings(String mask) {
        Host host = new Host().launch().waitMs(3000);
        SettingsExample.open(host, "settings", mask);
        return host;
    }

    /** The preference with that key on the created page of that class. */
    private static Preference preference(Host host, Class<?> page, String key) {
        // Each settings page is its own fragment, so a key is looked up on the first fragment of
        // the page class that owns it.
        for (Fragment f : ((FragmentActivity) host.activity()).getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return ((PreferenceFragmentCompat) f).findPreference(key);
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    @Test
    public void pagesFollowTheMask() {
        String all = settings(null).screen();
        // Titles appear in the screen text as ": title" plus a newline, which keeps "DFU" from
        // matching "DFU advanced".
        for (String title : new String[]{"DFU", "DFU advanced", "GATT", "SPP", "USB GATT", "Developer options"}) {
            assertTrue(title, all.contains(": " + title + "\n"));
        }
        // PREF_DFU_DEV | PREF_DFU_SPP is 0x02 | 0x08 = 0x0A, passed as "10", which selects only
        // the advanced and SPP pages.
        String some = settings(String.valueOf(SettingsHelper.PREF_DFU_DEV | SettingsHelper.PREF_DFU_SPP)).screen();
        assertTrue(some, some.contains(": DFU advanced\n") && some.contains(": SPP\n"));
        assertFalse(some, some.contains(": DFU\n") || some.contains("GATT") || some.contains("Developer options"));
    }

    @Test
    public void badValuesAreRefusedWithTheirToast_aGoodOneFillsTheSummary() {
        Host host = settings(null);
        // An empty suffix is refused, and the summary keeps its default text.
        SettingsExample.set(host, SettingsHelper.KEY_DFU_FILE_SUFFIX, "");
        assertEquals("非法的后缀名", ShadowToast.getTextOfLatestToast());
        assertTrue(host.screen().contains("Image files end in .bin"));

        // A truncated UUID is refused, and none of it reaches the screen.
        SettingsExample.set(host, SettingsHelper.KEY_DFU_OTA_SERVICE_UUID, "0000d0ff-bad");
        assertEquals("非法的uuid", ShadowToast.getTextOfLatestToast());
        assertFalse(host.screen().contains("0000d0ff"));

        // Eight hex digits instead of 64 are refused.
        SettingsExample.set(host, SettingsHelper.KEY_DFU_AES_KEY, "00112233");
        assertEquals("非法的key", ShadowToast.getTextOfLatestToast());
        assertFalse(host.screen().contains(": 00112233"));

        // A valid UUID is stored and becomes the summary.
        SettingsExample.set(host, SettingsHelper.KEY_DFU_OTA_SERVICE_UUID, GOOD_UUID);
        assertTrue(host.screen().contains("#summary: " + GOOD_UUID + "\n"));
    }

    @Test
    public void thresholdFollowsBatteryCheck_latencyTimeoutFollowsLatencySwitch() {
        Host host = settings(null);
        // The threshold on DfuConfigSettingsFragment starts enabled because the battery check
        // defaults to true.
        Preference threshold = preference(host, DfuConfigSettingsFragment.class, SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
        assertTrue(threshold.isEnabled());
        SettingsExample.set(host, SettingsHelper.KEY_DFU_BATTERY_CHECK, "false");
        assertFalse(threshold.isEnabled());
        SettingsExample.set(host, SettingsHelper.KEY_DFU_BATTERY_CHECK, "true");
        assertTrue(threshold.isEnabled());

        Preference timeout = preference(host, DfuConfigureAdvSettingsFragment.class,
                SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
        // The timeout starts disabled because latency defaults to false.
        assertFalse(timeout.isEnabled());
        SettingsExample.set(host, SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY, "true");
        assertTrue(timeout.isEnabled());
        SettingsExample.set(host, SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY, "false");
        assertFalse(timeout.isEnabled());
    }

    @Test
    public void debugSwitchReachesRtkDfuWhenTheScreenStops() {
        Host host = settings(null);
        SettingsExample.set(host, "rtk_debug_enabled", "true");
        // Storing the switch alone leaves RtkDfu.DEBUG_ENABLE unchanged; leaving the screen with
        // back applies it.
        assertFalse(RtkDfu.DEBUG_ENABLE);
        host.back();
        assertTrue(RtkDfu.DEBUG_ENABLE);
    }

    @Test
    public void sheetHasTheTestPageOnlyForProtocol17WithSpecVersion6OrMore() {
        // Each row is protocol type, spec version, and 1 if the test page is expected. Protocol 17
        // with spec 6 or 7 shows the page; spec 5, or protocol 16, does not.
        int[][] cases = {{17, 6, 1}, {17, 7, 1}, {17, 5, 0}, {16, 6, 0}};
        for (int[] c : cases) {
            // A new Host for each case, because the earbuds' values must be set before launch.
            Host host = new Host();
            host.earbuds.protocolType = c[0];
            host.earbuds.specVersion = c[1];
            host.launch().waitMs(3000);
            SettingsExample.open(host, "settings-dialog", null);
            String screen = host.screen();
            assertEquals(screen, c[2] == 1, screen.contains("Test parameters"));
            assertEquals(screen, c[2] == 1, screen.contains("RWS handover timeout"));
            host.back();
        }
    }
}
