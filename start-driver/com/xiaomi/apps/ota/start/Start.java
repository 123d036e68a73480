/*
 * Runs the app as an interactive session. main passes the command-line options to the test through
 * a system property and runs it with JUnit. The test builds a Host, launches the app, then reads
 * one command per line and sends it to Host, SettingsExample or InfoExample. After each command
 * that completes, it prints Host.screen(). Blank lines, unknown commands and failed commands print
 * no screen.
 */
package com.xiaomi.apps.ota.start;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The app's start: launches it under Robolectric as a phone would, then reads one command a line
 * from standard input and prints the screen after each (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        // The test runs in Robolectric's own class loader: the options reach it as a property.
        System.setProperty("start.options", String.join(" ", args));
        // The exit code is 0 only when the test passed; the trace of each failure goes to standard
        // error.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Splitting an empty string gives one empty word, so the empty case is mapped to no
        // options.
        String options = System.getProperty("start.options", "").trim();
        Host host = new Host(options.isEmpty() ? new String[0] : options.split(" ")).launch();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            // A limit of 3 keeps everything after the second word together, so "text id a b" types
            // "a b".
            String[] word = line.trim().split("\\s+", 3);
            try {
                switch (word[0]) {
                    case "": continue;
                    case "quit": return;
                    case "show": break;
                    // The line is split again with a limit of 2 so a tapped text may hold spaces:
                    // "tap a b c" taps the text "a b c".
                    case "tap": host.tap(line.trim().split("\\s+", 2)[1]); break;
                    case "press": host.press(word[1]); break;
                    case "back": host.back(); break;
                    case "wait": host.waitMs(Long.parseLong(word[1])); break;
                    case "drop": host.drop(); break;
                    case "text": host.text(word[1], word[2]); break;
                    case "set": SettingsExample.set(host, word[1], word.length > 2 ? word[2] : ""); break;
                    case "open":
                        // "settings", "settings-dialog" and "aes-key" go to SettingsExample. Any
                        // other name goes to InfoExample, which throws for names it does not know.
                        if (word[1].startsWith("settings") || word[1].equals("aes-key")) {
                            SettingsExample.open(host, word[1], word.length > 2 ? word[2] : null);
                        } else {
                            InfoExample.open(host, word[1]);
                        }
                        break;
                    default: System.out.println("unknown command: " + word[0]); continue;
                }
            } catch (RuntimeException e) {
                // A missing argument, such as "press" alone, lands here as an index exception.
                // Exceptions that are not RuntimeExceptions, like an IOException from readLine,
                // end the test instead.
                System.out.println("error: " + e);
                continue;
            }
            System.out.print(host.screen());
        }
    }
}
