// Stand-in for the vendor support library's BaseActivity: permissions, progress, alert, toast, enable-Bluetooth helpers.
package com.realsil.sdk.support.base;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSIONS = 1;

    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    /** Asks for the permissions of getRequestPermissions() not yet granted; onPermissionsGranted once all are. */
    public void requestPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : getRequestPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            onPermissionsGranted();
        } else {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        onPermissionsGranted();
    }

    public ArrayList<String> getRequestPermissions() {
        return new ArrayList<>();
    }

    public void onPermissionsGranted() {
    }

    public void showProgressBar(String message) {
        runOnUiThread(() -> {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setCancelable(false);
            }
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        });
    }

    public void showProgressBar(int resId) {
        showProgressBar(getString(resId));
    }

    public void cancelProgressBar() {
        runOnUiThread(() -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        });
    }

    /** One alert at a time: a new message replaces the one shown. */
    public void showAlertMessage(String message) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showShortToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void redirect2EnableBT() {
        startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
    }
}
