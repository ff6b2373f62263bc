package com.jalleTra.lockscreen.core.widget

/**
 * Shared action identifier; every sender and matcher must use this same string.
 */
val SYNC_CLICKED = "automaticWidgetSyncButtonClick"
