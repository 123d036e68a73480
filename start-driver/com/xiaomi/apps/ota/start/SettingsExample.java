package com.xiaomi.apps.ota.start;

/**
 * The library's example for its settings: `open settings [MASK]|aes-key|settings-dialog` and `set KEY VALUE`.
 */
class SettingsExample {
    static void open(Host host, String what, String arg) {
        throw new IllegalArgumentException("unknown screen: " + what);
    }

    static void set(Host host, String key, String value) {
        throw new IllegalArgumentException("no preference " + key);
    }
}
