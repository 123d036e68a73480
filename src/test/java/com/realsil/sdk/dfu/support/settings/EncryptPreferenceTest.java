/*
 * Tests the AES key preference on a framework PreferenceActivity opened through SettingsExample.
 * The stored 64-hex-digit key is split over 32 two-digit fields. Editing and confirming stores the
 * joined key, and cancelling keeps the old one. A key the listener refuses raises a toast and is
 * not stored.
 */
package com.realsil.sdk.dfu.support.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceActivity;
import android.widget.TextView;

import com.xiaomi.apps.ota.R;
import com.xiaomi.apps.ota.start.Host;
import com.xiaomi.apps.ota.start.SettingsExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The AES key editor in a framework preference screen, opened as the library's example opens it. */
@RunWith(RobolectricTestRunner.class)
public class EncryptPreferenceTest {
    private Host host;

    private EncryptPreference open() {
        SettingsExample.open(host, "aes-key", null);
        // Each call reopens the screen; the key preference is its first entry.
        return (EncryptPreference) ((PreferenceActivity) host.activity()).getPreferenceScreen().getPreference(0);
    }

    @Test
    public void storedKeyFillsTheFields_typedFieldsBecomeTheKey_cancelKeepsTheOldOne() {
        host = new Host().launch().waitMs(3000);
        String old = host.app.getString(R.string.pref_default_dfu_aes_key);

        EncryptPreference key = open();
        for (int i = 0; i < 32; i++) {
            // Field i shows hex digits 2i and 2i+1 of the stored key: key0 holds digits 0–1, key31
            // holds digits 62–63.
            assertEquals(old.substring(2 * i, 2 * i + 2), ((TextView) host.find("key" + i)).getText().toString());
        }
        host.text("key0", "AB").text("key31", "CD").press("negative");
        assertEquals(old, key.getValue());

        key = open();
        host.text("key0", "AB").text("key31", "CD").press("positive");
        // Replacing the first and last pairs gives "AB", then the middle 60 digits, then "CD".
        assertEquals("AB" + old.substring(2, 62) + "CD", key.getValue());
        assertNull(host.dialog());

        // Reopening reads the stored value back into the fields.
        assertEquals("AB" + old.substring(2, 62) + "CD", open().getValue());
        assertEquals("AB", ((TextView) host.find("key0")).getText().toString());
    }

    @Test
    public void aKeyItsListenerRefusesIsNotStored() {
        host = new Host().launch().waitMs(3000);
        EncryptPreference key = open();
        String old = key.getValue();
        // A single digit in one field makes the joined key 63 hex digits instead of 64, and the
        // listener refuses it with a toast.
        host.text("key5", "A").press("positive");
        assertEquals("非法的key", ShadowToast.getTextOfLatestToast());
        assertEquals(old, key.getValue());
    }
}
