package viv.robotos.svat.checklist

import androidx.lifecycle.LifecycleCoroutineScope

import viv.robotos.svat.mmhuita.izzy.binhhde.AssetFile

/**
 * Contract for loading skin packs and for adding or removing one favourite.
 */
interface SkinDataSource {
    suspend fun loadSkinPacks(favoritesOnly: Boolean): List<AssetFile>
    fun removeFavorite(pack: AssetFile, lifecycleScope: LifecycleCoroutineScope)
    fun addFavorite(pack: AssetFile, lifecycleScope: LifecycleCoroutineScope)
}
