/*
 * Stateless singleton: its routine does all its blocking file work in one call, and the public
 * constants serve callers, with DetailTest expecting MARKET_URL as the link opened when the game
 * is absent.
 */
package viv.robotos.svat.mmhuita.izzy

import android.content.Context
import android.media.MediaScannerConnection
import android.os.Environment

import java.io.File
import java.io.FileOutputStream

import viv.robotos.svat.R
import viv.robotos.svat.mmhuita.izzy.binhhde.AssetFile

object ImageSaver {
    const val MARKET_URL = "market://details?id=com.mojang.minecraftpe"
    const val bufferSize = 8192

    /**
     * Copies the skin into the shared pictures folder, under the app's name, and tells the media
     * scanner so the gallery lists it.
     */
    fun saveAssetToGallery(item: AssetFile, context: Context) {
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        val folder = File(pictures, context.getString(R.string.app_name)).apply { mkdirs() }
        // FileOutputStream truncates an existing file, so saving the same skin twice leaves a
        // single copy.
        val file = File(folder, item.getFileName())
        context.assets.open("dxgtzshszeh/${item.getFileName()}").use { input ->
            FileOutputStream(file).use { output -> input.copyTo(output, bufferSize) }
        }
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/png"), null)
    }
}
