/*
 * Shows firmware transfer progress as a bar with a percentage, a file counter line, an optional
 * message and optional average and instant throughput. setProgress stores the value and throughput
 * in fields, then asks a Handler to refresh the text. When the Handler runs, it reads the bar's
 * progress and the stored throughput. setProgressType chooses overall or current-file progress and
 * takes effect on the next setProgress.
 */
package com.realsil.sdk.dfu.support.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.support.R;

import java.util.Locale;

public class ProgressView extends RelativeLayout {

    /**
     * Formats the bar value as a percentage, e.g. 45 becomes "45%".
     */
    private static final String PROGRESS_NUMBER_FORMAT = "%1d%%";
    public static final int PROGRESS_TYPE_OVERALL = 0;
    public static final int PROGRESS_TYPE_SEPARATE = 1;
    private ProgressBar progressBar;
    private TextView progressNumber;
    private TextView progressText;
    private Handler mViewUpdateHandler;
    private Handler mHideHandler;

    private LinearLayout llThroughput;
    private TextView tvAverSpeed;
    private TextView tvRealSpeed;

    private String mProgressNumberFormat = "%1d/%2d";
    private TextView mMessageView;
    private CharSequence mMessage;

    private boolean mHasStarted;
    private int mProgressValue;
    private int progressType = PROGRESS_TYPE_OVERALL;//default is overall progress
    private boolean throughputEnabled;

    /**
     * Last throughput from setProgress; null after a null progress, which makes the speed fields
     * show "--".
     */
    private Throughput mThroughput;

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View progressView = inflate(getContext(), R.layout.rtk_dfu_support_progress_view, this);
        mMessageView = progressView.findViewById(R.id.message);
        progressBar = progressView.findViewById(R.id.progressBar);
        progressNumber = progressView.findViewById(R.id.progressNumber);
        progressText = progressView.findViewById(R.id.progressText);
        //throughput layout
        llThroughput = progressView.findViewById(R.id.llThroughput);
        tvAverSpeed = progressView.findViewById(R.id.text_aver_speed);
        tvRealSpeed = progressView.findViewById(R.id.text_real_speed);

        // Refresh runs from the message queue, so it shows the bar's progress when it runs, not
        // when it was requested.
        mViewUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                int progress = progressBar.getProgress();
                // Zero or less, including the -1 set for a null progress once the bar clamps it,
                // shows "--" instead of a percentage.
                if (progress > 0) {
                    progressNumber.setText(String.format(Locale.US, PROGRESS_NUMBER_FORMAT, progress));
                } else {
                    progressNumber.setText("--");
                }
                if (mThroughput != null) {
                    // Speeds are divided by 1000 for KB/s; a speed of 25600 shows "25.60 KB/s".
                    tvAverSpeed.setText(String.format(Locale.US, "%.2f KB/s", mThroughput.speed / 1000.f));
                    tvRealSpeed.setText(String.format(Locale.US, "%.2f KB/s", mThroughput.realSpeed / 1000.f));
                } else {
                    tvAverSpeed.setText("--");
                    tvRealSpeed.setText("--");
                }
            }
        };
        mHideHandler = new Handler();

        if (mProgressValue > 0) {
            onProgressChanged();
        }

        if (mMessage != null) {
            setMessage(mMessage);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    /**
     * A null message hides the text view but keeps the last non-null message in mMessage.
     */
    public void setMessage(CharSequence message) {
        if (message != null) {
            mMessageView.setText(message);
            mMessageView.setVisibility(View.VISIBLE);
            mMessage = message;
        } else {
            mMessageView.setVisibility(View.GONE);
        }
    }

    public void setMessage(CharSequence message, long delay) {
        setMessage(message);

        if (mHideHandler == null) {
            mHideHandler = new Handler();
        }
        // After delay milliseconds the whole view, not only the message, is set GONE.
        mHideHandler.postDelayed(() -> {
            ProgressView.this.setVisibility(View.GONE);
        }, delay);
    }

    public void setProgress(DfuProgressInfo progressInfo) {
        if (progressInfo == null) {
            mProgressValue = -1;
            mThroughput = null;
            progressText.setText("");
        } else {
            if (progressType == PROGRESS_TYPE_OVERALL) {
                mProgressValue = progressInfo.getTotalProgress();
            } else {
                mProgressValue = progressInfo.getProgress();
            }
            mThroughput = progressInfo.getThroughput();

            // The file number is clamped to the file count: with 3 files, index 2 passes 3 and 3,
            // and index 3 also passes 3 rather than 4. A value above the bar's maximum clears the
            // counter line.
            if (mProgressValue <= progressBar.getMax()) {
                //update bin count
                progressText.setText(getContext().getString(R.string.rtk_dfu_state_ota_send_file,
                        Math.min(progressInfo.getCurrentFileIndex() + 1, progressInfo.getMaxFileCount()), progressInfo.getMaxFileCount()));
            } else {
                progressText.setText("");
            }
        }

        progressBar.setProgress(mProgressValue);
        onProgressChanged();
    }

    private void onProgressChanged() {
        // Sends only when no refresh is already queued, so a burst of setProgress calls before the
        // queue runs yields a single text update.
        if (mViewUpdateHandler != null && !mViewUpdateHandler.hasMessages(0)) {
            mViewUpdateHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Takes PROGRESS_TYPE_OVERALL or PROGRESS_TYPE_SEPARATE; read only in setProgress, so the
     * shown value changes on the next update.
     */
    public void setProgressType(int progressType) {
        this.progressType = progressType;
    }

    /**
     * Only toggles the throughput row's visibility; the speed text is still refreshed either way.
     */
    public void setThoughputEnabled(boolean enable) {
        if (enable) {
            llThroughput.setVisibility(View.VISIBLE);
        } else {
            llThroughput.setVisibility(View.GONE);
        }
    }
}
