/*
 * Runs a firmware update over Bluetooth through UpdateManager. onCreate reads a case type from the
 * launching intent, hands it to the manager, registers a scan, a connect and an OTA callback, and
 * then calls initialize. The manager reports connection states, errors, process states and
 * per-file progress through those callbacks; view changes inside them go through runOnUiThread, so
 * they reach the main thread from whatever thread the manager calls on. Refresh starts a scan and
 * upload starts the OTA procedure; upload shows only after a connection, and refresh returns after
 * a disconnect, any error or a finished update.
 */
package com.xiaomi.apps.ota

import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice
import com.realsil.sdk.core.logger.WriteLog
import com.realsil.sdk.core.logger.ZLogger
import com.realsil.sdk.dfu.model.DfuProgressInfo
import com.realsil.sdk.dfu.model.Throughput
import com.realsil.sdk.dfu.support.DfuHelperImpl
import com.realsil.sdk.dfu.support.view.ProgressView
import com.realsil.sdk.support.base.BaseActivity
import com.xiaomi.apps.ota.inner.MyConnectCallback
import com.xiaomi.apps.ota.inner.MyOtaCallback
import com.xiaomi.apps.ota.inner.MyScanCallback
import com.xiaomi.apps.ota.inner.UpdateManager

class MainActivity : BaseActivity(){
    /**
     * Stays null on a device without a Bluetooth adapter; onStart treats null the same as a
     * disabled adapter.
     */
    private var mBtAdapter: BluetoothAdapter? = null

    /**
     * Shared instance from UpdateManager.getInstance, set in onCreate and released with destroy in
     * onDestroy.
     */
    private var mUpdateManager: UpdateManager? = null

    /**
     * Only forwards found devices to the base implementation and changes no views.
     */
    private val myScanCallback = object : MyScanCallback() {
        override fun onNewDevice(device: ExtendedBluetoothDevice) {
            super.onNewDevice(device)
        }
    }

    private val myConnectCallback = object : MyConnectCallback() {
        override fun onStateChanged(state: Int) {
            super.onStateChanged(state)
            // %04X pads to four hex digits, so state 258 logs as 0x0102.
            ZLogger.v(String.format(">>>>>> state= 0x%04X", state))
            // Only scanning, connected and disconnected change the UI. Any other state is logged and
            // otherwise ignored.
            when (state) {
                // scanning
                UpdateManager.STATE_SCANNING -> {
                    // Upload is hidden so no update can be started while a scan is running.
                    showProgressBar("Scanning device ...")
                    runOnUiThread{
                        findViewById<Button>(R.id.btnUpload).visibility = View.GONE
                    }
                }
                // Refresh returns so the user can scan again after losing the link.
                UpdateManager.STATE_DISCONNECTED -> {
                    cancelProgressBar()
                    runOnUiThread{
                        val btnRefresh = findViewById<Button>(R.id.btnRefresh)
                        btnRefresh.visibility = View.VISIBLE
                        val btnUpdate = findViewById<Button>(R.id.btnUpload)
                        btnUpdate.visibility = View.GONE
                    }
                }
                // a new version is available
                UpdateManager.STATE_CONNECTED -> {
                    cancelProgressBar()
                    runOnUiThread{
                        // The status line replaces any earlier progress text with the new-version
                        // notice.
                        findViewById<ProgressView>(R.id.mMessageView).setMessage(getString(R.string.text_new_version_detected))
                        findViewById<ProgressView>(R.id.mMessageView).visibility = View.VISIBLE
                        val btnRefresh = findViewById<Button>(R.id.btnRefresh)
                        btnRefresh.visibility = View.GONE
                        val btnUpdate = findViewById<Button>(R.id.btnUpload)
                        btnUpdate.visibility = View.VISIBLE
                        // Re-enabling is needed because OTA state 513 disables this button, and
                        // without this a later connection would show a dead button.
                        btnUpdate.isEnabled = true
                    }
                }
            }
        }

        override fun onError(error: Int) {
            super.onError(error)
            ZLogger.v(String.format(">>>>>> error= 0x%04X", error))
            // The spinner is closed for every error code before the branch is chosen.
            cancelProgressBar()
            runOnUiThread{
                // Every error branch leaves refresh visible and upload hidden. Only already latest
                // and battery low also show an alert.
                when (error) {
                    // already the latest version
                    UpdateManager.ERROR_ALREADY_LATEST_VERSION -> {
                        val btnRefresh = findViewById<Button>(R.id.btnRefresh)
                        btnRefresh.visibility = View.VISIBLE
                        val btnUpdate = findViewById<Button>(R.id.btnUpload)
                        btnUpdate.visibility = View.GONE
                        showAlertMessage(getString(R.string.button_already_latest_version))
                    }
                    // battery too low
                    UpdateManager.ERROR_BATTERY_LOW -> {
                        val btnRefresh = findViewById<Button>(R.id.btnRefresh)
                        btnRefresh.visibility = View.VISIBLE
                        val btnUpdate = findViewById<Button>(R.id.btnUpload)
                        btnUpdate.visibility = View.GONE
                        showAlertMessage(getString(R.string.button_low_battery))
                    }
                    else -> {
                        val btnRefresh = findViewById<Button>(R.id.btnRefresh)
                        btnRefresh.visibility = View.VISIBLE
                        val btnUpdate = findViewById<Button>(R.id.btnUpload)
                        btnUpdate.visibility = View.GONE
                    }
                }
            }
        }
    }

