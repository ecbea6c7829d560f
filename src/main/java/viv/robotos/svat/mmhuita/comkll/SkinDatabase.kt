/*
 * Room database with the single StoredItem table at schema version 1, exposing ItemStore as its
 * data-access object.
 */
package viv.robotos.svat.mmhuita.comkll

import androidx.room.Database
import androidx.room.RoomDatabase

import viv.robotos.svat.mmhuita.izzy.binhhde.ItemStore
import viv.robotos.svat.semantics.storage.entity.StoredItem

@Database(entities = [StoredItem::class], version = 1)
abstract class SkinDatabase : RoomDatabase() {
    abstract fun getSkinDao(): ItemStore
}
