/*
 * Builds the Room database once, when the application process starts, and publishes its DAO
 * through the companion, so nothing may read dao before onCreate runs.
 */
package viv.robotos.svat.uitte.basketball

import android.app.Application
import androidx.room.Room
import com.android.billingclient.api.BillingClient
import viv.robotos.svat.mmhuita.comkll.SkinDatabase
import viv.robotos.svat.mmhuita.izzy.binhhde.ItemStore

class SubscriptionApp : Application() {

    companion object {
        /**
         * Reading this before initDatabase assigns it throws; the private setter keeps assignment
         * inside this class.
         */
        lateinit var dao: ItemStore
            private set
        const val REQUEST_CODE = 3917
        val siisiert: String = "intensive_subscription"
        lateinit var billingClient: BillingClient
        const val DATABASE_NAME = "nrefead.mde"
    }

    override fun onCreate() {
        super.onCreate()
        prepareDao()
    }

    private fun prepareDao() {
        initDatabase()
    }

    private fun initDatabase() {
        val db: SkinDatabase = Room.databaseBuilder(
            applicationContext,
            SkinDatabase::class.java, DATABASE_NAME
        )
            .allowMainThreadQueries()
            .build()

        dao = db.getSkinDao()
    }
}
