package com.xiaomi.apps.ota.start;

/**
 * The library's example for its info screens: `open device-info|file-info|views`.
 */
class InfoExample {
    static void open(Host host, String what) {
        throw new IllegalArgumentException("unknown screen: " + what);
    }
}
