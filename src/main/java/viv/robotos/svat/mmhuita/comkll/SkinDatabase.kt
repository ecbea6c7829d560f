package viv.robotos.svat.mmhuita.comkll

import androidx.room.RoomDatabase

import viv.robotos.svat.mmhuita.izzy.binhhde.ItemStore

/**
 * Abstract Room database exposing the ItemStore DAO through getSkinDao.
 */
abstract class SkinDatabase : RoomDatabase() {
    abstract fun getSkinDao(): ItemStore
}
