// Stand-in for the vendor SDK's BasePreferenceFragment: a PreferenceFragmentCompat that hears
// SharedPreferences changes, vets edits through handlePreferenceChange and shows values in summaries.
package com.realsil.sdk.support.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Listens from creation to destruction, so pages of a pager that are not the current one stay
     * in step with changes made on another page.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Returning false refuses the new value: it is not stored and the summary is left as it was.
     */
    public boolean handlePreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    public void showShortToast(String message) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Ties the preference with the given key to handlePreferenceChange and shows its value in its
     * summary: the summary given in the XML is the template and "{v}" in it is replaced by the
     * value. Creating one fills the summary with the stored value and registers the listener on
     * the preference; a key with no preference does nothing.
     */
    public class SummaryListener implements Preference.OnPreferenceChangeListener {
        private String mFormat;

        public SummaryListener(String key) {
            Preference preference = findPreference(key);
            if (preference == null) {
                return;
            }
            mFormat = String.valueOf(preference.getSummary());
            Object value = null;
            if (preference instanceof EditTextPreference) {
                value = ((EditTextPreference) preference).getText();
            } else if (preference instanceof ListPreference) {
                value = ((ListPreference) preference).getValue();
            }
            onPreferenceChange(preference, value);
            preference.setOnPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (!handlePreferenceChange(preference, newValue)) {
                return false;
            }
            preference.setSummary(mFormat.replace("{v}", newValue == null ? "" : newValue.toString()));
            return true;
        }
    }
}
