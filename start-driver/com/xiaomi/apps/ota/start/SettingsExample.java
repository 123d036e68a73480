package com.xiaomi.apps.ota.start;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;
import androidx.viewpager.widget.ViewPager;

import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.support.settings.EncryptPreference;
import com.realsil.sdk.dfu.support.settings.SettingsActivity;
import com.realsil.sdk.dfu.support.settings.SettingsDialogFragment;
import com.realsil.sdk.dfu.support.settings.SettingsHelper;
import com.realsil.sdk.dfu.utils.SppDfuAdapter;
import com.xiaomi.apps.ota.R;

import org.robolectric.Robolectric;

/**
 * The library's example for its settings: `open settings [MASK]|aes-key|settings-dialog` and `set KEY VALUE`.
 */
public class SettingsExample {
    public static void open(Host host, String what, String arg) {
        switch (what) {
            case "settings":
                // As an app opens it: the activity's own helper starts it, the host shows it.
                SettingsActivity.Companion.newInstance(host.activity(),
                        arg == null ? SettingsHelper.PREF_MASK : Integer.decode(arg));
                host.waitMs(10);
                break;
            case "aes-key":
                host.start(AesKeyActivity.class, null);
                // The user taps the key's row: its dialog opens.
                ListView list = host.activity().findViewById(android.R.id.list);
                list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
                host.waitMs(10);
                break;
            case "settings-dialog":
                if (!(host.activity() instanceof FragmentActivity)) throw new IllegalStateException("go back to the app first");
                OtaDeviceInfo info = SppDfuAdapter.getInstance(host.app).getOtaDeviceInfo();
                if (info == null) throw new IllegalStateException("no earbuds connected");
                SettingsDialogFragment.getInstance(null, info).show(
                        ((FragmentActivity) host.activity()).getSupportFragmentManager(), SettingsDialogFragment.TAG);
                host.waitMs(10);
                break;
            default:
                throw new IllegalArgumentException("unknown screen: " + what);
        }
    }

    /**
     * Edits preference key as a user would: on the shown page, else on the first page that holds it
     * (the user swipes there), scrolled into view; its change listener decides whether the value is taken.
     */
    public static void set(Host host, String key, String value) {
        PreferenceFragmentCompat page = shownPage(host);
        if (page != null && page.findPreference(key) == null) {
            ViewPager pager = (ViewPager) page.requireView().getParent();
            for (int i = 0; i < pager.getAdapter().getCount() && page.findPreference(key) == null; i++) {
                pager.setCurrentItem(i, false);
                host.waitMs(10);
                page = shownPage(host);
            }
        }
        Preference preference = page == null ? null : page.findPreference(key);
        if (preference == null) throw new IllegalArgumentException("no preference " + key);
        page.scrollToPreference(preference);
        host.waitMs(10);
        Object newValue = preference instanceof TwoStatePreference ? Boolean.valueOf(value) : value;
        if (preference.callChangeListener(newValue)) {
            if (preference instanceof TwoStatePreference) ((TwoStatePreference) preference).setChecked((Boolean) newValue);
            else if (preference instanceof ListPreference) ((ListPreference) preference).setValue(value);
            else ((EditTextPreference) preference).setText(value);
        }
        host.waitMs(10);
    }

    /** The resumed settings page (a pager resumes only its current page), in the activity or its sheet. */
    private static PreferenceFragmentCompat shownPage(Host host) {
        return host.activity() instanceof FragmentActivity
                ? shownPage(((FragmentActivity) host.activity()).getSupportFragmentManager()) : null;
    }

    private static PreferenceFragmentCompat shownPage(FragmentManager manager) {
        PreferenceFragmentCompat shown = null;
        for (Fragment f : manager.getFragments()) {
            PreferenceFragmentCompat child = shownPage(f.getChildFragmentManager());
            if (child != null) shown = child;
            else if (f instanceof PreferenceFragmentCompat && f.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
                shown = (PreferenceFragmentCompat) f;
            }
        }
        return shown;
    }

    /** A framework preference screen holding the library's AES key editor, as an app would host it. */
    public static class AesKeyActivity extends PreferenceActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            EncryptPreference key = new EncryptPreference(this, Robolectric.buildAttributeSet().build());
            key.setKey(SettingsHelper.KEY_DFU_AES_KEY);
            key.setTitle(R.string.pref_title_dfu_aes_key);
            key.setDialogTitle(R.string.pref_title_dfu_aes_key);
            // The key it starts with until one is stored (it reads no default from attributes).
            key.setDefaultValue(getString(R.string.pref_default_dfu_aes_key));
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
            screen.addPreference(key);
            setPreferenceScreen(screen);
            key.setSummary(key.getValue());
            // The library's rule for a key: 64 hex digits, else refused with its toast.
            key.setOnPreferenceChangeListener((p, v) -> {
                if (!SettingsHelper.Companion.checkAesKey((String) v)) {
                    Toast.makeText(this, "非法的key", Toast.LENGTH_SHORT).show();
                    return false;
                }
                p.setSummary((String) v);
                return true;
            });
        }
    }
}
