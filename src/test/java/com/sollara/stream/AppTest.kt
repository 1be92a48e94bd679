/*
 * Checks on Robolectric what starting the app wires up: the React Native release level and Fabric
 * flag, the host holding the download package, the main component and the downloader module found
 * by name. It also checks back handling on both sides of Android R, and that configuration changes
 * reach Expo listeners.
 */
package com.sollara.stream

import android.content.res.Configuration
import android.os.Build
import com.facebook.react.common.ReleaseLevel
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import expo.modules.ApplicationLifecycleDispatcher
import expo.modules.ApplicationLifecycleListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private fun startMainActivity() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun appStartLoadsReactNativeWithStableReleaseAndBuildsHostWithDownloadPackage() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MainApplication)
        assertEquals(ReleaseLevel.STABLE, DefaultNewArchitectureEntryPoint.releaseLevel)
        // fabricEnabled turns true only in load, which throws while releaseLevel is null, so this
        // also proves the level was set first.
        assertTrue(DefaultNewArchitectureEntryPoint.fabricEnabled)
        assertTrue((app as MainApplication).reactHost.packages.any { it is IzyDownloadPackage })
    }

    @Test
    fun mainScreenAppliesThemeStartsMainAndRegistersDownloader() {
        val activity = startMainActivity()
        assertEquals(R.style.AppTheme, activity.themeResId)
        val host = (activity.application as MainApplication).reactHost
        assertEquals("main", host.startedComponentName)
        val module = host.currentReactContext!!.getNativeModule("IzyBackgroundDownloader")
        assertTrue(module is IzyDownloadModule)
    }

    @Test
    fun backFinishesFromAndroidSOn() {
        val activity = startMainActivity()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertFalse(shadowOf(activity).isTaskMovedToBack)
    }

    @Test
    fun backMovesTaskToBackUpToAndroidR() {
        val activity = startMainActivity()
        val sdk = Build.VERSION.SDK_INT
        // Faking SDK_INT to R sends onBackPressed down the older branch. The finally puts the real
        // value back so other tests in this JVM don't see R.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            activity.onBackPressed()
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun configurationChangeReachesExpoListeners() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        var received: Configuration? = null
        val listener = object : ApplicationLifecycleListener {
            override fun onConfigurationChanged(newConfig: Configuration) {
                received = newConfig
            }
        }
        // The listener list is shared across the process, so the finally removes this listener
        // even when the assertion fails.
        ApplicationLifecycleDispatcher.listeners.add(listener)
        try {
            // A copy with another locale is a new object, so assertSame proves this exact
            // configuration is passed on.
            val config = Configuration(app.resources.configuration).apply { setLocale(Locale.FRANCE) }
            app.onConfigurationChanged(config)
            assertSame(config, received)
        } finally {
            ApplicationLifecycleDispatcher.listeners.remove(listener)
        }
    }
}
