/*
 * Builds a list of AssetFile entries from two asset folder listings, then marks or filters them
 * against favorites kept in an ItemStore. The init block pairs each name in the first listing with
 * the name at the same index in the second, and uses that index as the id. loadSkinPacks changes
 * isSelected on these shared objects rather than on copies. addFavorite and removeFavorite write
 * StoredItem records for that id in the caller's coroutine scope.
 */
package viv.robotos.svat.checklist

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope

import kotlinx.coroutines.launch

import viv.robotos.svat.mmhuita.izzy.binhhde.ItemStore
import viv.robotos.svat.mmhuita.izzy.binhhde.AssetFile
import viv.robotos.svat.semantics.storage.entity.StoredItem

class ChecklistPresenter(
    private val activity: AppCompatActivity,
    private val store: ItemStore
) : SkinDataSource {

    var items: List<AssetFile>

    init {
        val (fileNames, extraNames) = readAssetLists()
        val list = createItemList()
        // When the first listing is null, items stays empty.
        if (fileNames != null) {
            for ((index, fileName) in fileNames.withIndex()) {
                // If the second listing is absent, the extra name is empty.
                val extraName = extraNames?.get(index) ?: ""
                list.add(AssetFile(index, fileName, extraName, false))
            }
        }
        items = list
    }

    private fun createItemList(): MutableList<AssetFile> {
        return mutableListOf()
    }

    private fun readAssetLists(): Pair<Array<String>?, Array<String>?> {
        val fileNames = activity.assets.list("dxgtzshszeh")
        val extraNames = activity.assets.list("xgffgszzdhs")
        return Pair(fileNames, extraNames)
    }

    override suspend fun loadSkinPacks(favoritesOnly: Boolean): List<AssetFile> {
        // Marks every item by whether its id is among the stored items.
        if (!favoritesOnly) {
            // The items themselves are changed and returned, and the store is read again for each
            // item.
            return items.onEach { op ->
                op.isSelected = store.getItems().map { it.pmKey }.contains(op.id)
            }
        }

        // Only stored items are kept, and each is marked selected.
        return items.filter { op ->
            store.getItems().map { it.pmKey }.contains(op.id)
        }.onEach {
            it.isSelected = true
        }
    }

    private suspend fun removeStoredItem(assetFile: AssetFile) {
        store.remove(StoredItem(assetFile.id))
    }

    override fun removeFavorite(assetFile: AssetFile, scope: LifecycleCoroutineScope) {
        // Launched in the lifecycle scope, so the write is cancelled when that lifecycle ends.
        // The scope runs on Main.immediate, so the write ends before the caller reloads the list.
        scope.launch {
            removeStoredItem(assetFile)
        }
    }

    override fun addFavorite(assetFile: AssetFile, scope: LifecycleCoroutineScope) {
        scope.launch {
            store.add(StoredItem(assetFile.id))
        }
    }
}
