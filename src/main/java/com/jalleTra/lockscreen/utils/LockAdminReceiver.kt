package com.jalleTra.lockscreen.utils

import android.app.admin.DeviceAdminReceiver

/**
 * The device admin that locks the screen below Android 9 (policy: force-lock).
 */
class LockAdminReceiver : DeviceAdminReceiver()
