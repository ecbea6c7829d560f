/*
 * Builds a skin pack from a bundled asset image, zips it into a .mcpack file and hands it to the
 * app installed under minecraftPackage. exportSkinPack drives the whole path: it chooses where the
 * archive goes and makes a pack directory named after the asset. It then writes manifest.json and
 * skins.json through writeJsonFile, copies the image out of assets and zips all three with
 * SkinZipper. Only after that does it fill in the launch intent and start it. Every file must
 * exist before zipping, and the intent must be configured before launchMinecraft runs. If
 * launching throws, a store page from ImageSaver.MARKET_URL is opened instead.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat

import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.util.UUID

import org.json.JSONArray
import org.json.JSONObject

import viv.robotos.svat.R
import viv.robotos.svat.mmhuita.comkll.SkinZipper
import viv.robotos.svat.mmhuita.izzy.ImageSaver
import viv.robotos.svat.mmhuita.izzy.binhhde.AssetFile

class MinecraftSkinExporter(
    private val context: Context
) {
    
    val minecraftPackage = "com.mojang.minecraftpe"
    val formatVersionKey = "format_version"
    val manifestName = "manifest"
    
    /**
     * Resolved once, when the exporter is constructed; it is null when the package has no launch
     * activity at that moment.
     */
    val launchIntent: Intent? =
        context.packageManager.getLaunchIntentForPackage(minecraftPackage)
    
    /**
     * The single skin entry names its texture by the asset's file name, so the image inside the
     * zip must keep that exact name. For a file name "a.png", serialize_name becomes "a.png
     * skins".
     */
    private fun buildSkinsJson(pack: AssetFile): JSONObject {
        return JSONObject().apply {
            put("geometry", "skinpacks/skins.json")
            
            val skins = JSONArray()
            skins.put(
                JSONObject().apply {
                    put("localization_name", "current")
                    put("geometry", "geometry.humanoid.custom")
                    put("texture", pack.getFileName())
                    put("type", "free")
                }
            )
            put("skins", skins)
            put("serialize_name", "${pack.getFileName()} skins")
            put("localization_name", pack.getFileName())
        }
    }
    
    fun exportSkinPack(pack: AssetFile) {
        context.let { ctx ->
            val baseDir = ctx.getExternalFilesDirs(null).firstOrNull()
            val appFolder = baseDir?.let {
                File(it, ctx.resources.getString(R.string.app_name)).apply { mkdirs() }
            }
            
            // Falls back to internal filesDir when the app folder does not exist. For a file name
            // "a.png", the archive is named "a.png.mcpack".
            val mcPackFile = when {
                appFolder?.exists() == true -> File(appFolder, "${pack.getFileName()}.mcpack")
                else -> File(ctx.filesDir, "${pack.getFileName()}.mcpack")
            }
            
            // The staging directory is separate from appFolder and throws NullPointerException
            // when no external directory is available. The image ends up at
            // <external>/a.png/a.png.
            val externalDirs = ContextCompat.getExternalFilesDirs(ctx, null)
            val packDir = externalDirs.firstOrNull()?.let {
                File(it, pack.getFileName()).apply { mkdirs() }
            } ?: throw NullPointerException()
            
            // Each export generates fresh UUIDs in the manifest, so repeated exports never share
            // header or module ids.
            val manifestPath = writeJsonFile(packDir, manifestName, pack)
            
            // Asset stream and output file are both closed by use, even if the copy fails.
            val skinStream = ctx.assets.open("dxgtzshszeh/${pack.getFileName()}")
            val skinFile = File(packDir, pack.getFileName())
            skinStream.use { input ->
                FileOutputStream(skinFile).use { output -> input.copyTo(output) }
            }
            
            val skinsJsonPath = writeJsonFile(packDir, "skins", pack)
            
            // SkinZipper keys entries by bare file name, so the archive is flat: manifest.json,
            // the image and skins.json.
            val filesToZip = listOf(
                File(manifestPath),
                skinFile,
                File(skinsJsonPath)
            )
            SkinZipper.zipFiles(filesToZip, mcPackFile.absolutePath)
            
            val importPath = mcPackFile.absolutePath
            
            // This mutates the single stored launchIntent, so a second export overwrites its data
            // and adds the same flags again.
            launchIntent?.let { intent ->
                setViewAction(intent)
                setImportData(intent, importPath)
                addViewFlags(intent)
            }
            
            // Catches both the NullPointerException from launchMinecraft when launchIntent is null
            // and any failure from startActivity itself.
            try {
                launchMinecraft()
            } catch (e: Exception) {
                // Minecraft cannot be launched: open the store page instead
                ContextCompat.startActivity(
                    ctx,
                    Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(ImageSaver.MARKET_URL)
                        // NEW_TASK is required because the context may not be an Activity.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    },
                    null
                )
            }
        }
    }
    
    private fun setImportData(intent: Intent, importPath: String) {
        intent.data = Uri.parse("minecraft://?=import=$importPath")
    }
    
    private fun setViewAction(intent: Intent) {
        intent.action = Intent.ACTION_VIEW
    }
    
    private fun addViewFlags(intent: Intent) {
        // The read grant covers the URI set as the intent's data.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    
    private fun launchMinecraft() {
        ContextCompat.startActivity(context, launchIntent ?: throw NullPointerException(), null)
    }
    
    /**
     * Holds format_version 1 plus a header and one skin_pack module, each with a new random UUID
     * and version [1,0,0]. The name uses getPreviewName rather than the file name.
     */
    private fun buildManifestJson(pack: AssetFile): JSONObject {
        return JSONObject().apply {
            put(formatVersionKey, 1)
            
            put("header", JSONObject().apply {
                put("name", "${pack.getPreviewName()} skins")
                put("uuid", UUID.randomUUID())
                put("version", JSONArray().apply {
                    put(1); put(0); put(0)
                })
            })
            
            val modules = JSONArray()
            modules.put(
                JSONObject().apply {
                    put("type", "skin_pack")
                    put("uuid", UUID.randomUUID())
                    put("version", JSONArray().apply {
                        put(1); put(0); put(0)
                    })
                }
            )
            put("modules", modules)
        }
    }
    
    /**
     * Any name other than manifestName gets the skins JSON. The file at dir/name.json is
     * overwritten, and its absolute path is returned for zipping.
     */
    private fun writeJsonFile(dir: File, name: String, pack: AssetFile): String {
        val filePath = jsonFilePath(dir, name)
        
        val jsonData = when (name) {
            manifestName -> buildManifestJson(pack)
            else -> buildSkinsJson(pack)
        }
        
        FileWriter(filePath).apply {
            write(jsonData.toString())
            flushAndClose(this)
        }
        
        return filePath
    }
    
    private fun jsonFilePath(dir: File, name: String) =
        File(dir, "$name.json").absolutePath
    
    private fun flushAndClose(writer: FileWriter) = writer.run {
        flush()
        close()
    }
}