    private val myOtaCallback = object : MyOtaCallback() {
        // Reports OTA failures: DfuHelperImpl.parseError turns type and code into readable text,
        // which is stored in the status view, shown in an alert, and the user is returned to the
        // refresh state.
        override fun onError(type: Int, code: Int) {
            super.onError(type, code)
            runOnUiThread{
                cancelProgressBar()
                val msg = DfuHelperImpl.parseError(applicationContext, type, code)
                findViewById<ProgressView>(R.id.mMessageView).setMessage(msg)
                // INVISIBLE hides the status view but keeps its layout space, so the buttons do
                // not shift.
                findViewById<ProgressView>(R.id.mMessageView).visibility = View.INVISIBLE
                showAlertMessage(msg)
                val btnRefresh = findViewById<Button>(R.id.btnRefresh)
                btnRefresh.visibility = View.VISIBLE
                val btnUpdate = findViewById<Button>(R.id.btnUpload)
                btnUpdate.visibility = View.GONE
            }
        }

        override fun onProcessStateChanged(state: Int, throughput: Throughput?) {
            super.onProcessStateChanged(state, throughput)
            runOnUiThread{
                cancelProgressBar()
                // The text is looked up for every state, but only 258, 259 and 524 display it;
                // other states only close the spinner.
                val msg = getString(DfuHelperImpl.getProgressStateResId(state))
                when (state) {
                    // image activated successfully
                    258 -> {
                        cancelProgressBar()
                        showAlertMessage(getString(R.string.text_image_active_success))
                        findViewById<ProgressView>(R.id.mMessageView).setMessage(msg)
                        findViewById<ProgressView>(R.id.mMessageView).visibility = View.INVISIBLE
                        val btnRefresh = findViewById<Button>(R.id.btnRefresh)
                        btnRefresh.visibility = View.VISIBLE
                        val btnUpdate = findViewById<Button>(R.id.btnUpload)
                        btnUpdate.visibility = View.GONE
                    }
                    // Same reset as 258, but without the success alert.
                    259 -> {
                        cancelProgressBar()
                        findViewById<ProgressView>(R.id.mMessageView).setMessage(msg)
                        findViewById<ProgressView>(R.id.mMessageView).visibility = View.INVISIBLE
                        val btnRefresh = findViewById<Button>(R.id.btnRefresh)
                        btnRefresh.visibility = View.VISIBLE
                        val btnUpdate = findViewById<Button>(R.id.btnUpload)
                        btnUpdate.visibility = View.GONE
                    }
                    // Disables upload so repeated taps cannot start the procedure again; only
                    // STATE_CONNECTED enables it again.
                    513 -> {
                        val btnUpdate = findViewById<Button>(R.id.btnUpload)
                        btnUpdate.isEnabled = false
                    }
                    // Brings the status view back after 258, 259 or an error made it invisible.
                    524 -> {
                        findViewById<ProgressView>(R.id.mMessageView).setMessage(msg)
                        findViewById<ProgressView>(R.id.mMessageView).visibility = View.VISIBLE

                    }
                }
            }
        }

        // Shows the file count as one-based and clamped: with maxFileCount 3, index 1 shows 2 of
        // 3, and index 3 still shows 3 of 3 instead of 4.
        override fun onProgressChanged(dfuProgressInfo: DfuProgressInfo?) {
            super.onProgressChanged(dfuProgressInfo)
            runOnUiThread{
                findViewById<ProgressView>(R.id.mMessageView).setProgress(dfuProgressInfo)
                findViewById<ProgressView>(R.id.mMessageView).setMessage(
                    getString(
                        R.string.rtk_dfu_state_ota_send_file,
                        Math.min(
                            dfuProgressInfo!!.currentFileIndex+1,
                            dfuProgressInfo.maxFileCount
                        ),
                        dfuProgressInfo.maxFileCount
                    )
                )
            }
        }
    }

