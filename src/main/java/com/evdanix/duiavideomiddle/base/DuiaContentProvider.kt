/*
 * Lazily reads DuiaContentProvider.app on first call, then returns that same Application.
 */
package com.evdanix.duiavideomiddle.base

import android.app.Application

private val application:Application by lazy{
    DuiaContentProvider.app
}

fun getAppContext():Application = application
