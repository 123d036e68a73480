package com.xiaomi.apps.ota.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.realsil.sdk.dfu.utils.Earbuds;
import com.realsil.sdk.dfu.utils.SppDfuAdapter;
import com.xiaomi.apps.ota.BuildConfig;
import com.xiaomi.apps.ota.SplashActivity;
import com.xiaomi.apps.ota.inner.UpdateManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

/**
 * Plays the phone's part for the app under Robolectric: the Bluetooth host (paired earbuds, or
 * ACTION_FOUND while discovering), the user granting permissions, the activity stack (starting
 * what the app starts, destroying what it finishes) and the passing of app time. The start and
 * the tests drive the app through it.
 */
public class Host {
    public static final String ADDRESS = "00:1A:7D:DA:71:13";

    public final Application app = RuntimeEnvironment.getApplication();
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public Earbuds earbuds;
    public Intent lastIntent;
    private final BluetoothDevice device;
    private final boolean unpaired;
    private boolean found;
    private ShadowActivity.PermissionsRequest answered;

    /** Options as the start takes them: --app-version N --patch-version N --battery N --unpaired --absent --bt-off. */
    public Host(String... options) {
        // A new phone: singletons left by an earlier run in this class loader go.
        clear(UpdateManager.class, "mInstance");
        clear(SppDfuAdapter.class, "sInstance");
        Earbuds.clear();
        List<String> opts = List.of(options);
        unpaired = opts.contains("--unpaired");
        shadowOf(adapter).setEnabled(!opts.contains("--bt-off"));
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(BuildConfig.FILTER_NAME);
        shadowOf(device).setBluetoothClass(bluetoothClass(BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        if (!unpaired && adapter.isEnabled()) {
            shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        }
        if (!opts.contains("--absent")) {
            earbuds = Earbuds.add(ADDRESS);
            for (int i = 0; i + 1 < options.length; i++) {
                switch (options[i]) {
                    case "--app-version": earbuds.appVersion = Integer.parseInt(options[i + 1]); break;
                    case "--patch-version": earbuds.patchVersion = Integer.parseInt(options[i + 1]); break;
                    case "--battery": earbuds.batteryLevel = Integer.parseInt(options[i + 1]); break;
                }
            }
        }
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static BluetoothClass bluetoothClass(int value) {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(value);
        parcel.setDataPosition(0);
        BluetoothClass bluetoothClass = BluetoothClass.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return bluetoothClass;
    }

    /** Starts the launcher activity, as tapping the app's icon does. */
    public Host launch() {
        return start(SplashActivity.class, null);
    }

    public <T extends Activity> Host start(Class<T> type, Intent intent) {
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(type, intent).setup());
        serve();
        return this;
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets ms milliseconds of app time pass, doing the host's part every 10 ms. */
    public Host waitMs(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            serve();
        }
        return this;
    }

    private void serve() {
        shadowOf(Looper.getMainLooper()).idle();
        Activity top = activity();
        if (top == null) return;
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        Intent next;
        while ((next = shadowOf(top).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                try {
                    start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                lastIntent = next;
            }
        }
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                boolean wasTop = c == stack.peek();
                stack.remove(c);
                if (wasTop) c.pause().stop();
                c.destroy();
                if (wasTop && !stack.isEmpty()) stack.peek().restart().resume();
            }
        }
        if (unpaired && adapter.isDiscovering() && !found) {
            found = true;
            Intent intent = new Intent(BluetoothDevice.ACTION_FOUND)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                    .putExtra(BluetoothDevice.EXTRA_NAME, device.getName())
                    .putExtra(BluetoothDevice.EXTRA_CLASS, device.getBluetoothClass());
            app.sendBroadcast(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!adapter.isDiscovering()) found = false;
    }

    /** The dialog on top, if one is showing. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) return dialogs.get(i);
        }
        return null;
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
        Dialog dialog = dialog();
        View view = dialog == null ? null : dialog.getWindow().getDecorView().findViewById(id);
        if (view == null && activity() != null) view = activity().findViewById(id);
        if (view == null) throw new IllegalArgumentException("no view " + idName);
        return view;
    }

    /** Taps the view with that id name or, where none has it, the shown view with exactly that text. */
    public Host tap(String name) {
        View view;
        try {
            view = find(name);
        } catch (IllegalArgumentException e) {
            Dialog dialog = dialog();
            view = dialog == null ? null : withText(dialog.getWindow().getDecorView(), name);
            if (view == null && activity() != null) view = withText(activity().getWindow().getDecorView(), name);
            if (view == null) throw new IllegalArgumentException("no view " + name);
            // As a finger's: the tap goes to the innermost clickable view under it.
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        }
        view.performClick();
        return waitMs(10);
    }

    private static View withText(View root, String text) {
        for (TextView view : shownTexts(root, new ArrayList<>())) {
            if (view.getText().toString().equals(text)) return view;
        }
        return null;
    }

    /** Types value into the EditText with that id, as a user would. */
    public Host text(String idName, String value) {
        ((TextView) find(idName)).setText(value);
        return waitMs(10);
    }

    /** Presses the positive or negative button of the alert on top. */
    public Host press(String which) {
        int button = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE;
        Dialog dialog = dialog();
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
        return waitMs(10);
    }

    public Host back() {
        Dialog dialog = dialog();
        if (dialog != null) dialog.onBackPressed();
        else activity().onBackPressed();
        return waitMs(10);
    }

    /** The earbuds go out of range. */
    public Host drop() {
        earbuds.inRange = false;
        return waitMs(10);
    }

    /** What the screen shows: the activity, its shown texts, the dialog on top, the last toast and intent. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = activity();
        out.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) print(top.getWindow().getDecorView(), out, "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("-- dialog\n");
            print(dialog.getWindow().getDecorView(), out, "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        if (lastIntent != null) out.append("intent: ").append(lastIntent.getAction()).append('\n');
        return out.toString();
    }

    private void print(View root, StringBuilder out, String indent) {
        for (TextView view : shownTexts(root, new ArrayList<>())) {
            if (view.getText().length() == 0) continue;
            out.append(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                try {
                    out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException ignored) {
                    // generated id
                }
            }
            out.append(": ").append(view.getText()).append('\n');
        }
    }

    /** The shown text views under view, in screen order, as print shows them and tap finds them. */
    private static List<TextView> shownTexts(View view, List<TextView> out) {
        if (!view.isShown()) return out;
        if (view instanceof TextView) out.add((TextView) view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // A pager shows only its current page; the others wait beside it, off the screen.
                // Its scroll to a newly chosen page runs only as the screen draws, so the page's
                // place tells which it is.
                if (group instanceof ViewPager) {
                    ViewPager pager = (ViewPager) group;
                    int pageWidth = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight() + pager.getPageMargin();
                    if (group.getChildAt(i).getLeft() - pager.getPaddingLeft() != pager.getCurrentItem() * pageWidth) continue;
                }
                shownTexts(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