        override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Stays CASE_TYPE_QCY when the extra is absent. It is handed to UpdateManager before
        // initialize().
        var caseType = UpdateManager.CASE_TYPE_QCY
        if (null != intent){
            // getIntExtra returns the same default when the key is missing, so a launch without
            // the extra keeps CASE_TYPE_QCY.
            caseType = intent.getIntExtra(EXTRA_CASE_TYPE, UpdateManager.CASE_TYPE_QCY)
        }
        ZLogger.v("caseType={$caseType}")

        setSupportActionBar(findViewById<Toolbar>(R.id.mToolbar))
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // Toolbar navigation goes through onBackPressed, so it is also blocked while an update
        // runs.
        findViewById<Toolbar>(R.id.mToolbar).setNavigationOnClickListener {
            onBackPressed()
        }

        // Logging is stopped in onDestroy and restarted in every onStart.
        WriteLog.getInstance().startLog()

        // Get local Bluetooth adapter
        mBtAdapter = BluetoothAdapter.getDefaultAdapter()
        // finish only schedules closing, so the rest of onCreate still runs and the manager is
        // still set up.
        if (mBtAdapter == null) {
            ZLogger.v(D, "Bluetooth Not Supported !!!")
            showShortToast(R.string.rtk_dfu_toast_no_ble)
            finish()
        }
        // Callbacks are registered before initialize at the end of onCreate, so states reported
        // during initialization reach the UI.
        mUpdateManager = UpdateManager.getInstance(this)
        mUpdateManager!!.setCaseType(caseType)
        mUpdateManager!!.registerCallback(myConnectCallback)
        mUpdateManager!!.registerScanCallback(myScanCallback)
        mUpdateManager!!.registerOtaCallback(myOtaCallback)
        // The safe call skips the scan when the manager is null.
        findViewById<Button>(R.id.btnRefresh).setOnClickListener {
            mUpdateManager?.startScan()
        }
        findViewById<Button>(R.id.btnUpload).setOnClickListener {
            mUpdateManager!!.startOtaProcedure()
        }

        // Called last, after the case type and all three callbacks are in place.
        mUpdateManager?.initialize()
    }

    /**
     * Each time the activity becomes visible it checks the adapter again, because Bluetooth may
     * have been switched off meanwhile.
     */
    override fun onStart() {
        ZLogger.v(D, "onStart")
        try {
            super.onStart()
            WriteLog.getInstance().restartLog()
            // The early return leaves onStart without further work while the user is sent to
            // enable Bluetooth.
            if (null == mBtAdapter || !mBtAdapter!!.isEnabled){
                redirect2EnableBT()
                return
            }
        }catch (e: Exception){
            ZLogger.e(e.toString())
        }
    }

    /**
     * Stops the log writer and destroys the manager, which ends any scan or connection the manager
     * is holding.
     */
    override fun onDestroy() {
        super.onDestroy()
        ZLogger.d(D, "restart BumblebeeService")
        WriteLog.getInstance().stopLog()

        if (null != mUpdateManager){
            mUpdateManager!!.destroy()
        }
        ZLogger.d(D, "onDestroy end")
    }

    /**
     * While isOtaProcessing is true, back shows an alert and the activity stays open, so an update
     * is not left half-written.
     */
    override fun onBackPressed() {
        if (mUpdateManager != null && mUpdateManager!!.isOtaProcessing) {
            showAlertMessage(getString(R.string.rtk_text_ota_is_processing))
            return
        }

        super.onBackPressed()
    }

    /**
     * Asks before aborting: the button labelled cancel only closes the dialog, and the one
     * labelled OK calls abort.
     */
    protected fun showOtaProcessWarning(){
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.rtk_text_ota_is_processing)
            .setPositiveButton(
                R.string.rtk_cancel,
                null
            ).setNegativeButton(
                R.string.rtk_ok,
                DialogInterface.OnClickListener{
                        dialog, which ->
                    if (mUpdateManager != null && mUpdateManager!!.abort()) {
                        // The aborting spinner shows only when abort returns true.
                        showProgressBar(R.string.toast_aborting)
                    }
                }
            )
        dialog.create()
        dialog.show()
    }

    /**
     * Stops a running scan on the manager; nothing happens before onCreate has set it.
     */
    fun stopScan(){
        if (mUpdateManager != null) mUpdateManager!!.stopScan()
    }

    companion object {
        /**
         * Intent extra key read in onCreate; callers pass an Int case type under it.
         */
        val EXTRA_CASE_TYPE = "caseType"

        private val TAG = MainActivity::class.java.simpleName
        /**
         * Passed as the first argument of the ZLogger calls in onCreate, onStart and onDestroy.
         */
        private const val D = true
    }
}
