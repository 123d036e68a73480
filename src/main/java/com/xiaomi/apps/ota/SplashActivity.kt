/*
 * Shows a splash screen and asks for location and storage permissions when it is created. When
 * onPermissionsGranted is called, it waits one second, opens MainActivity without a transition
 * animation and finishes itself.
 */
package com.xiaomi.apps.ota

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.realsil.sdk.support.base.BaseActivity

class SplashActivity  : BaseActivity() {


    companion object {
        /**
         * In milliseconds; converted to Long for postDelayed.
         */
        private const val SPLASH_DELAY = 1000

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        requestPermissions()
    }



    /**
     * Left empty so Back does nothing while the delayed launch is pending.
     */
    override fun onBackPressed() {}
    override fun getRequestPermissions(): ArrayList<String> {
        val permissions = ArrayList<String>()
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION)
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return permissions
    }

    override fun onPermissionsGranted() {
        super.onPermissionsGranted()

        // finish() after startActivity removes the splash, so Back from MainActivity does not
        // return here.
        Handler().postDelayed({
                val myIntent = Intent(this, MainActivity::class.java)
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                startActivity(myIntent)
                finish()
        }, SPLASH_DELAY.toLong())
    }

}
