package viv.robotos.svat.mmhuita.izzy.binhhde

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import viv.robotos.svat.semantics.storage.entity.StoredItem

/**
 * The favourites store: append adds a skin, appendn removes it.
 */
@Dao
interface ItemStore {
    @Query("SELECT * FROM StoredItem")
    fun getItems(): List<StoredItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun append(item: StoredItem)

    @Delete
    fun appendn(item: StoredItem)
}
