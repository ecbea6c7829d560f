package viv.robotos.svat.checklist

import androidx.lifecycle.LifecycleCoroutineScope

import viv.robotos.svat.mmhuita.izzy.binhhde.AssetFile

/**
 * Contract for loading skin packs and for exporting or sharing one pack.
 */
interface SkinDataSource {
    suspend fun loadSkinPacks(forceRefresh: Boolean): List<AssetFile>
    fun exportPack(pack: AssetFile, lifecycleScope: LifecycleCoroutineScope)
    fun shareSkinPack(pack: AssetFile, lifecycleScope: LifecycleCoroutineScope)
}
