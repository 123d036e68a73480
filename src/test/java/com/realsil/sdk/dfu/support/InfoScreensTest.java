/*
 * Robolectric tests that launch the app through Host against simulated earbuds, then build the
 * device-info and firmware-file sheets and the standalone views from the library's own data and
 * check what they show. Device data comes from UpdateManager after the connection; firmware data
 * comes from loading an image bundled with the app through BinFactory. The sheets are shown in the
 * current activity's fragment manager. Their listeners append to the told list, so a test can
 * check which callback fired before the dialog closed.
 */
package com.realsil.sdk.dfu.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.realsil.sdk.dfu.exception.LoadFileException;
import com.realsil.sdk.dfu.image.BinFactory;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.device.DeviceInfoDialogFragment;
import com.realsil.sdk.dfu.support.device.DeviceInfoView;
import com.realsil.sdk.dfu.support.device.GeneralInfoFragment;
import com.realsil.sdk.dfu.support.image.BinInfoDialogFragment;
import com.realsil.sdk.dfu.support.image.BinInfoView;
import com.xiaomi.apps.ota.inner.UpdateManager;
import com.xiaomi.apps.ota.start.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The device info sheet and view, the firmware file sheet and view, filled as the example does. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    /**
     * Listener calls, in the order they arrive. JUnit makes a new instance for each test method,
     * so every test starts with an empty list.
     */
    private final List<String> told = new ArrayList<>();

    /** The app connected to the earbuds (active bank as given), on its main screen. */
    private static Host connected(int activeBank) {
        // The bank is set on host.earbuds before launch so the simulated earbuds report it from
        // the first connection.
        Host host = new Host();
        host.earbuds.activeBank = activeBank;
        // The 3000 ms of simulated time gives the splash screen and the connection time to finish
        // before the test reads anything.
        return host.launch().waitMs(3000);
    }

    private static OtaDeviceInfo deviceInfo(Host host) {
        // Reads the info the app's UpdateManager holds for the earbuds it connected to.
        return UpdateManager.getInstance(host.app).getOtaDeviceInfo();
    }

    private static BinInfo bundledImage(Host host) throws LoadFileException {
        // Loads the image bundled with the app with primary IC type 4, file location 1 and a path
        // under images/. It throws LoadFileException if the load fails.
        return BinFactory.loadImageBinInfo(new LoadParams.Builder().setPrimaryIcType(4).with(host.app).fileLocation(1)
                .setFilePath("images/XM2000_1322_for-OTA-3527380be0252a610e57ff4ca1091d61.bin").build());
    }

    /**
     * Shows the sheet and returns its tab titles in order. The 10 ms wait lets the fragment
     * transaction run and the tabs be created before mTabLayout is looked up.
     */
    private static List<String> show(Host host, DialogFragment sheet) {
        sheet.show(((FragmentActivity) host.activity()).getSupportFragmentManager(), "sheet");
        host.waitMs(10);
        TabLayout tabs = (TabLayout) host.find("mTabLayout");
        List<String> titles = new ArrayList<>();
        // getText may return null; String.valueOf turns that into "null" instead of throwing.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    private DeviceInfoDialogFragment deviceSheet(OtaDeviceInfo info) {
        // Built with a null first argument, the name "Earbuds", the host's address and the given
        // info. The listener records "disconnect" so tests can check the sheet's disconnect action
        // reached it.
        DeviceInfoDialogFragment sheet = DeviceInfoDialogFragment.getInstance(null, "Earbuds", Host.ADDRESS, info);
        sheet.setOnFragmentListener(() -> told.add("disconnect"));
        return sheet;
    }

    private BinInfoDialogFragment binSheet(BinInfo info) {
        // Same as the device sheet, but the listener records "reset".
        BinInfoDialogFragment sheet = BinInfoDialogFragment.getInstance(null, info);
        sheet.setOnFragmentListener(() -> told.add("reset"));
        return sheet;
    }

    private static int rows(Host host, String list) {
        // Counts the adapter rows of the RecyclerView whose id name is given.
        return ((RecyclerView) host.find(list)).getAdapter().getItemCount();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void deviceSheetShowsTheEarbudsAndDisconnectTellsTheListenerAndCloses() {
        Host host = connected(0);
        // With active bank 0 the tabs read General, "Active bank(0)", "Inactive bank(1)"; the next
        // test shows the numbers swap for bank 1.
        assertEquals(List.of("General", "Active bank(0)", "Inactive bank(1)"), show(host, deviceSheet(deviceInfo(host))));
        String screen = host.screen();
        // Passing the screen text as the message puts the whole screen into the failure output.
        assertTrue(screen, screen.contains("80%") && screen.contains("00:1A:7D:DA:71:13"));
        assertEquals(2, rows(host, "mImageVersionRecyclerView"));

        // Disconnect must call the listener exactly once and dismiss the sheet, so no dialog
        // remains.
        host.tap("action_disconnect");
        assertEquals(List.of("disconnect"), told);
        assertNull(host.dialog());
    }

    @Test
    public void deviceSheetTabsFollowTheActiveBankAndBankSupport() {
        // Active bank 1 reverses the bank numbers in the tab labels.
        Host host = connected(1);
        OtaDeviceInfo info = deviceInfo(host);
        assertEquals(List.of("General", "Active bank(1)", "Inactive bank(0)"), show(host, deviceSheet(info)));
        // Closes this sheet before the next one is shown.
        host.back();

        // With bankEnabled false only one bank tab remains, and its label has no number.
        info.bankEnabled = false;
        DeviceInfoDialogFragment sheet = deviceSheet(info);
        assertEquals(List.of("General", "Active bank"), show(host, sheet));

        OtaDeviceInfo next = new OtaDeviceInfo();
        next.deviceMac = info.deviceMac;
        next.disSupported = true;
        // showTargetInfo on the open sheet swaps in new info. disSupported true makes the Vendor
        // ID/Product ID row appear after the 10 ms wait.
        sheet.showTargetInfo(next);
        host.waitMs(10);
        assertTrue(host.screen().contains("Vendor ID/Product ID"));
    }

    @Test
    public void deviceGeneralPageHidesOptionalRowsForNoDeviceAndShowsThemForTheNext() {
        Host host = connected(0);
        OtaDeviceInfo info = deviceInfo(host);
        // Setting disSupported makes the vendor row visible on the General page.
        info.disSupported = true;
        DeviceInfoDialogFragment sheet = deviceSheet(info);
        show(host, sheet);
        // The General page is the sheet's first child fragment.
        GeneralInfoFragment page = (GeneralInfoFragment) sheet.getChildFragmentManager().getFragments().get(0);
        View root = page.requireView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.itemVendorInfo).getVisibility());

        // Null info hides the optional rows, including the vendor and battery rows.
        page.showTargetInfo(null);
        assertEquals(View.GONE, root.findViewById(R.id.itemVendorInfo).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.llBattery).getVisibility());

        // Passing the info again must bring the RWS and battery rows back, so the null case does
        // not leave them hidden for the next device.
        page.showTargetInfo(info);
        assertEquals(View.VISIBLE, root.findViewById(R.id.itemRws).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.itemRwsMode).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.llBattery).getVisibility());
    }

    @Test
    public void deviceViewListsImagesFromSpecVersion1AndFixedRowsBefore() {
        Host host = connected(0);
        OtaDeviceInfo info = deviceInfo(host);
        // Built directly on the activity, not inside a sheet.
        DeviceInfoView view = new DeviceInfoView(host.activity());
        view.showTargetInfo(info);
        RecyclerView images = view.findViewById(R.id.image_version_list);
        // At the connected earbuds' spec version the images go into the list, here two rows, and
        // the fixed row ll_image_version_0 stays hidden.
        assertEquals(2, images.getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.ll_image_version_0).getVisibility());
        assertEquals("80%", text(view, R.id.tv_battery_level));

        // specVersion 0 switches to the fixed rows: the list empties and the firmware and patch
        // text fields show dotted versions.
        info.specVersion = 0;
        view.showTargetInfo(info);
        assertEquals(0, images.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_image_version_0).getVisibility());
        assertEquals("5.15.63.0.2", text(view, R.id.oldFwVersionTextView));
        assertEquals("0.0.22.128.2", text(view, R.id.oldPatchVersionTextView));

        // Null info clears the version text and hides the battery level.
        view.showTargetInfo(null);
        assertEquals("", text(view, R.id.oldFwVersionTextView));
        assertEquals(View.GONE, view.findViewById(R.id.tv_battery_level).getVisibility());
    }

    @Test
    public void fileSheetShowsOneTabPerBankAndResetTellsTheListenerAndCloses() throws Exception {
        Host host = connected(0);
        BinInfo image = bundledImage(host);
        BinInfoDialogFragment sheet = binSheet(image);
        // A pack file with both banks gives General, "Bank 0" and "Bank 1" tabs. It shows PACK and
        // has two rows.
        assertEquals(List.of("General", "Bank 0", "Bank 1"), show(host, sheet));
        assertTrue(host.screen().contains("PACK"));
        assertEquals(2, rows(host, "mRecyclerView"));
        host.tap("Bank 0");
        // On the Bank 0 tab, file_size is rtk_dfu_file_size formatted with the size of that bank's
        // first sub file.
        assertEquals(host.app.getString(R.string.rtk_dfu_file_size, image.getSubFileInfos(0).get(0).getSize()),
                ((TextView) host.find("file_size")).getText().toString());

        BinInfo single = bundledImage(host);
        single.isPackFile = false;
        // reload and refresh are both called with the single-file copy. After the wait the sheet
        // shows SINGLE and no longer PACK.
        sheet.reload(single);
        sheet.refresh(single);
        host.waitMs(10);
        String screen = host.screen();
        assertTrue(screen, screen.contains("SINGLE") && !screen.contains("PACK"));

        // In the file sheet the action_disconnect view triggers the reset listener and closes the
        // sheet.
        host.tap("action_disconnect");
        assertEquals(List.of("reset"), told);
        assertNull(host.dialog());
    }

    @Test
    public void fileSheetTabsFollowTheBankIndicator() throws Exception {
        Host host = connected(0);
        BinInfo image = bundledImage(host);
        // bankIndicator 2 leaves only the "Bank 1" tab.
        image.bankIndicator = 2;
        assertEquals(List.of("General", "Bank 1"), show(host, binSheet(image)));
        host.back();

        // A file that is not a pack gets an "Active bank" tab instead and shows SINGLE.
        image.isPackFile = false;
        assertEquals(List.of("General", "Active bank"), show(host, binSheet(image)));
        assertTrue(host.screen().contains("SINGLE"));
    }

    @Test
    public void fileViewShowsStatusColourAndPackListOrSizeAndVersion() throws Exception {
        Host host = connected(0);
        BinInfo image = bundledImage(host);
        BinInfoView view = new BinInfoView(host.activity());
        TextView status = view.findViewById(R.id.file_status);
        // The loaded image gives a green status, four sub-file rows and a hidden file size row,
        // since it is a pack.
        view.onSuccess(image);
        assertEquals(ContextCompat.getColor(host.app, R.color.material_green_500), status.getCurrentTextColor());
        assertEquals(4, ((RecyclerView) view.findViewById(R.id.lv_subfile)).getAdapter().getItemCount());
        assertEquals(View.GONE, view.findViewById(R.id.ll_file_size).getVisibility());

        image.isPackFile = false;
        // 0x1003 turns the status red. The status text is parseBinInfoError's text for that
        // number, the IC type message. As a single file, the view shows the size and version rows.
        image.status = 0x1003;
        view.onSuccess(image);
        assertEquals(ContextCompat.getColor(host.app, R.color.material_red_500), status.getCurrentTextColor());
        assertEquals(DfuHelperImpl.parseBinInfoError(host.app, 0x1003), status.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_file_size).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.ll_image_version).getVisibility());
        assertEquals("0.0.23.128.2", text(view, R.id.newFwVersionTextView));
        assertEquals(host.app.getString(R.string.rtk_dfu_file_size, image.fileSize), text(view, R.id.file_size));
    }
}
