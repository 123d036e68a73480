/*
 * Tests the upload. Tapping Upload sends the bundled image to the simulated earbuds as two files.
 * Back during the transfer only shows a processing alert. On success the earbuds hold the new
 * versions, and a refresh reports the latest version. A dropped link shows parseError's text and
 * offers Refresh.
 */
package com.xiaomi.apps.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.xiaomi.apps.ota.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Upload sends the bundled image to the earbuds. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    private static String alert(Host host) {
        return ((TextView) host.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(Host host, String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    @Test
    public void uploadRunsToSuccessAndTheEarbudsTakeTheImage() {
        Host host = new Host().launch().waitMs(3000).tap("btnUpload").waitMs(300);
        // After 300 ms the transfer is partway, so the percent is strictly between 0 and 100.
        int percent = Integer.parseInt(text(host, "progressNumber").replace("%", ""));
        assertTrue(percent > 0 && percent < 100);
        // The image goes as two files, and the first is being sent.
        assertEquals(host.app.getString(R.string.rtk_dfu_state_ota_send_file, 1, 2), text(host, "progressText"));

        // Back during the transfer shows a processing alert and stays on MainActivity.
        host.back();
        assertEquals(host.app.getString(R.string.rtk_text_ota_is_processing), alert(host));
        assertTrue(host.activity() instanceof MainActivity);

        host.waitMs(5000);
        assertEquals(host.app.getString(R.string.text_image_active_success), alert(host));
        // These are the versions FindAndCheckTest passes in to get the already-latest result.
        assertEquals(1598029826, host.earbuds.appVersion);
        assertEquals(1540098, host.earbuds.patchVersion);

        host.press("positive").tap("btnRefresh").waitMs(3000);
        assertEquals(host.app.getString(R.string.button_already_latest_version), alert(host));
    }

    @Test
    public void droppedLinkShowsTheErrorText() {
        Host host = new Host().launch().waitMs(3000).tap("btnUpload").waitMs(300).drop().waitMs(100);
        // Type 2 with code 1 is parseError's link-lost case.
        assertEquals(DfuHelperImpl.parseError(host.app, 2, 1), alert(host));
        assertEquals(View.VISIBLE, host.find("btnRefresh").getVisibility());
        assertEquals(View.GONE, host.find("btnUpload").getVisibility());
    }
}
