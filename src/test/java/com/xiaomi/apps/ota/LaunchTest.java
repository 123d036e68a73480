/*
 * Tests launch and missing Bluetooth. The splash screen requests permissions including fine
 * location, then opens MainActivity after about one second and finishes; back on the splash screen
 * is ignored. With Bluetooth off, MainActivity asks to enable it. With no adapter at all, the app
 * shows a toast and closes.
 */
package com.xiaomi.apps.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.xiaomi.apps.ota.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Launch, and no Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashAsksForPermissionsThenOpensMainAfterOneSecond() {
        Host host = new Host().launch();
        Activity splash = host.activity();
        assertTrue(Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // At 900 ms the splash is still the current activity; by 1100 ms MainActivity has replaced
        // it, so the delay lies between the two.
        host.waitMs(900);
        assertSame(splash, host.activity());
        host.waitMs(200);
        assertTrue(host.activity() instanceof MainActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnSplashDoesNothing() {
        // back is pressed right after launch, while the splash screen is current.
        Host host = new Host().launch().back();
        assertTrue(host.activity() instanceof SplashActivity);
        assertFalse(host.activity().isFinishing());
    }

    @Test
    public void bluetoothOffSendsTheUserToEnableIt() {
        // 1100 ms gets past the splash delay to MainActivity.
        Host host = new Host("--bt-off").launch().waitMs(1100);
        assertTrue(host.activity() instanceof MainActivity);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, host.lastIntent.getAction());
    }

    @Test
    public void noAdapterToastsAndCloses() {
        Host host = new Host();
        // Set before launch, so the app finds no adapter from the start.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        host.launch().waitMs(1100);
        assertEquals(host.app.getString(R.string.rtk_dfu_toast_no_ble), ShadowToast.getTextOfLatestToast());
        // After the toast no activity remains.
        assertNull(host.activity());
    }
}
