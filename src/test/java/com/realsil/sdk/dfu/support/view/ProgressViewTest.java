/*
 * Tests ProgressView. Before any progress, the percentage and the average speed show "--". After
 * setProgress the view shows the percent, a file counter that counts from one, and both speeds
 * taken from the Throughput.
 */
package com.realsil.sdk.dfu.support.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The progress view: percentage, "file i of n" and speeds. */
@RunWith(RobolectricTestRunner.class)
public class ProgressViewTest {

    private static String text(ProgressView view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProgressAndDashesBeforeAny() {
        ProgressView view = new ProgressView(RuntimeEnvironment.getApplication(), null);
        assertEquals("--", text(view, R.id.progressNumber));
        assertEquals("--", text(view, R.id.text_aver_speed));

        Throughput throughput = new Throughput();
        throughput.speed = 2500;
        throughput.realSpeed = 1000;
        // In DfuProgressInfo(1, 3, 80, 42, …), index 1 is shown as file 2 of 3, so the index
        // counts from 0. The 42 is the percent shown.
        view.setProgress(new DfuProgressInfo(1, 3, 80, 42, throughput));
        // Runs the work posted to the main looper so the update is applied before the reads.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42%", text(view, R.id.progressNumber));
        assertEquals("Sending file 2 of 3", text(view, R.id.progressText));
        // speed 2500 shows as "2.50 KB/s", that is, divided by 1000 with two decimals; realSpeed
        // 1000 gives "1.00 KB/s".
        assertEquals("2.50 KB/s", text(view, R.id.text_aver_speed));
        assertEquals("1.00 KB/s", text(view, R.id.text_real_speed));

        // The counter stops at the file count.
        view.setProgress(new DfuProgressInfo(3, 3, 100, 100, throughput));
        // Index 3 plus one would read file 4; the view shows 3.
        assertEquals("Sending file 3 of 3", text(view, R.id.progressText));
    }
}
