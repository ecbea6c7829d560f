/*
 * Room DAO over StoredItem rows. Adding a key already present replaces the row instead of failing,
 * and remove deletes by primary key, affecting nothing if the key is absent.
 */
package viv.robotos.svat.mmhuita.izzy.binhhde

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import viv.robotos.svat.semantics.storage.entity.StoredItem

/**
 * The favourites store: add adds a skin, remove removes it.
 */
@Dao
interface ItemStore {
    @Query("SELECT * FROM StoredItem")
    fun getItems(): List<StoredItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun add(item: StoredItem)

    @Delete
    fun remove(item: StoredItem)
}
