/*
 * Robolectric tests of the first skin's detail buttons: saving to the gallery, a refused storage
 * permission, and exporting a Minecraft pack with and without the game installed. Each test builds
 * a fresh Grid, and the fields derive the skin name and both expected output files from it.
 * Storage permission is granted through the shadow application before tapping. The denial test is
 * the exception: it answers the permission request itself.
 */
package viv.robotos.svat

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.util.zip.ZipFile
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import viv.robotos.svat.mmhuita.izzy.ImageSaver

@RunWith(RobolectricTestRunner::class)
class DetailTest {
    private val app = RuntimeEnvironment.getApplication()
    private val grid = Grid()
    private val skin = grid.skins()[0]
    /**
     * This path assumes the app_name string is "Skin Box", since ImageSaver names its pictures
     * subfolder after that string; the copy keeps the asset's file name.
     */
    private val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Skin Box/$skin")
    /**
     * The pack is expected as the skin's file name plus ".mcpack" under the app-specific external
     * files root, not under shared pictures.
     */
    private val pack = File(app.getExternalFilesDir(null), "Skin Box/$skin.mcpack")

    /** Opens the first skin's detail and taps one of its buttons. */
    private fun tap(button: Int) {
        grid.openDetail(0).requireView().findViewById<View>(button).performClick()
        // The click's work is posted to the main looper, so the looper must be drained before any
        // assertion reads files or started activities.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun grantStorage() = shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun saveCopiesTheSkinWhereTheGalleryFindsIt() {
        grantStorage()
        tap(R.id.galBttn1)
        // Byte-for-byte equality with the bundled asset, so a re-encoded or truncated copy fails.
        assertArrayEquals(app.assets.open("dxgtzshszeh/$skin").readBytes(), saved.readBytes())
        // Equality with a one-element set also fails if any other path was scanned.
        assertEquals(setOf(saved.absolutePath), ShadowMediaScannerConnection.getSavedPaths())
    }

    @Test
    fun withoutPermissionItIsAskedAndADenialShowsTheDialog() {
        tap(R.id.galBttn1)
        // The request is read back from the activity's shadow and answered by hand, as a tap on
        // Deny would answer it.
        val request = shadowOf(grid.activity).lastRequestedPermission
        // One PERMISSION_DENIED per requested permission keeps the result array the same length as
        // the request.
        grid.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.oiiuirs), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Neither file exists after a denial, so no file work may start before permission is
        // given.
        assertFalse(saved.exists())
        assertFalse(pack.exists())
    }

    @Test
    fun exportWithoutMinecraftBuildsThePackAndOpensTheStore() {
        grantStorage()
        tap(R.id.btnExpa2)
        // With no launcher activity for the game, the first activity started carries the market
        // link.
        assertEquals(ImageSaver.MARKET_URL, shadowOf(app).nextStartedActivity.dataString)
        ZipFile(pack).use { zip ->
            assertEquals(listOf("manifest.json", skin, "skins.json"), zip.entries().toList().map { it.name })
            val skins = JSONObject(zip.getInputStream(zip.getEntry("skins.json")).reader().readText())
            assertEquals(skin, skins.getJSONArray("skins").getJSONObject(0).getString("texture"))
            val manifest = JSONObject(zip.getInputStream(zip.getEntry("manifest.json")).reader().readText())
            assertEquals("skin_pack", manifest.getJSONArray("modules").getJSONObject(0).getString("type"))
        }
    }

    @Test
    fun exportWithMinecraftInstalledSendsTheImportIntent() {
        grantStorage()
        val minecraft = ComponentName("com.mojang.minecraftpe", "Launcher")
        // A main/launcher activity under the game's package makes the package manager treat the
        // game as installed.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(minecraft)
            addIntentFilterForActivity(minecraft, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        tap(R.id.btnExpa2)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(minecraft, intent.component)
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("minecraft://?=import=${pack.absolutePath}", intent.dataString)
        // No second activity is started, so the market link is not opened as well.
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
