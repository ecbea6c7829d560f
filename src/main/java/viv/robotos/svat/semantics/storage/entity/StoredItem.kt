/*
 * Room entity whose table holds one integer primary-key column, pmKey.
 */
package viv.robotos.svat.semantics.storage.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class StoredItem(@PrimaryKey val pmKey :Int)
