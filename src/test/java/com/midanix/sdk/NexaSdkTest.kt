/*
 * Checks under Robolectric that SDK init points three environment variables at the app's native
 * library folder. The shadow on Os records each setenv call into a map, and the test compares that
 * whole map with the three expected entries.
 */
package com.midanix.sdk

import android.system.Os
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NexaSdkTest.RecordingOs::class])
class NexaSdkTest {
    /**
     * Robolectric's Os.setenv does nothing; this shadow records what it sets.
     */
    @Implements(Os::class)
    class RecordingOs {
        companion object {
            val env = HashMap<String, String>()

            @Implementation
            @JvmStatic
            fun setenv(name: String, value: String, overwrite: Boolean) {
                // A later call with the same name replaces the value, and overwrite is ignored, so
                // the map holds each variable's last value.
                env[name] = value
            }
        }
    }

    @Test
    fun initPointsTheRuntimeAtTheNativeLibraryDir() {
        val app = RuntimeEnvironment.getApplication()
        val dir = "/data/app/com.example/lib/arm64"
        app.applicationInfo.nativeLibraryDir = dir
        NexaSdk.init(app)
        assertEquals(
            mapOf("ADSP_LIBRARY_PATH" to dir, "LD_LIBRARY_PATH" to dir, "NEXA_PLUGIN_PATH" to dir),
            RecordingOs.env
        )
    }
}
