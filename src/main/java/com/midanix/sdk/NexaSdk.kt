/*
 * Points the native library search paths and the plugin path at the app's native library
 * directory, so native code can find its libraries.
 */
package com.midanix.sdk

import android.content.Context
import android.system.Os

class NexaSdk {
    companion object {
        fun init(context: Context) {
            val nativeLibPath = context.applicationInfo.nativeLibraryDir
            Os.setenv("ADSP_LIBRARY_PATH", nativeLibPath, true)
            Os.setenv("LD_LIBRARY_PATH", nativeLibPath, true)
            Os.setenv("NEXA_PLUGIN_PATH", nativeLibPath, true)
        }
    }
}
