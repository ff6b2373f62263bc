/*
 * Sets up process-wide state when the application starts: it records the running instance,
 * registers a minimal-importance notification channel on Android O and later, and starts the
 * mobile ads SDK. MultiDex is installed in attachBaseContext, which runs before onCreate.
 */
package com.jalleTra.lockscreen

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDex
import com.google.android.gms.ads.MobileAds

class App : Application() {
    companion object{
        /**
         * Id of the registered channel; any notification posted to it must use this same string.
         */
        const val CHANNEL_ID="ForegroundServiceChannel"
        private var instance:App?=null

        /**
         * Returns the instance stored by onCreate; before that runs it builds a new App, which is
         * not stored.
         */
        fun instance():App{
            return instance ?: App()
        }
    }


    override fun onCreate() {
        super.onCreate()
        instance=this
        initNotificationChannel()
        initAdsSDK()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    private fun initAdsSDK() {
        MobileAds.initialize(this){}
    }

    private fun initNotificationChannel(){
        // Channels exist only from API 26, so older versions skip registration.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            val channelName=getString(R.string.default_floatingview_channel_name)
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                channelName,
                NotificationManager.IMPORTANCE_MIN
            )
            val manager:NotificationManager?=
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

            manager?.createNotificationChannel(serviceChannel)
        }
    }

}
