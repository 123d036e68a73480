// Stand-in for the vendor SDK's DevelopmentPreferenceFragment: the developer options page, a debug
// switch and a log level list, stored under the keys RtkSettings reads.
package com.realsil.sdk.support.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

public class DevelopmentPreferenceFragment extends BasePreferenceFragment {

    public static DevelopmentPreferenceFragment newInstance() {
        return new DevelopmentPreferenceFragment();
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        Context context = getPreferenceManager().getContext();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        SwitchPreferenceCompat debug = new SwitchPreferenceCompat(context);
        debug.setKey(RtkSettings.KEY_DEBUG_ENABLED);
        debug.setTitle("Debug");
        debug.setSummary("Print the SDK's debug log");
        debug.setDefaultValue(RtkSettings.DEFAULT_DEBUG_ENABLED);
        screen.addPreference(debug);

        ListPreference level = new ListPreference(context);
        level.setKey(RtkSettings.KEY_DEBUG_LEVEL);
        level.setTitle("Log level");
        level.setDialogTitle("Log level");
        level.setEntries(new CharSequence[]{"Verbose", "Debug", "Info", "Warn", "Error"});
        level.setEntryValues(new CharSequence[]{"2", "3", "4", "5", "6"});
        level.setDefaultValue(String.valueOf(RtkSettings.DEFAULT_DEBUG_LEVEL));
        level.setSummaryProvider(ListPreference.SimpleSummaryProvider.getInstance());
        screen.addPreference(level);

        setPreferenceScreen(screen);
    }
}
