/*
 * Tests how the app finds earbuds over the simulated Bluetooth adapter, connects and checks their
 * firmware. Bonded earbuds are connected directly and unbonded ones through discovery. Devices
 * with the wrong class or name are passed over. The result screen offers Upload only for a newer
 * image with a battery of at least 30. Each test builds its own Host, sometimes with options, and
 * launches it.
 */
package com.xiaomi.apps.ota;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;

import com.realsil.sdk.dfu.utils.Earbuds;
import com.realsil.sdk.dfu.utils.SppDfuAdapter;
import com.xiaomi.apps.ota.inner.UpdateManager;
import com.xiaomi.apps.ota.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** Finding and connecting the earbuds, and checking their firmware on connection. */
@RunWith(RobolectricTestRunner.class)
public class FindAndCheckTest {

    /**
     * Checks the screen shows the given string and exactly one button: btnUpload when upload is
     * true, otherwise btnRefresh.
     */
    private static void assertShows(Host host, int text, boolean upload) {
        String screen = host.screen();
        assertTrue(screen, screen.contains(host.app.getString(text)));
        assertTrue(screen, screen.contains("#btnUpload") == upload && screen.contains("#btnRefresh") != upload);
    }

    @Test
    public void pairedEarbudsAreConnectedAndOfferedTheUpgradeUntilTheLinkDrops() {
        Host host = new Host().launch().waitMs(3000);
        assertShows(host, R.string.text_new_version_detected, true);
        // Discovery is off, because the bonded earbuds were connected directly.
        assertFalse(host.adapter.isDiscovering());

        // Dropping the link replaces Upload with Refresh.
        host.drop().waitMs(500);
        String screen = host.screen();
        assertTrue(screen, screen.contains("#btnRefresh") && !screen.contains("#btnUpload"));
    }

    @Test
    public void aScanStartedOffTheMainThreadHidesUploadOnIt() throws Exception {
        Host host = new Host().launch().waitMs(3000);
        // An exception on another thread does not fail a JUnit test by itself, so the handler
        // stores it and the test asserts on it after join.
        Throwable[] thrown = new Throwable[1];
        Thread scan = new Thread(() -> UpdateManager.getInstance(host.app).startScan());
        scan.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
        scan.start();
        scan.join();
        assertNull(thrown[0]);
        // The 10 ms lets work posted to the main thread run, after which Upload is hidden.
        host.waitMs(10);
        assertFalse(host.screen().contains("#btnUpload"));
    }

    @Test
    public void unpairedEarbudsAreFoundByDiscovery() {
        // With the earbuds unbonded they are reached through discovery, which has stopped by the
        // time the result shows.
        Host host = new Host("--unpaired").launch().waitMs(3000);
        assertShows(host, R.string.text_new_version_detected, true);
        assertFalse(host.adapter.isDiscovering());
    }

    @Test
    public void devicesOfAnotherClassOrNameArePassedOver() {
        Host host = new Host();
        // The laptop has the filter name but the wrong class. The other device has a headphone
        // class but a different name. Neither is connected, so there is no device info and
        // discovery keeps running.
        BluetoothDevice laptop = device(host, "00:1A:7D:DA:71:21", BuildConfig.FILTER_NAME,
                BluetoothClass.Device.COMPUTER_LAPTOP);
        BluetoothDevice other = device(host, "00:1A:7D:DA:71:22", "Other earbuds",
                BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
        shadowOf(host.adapter).setBondedDevices(Set.of(laptop, other));
        host.launch().waitMs(3000);

        assertNull(SppDfuAdapter.getInstance(host.app).getOtaDeviceInfo());
        assertTrue(host.adapter.isDiscovering());
    }

    /** A device that would answer if the app connected to it. */
    private static BluetoothDevice device(Host host, String address, String name, int deviceClass) {
        // Registering the address means the device would answer, so any rejection comes from its
        // class or name.
        Earbuds.add(address);
        BluetoothDevice device = host.adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBluetoothClass(Host.bluetoothClass(deviceClass));
        return device;
    }

    @Test
    public void currentFirmwareIsAlreadyLatestEvenWithALowBattery() {
        // These versions are the ones the earbuds hold after the upgrade in UpgradeTest, so the
        // bundled image is not newer.
        Host host = new Host("--app-version", "1598029826", "--patch-version", "1540098").launch().waitMs(3000);
        assertShows(host, R.string.button_already_latest_version, false);

        host.press("positive");
        host.earbuds.batteryLevel = 20;
        // With the battery lowered to 20, a refresh still reports the latest version rather than
        // low battery.
        host.tap("btnRefresh").waitMs(1000);
        assertShows(host, R.string.button_already_latest_version, false);
    }

    @Test
    public void batteryUnder30IsRefused() {
        // A battery of 29 is refused, and no device info is kept.
        Host host = new Host("--battery", "29").launch().waitMs(3000);
        assertShows(host, R.string.button_low_battery, false);
        assertNull(SppDfuAdapter.getInstance(host.app).getOtaDeviceInfo());

        host.press("positive");
        // A battery of 30 passes, so 30 is the lowest level allowed.
        host.earbuds.batteryLevel = 30;
        host.tap("btnRefresh").waitMs(1000);
        assertShows(host, R.string.text_new_version_detected, true);
    }
}
