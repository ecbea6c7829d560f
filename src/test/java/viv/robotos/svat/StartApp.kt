/*
 * Launches the app the way a device would. The launcher intent from the package manager names the
 * activity class, which is loaded by reflection, built with that intent and run through setup.
 * After the main looper is idled, the visible texts are walked and printed.
 */
package viv.robotos.svat

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start, with Robolectric as its host: the Application from the manifest, then the launcher
 * activity that the package manager resolves. Prints the visible texts; asserts nothing (README's start command).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("${app.javaClass.simpleName} started ${activity.javaClass.simpleName}; the screen shows:")
        texts(activity.window.decorView).forEach { println("  $it") }
    }

    /**
     * Depth-first walk in child order. A view that is not shown, because it or an ancestor is
     * hidden, yields nothing, so hidden subtrees are skipped whole.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
