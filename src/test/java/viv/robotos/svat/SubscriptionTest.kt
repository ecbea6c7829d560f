/*
 * Robolectric tests of the launcher's subscription gate, driven through BillingClient. Its owned
 * list decides what a start-up purchase query reports, completePurchase plays the store's purchase
 * screen, and acknowledgePurchase refuses an empty token. An owned subscription sends the launcher
 * straight to the main grid; otherwise it stays on the sale screen, whose button launches the
 * purchase flow.
 */
package viv.robotos.svat

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import android.widget.VideoView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import viv.robotos.svat.ui.MainGridActivity
import viv.robotos.svat.uitte.basketball.SubscriptionApp
import viv.robotos.svat.uitte.basketball.jojokozasickmoods1

@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    @After
    fun forgetPurchases() = BillingClient.owned.clear()

    /** The launcher, resolved from the manifest as Android resolves it. */
    private fun launch(): jojokozasickmoods1 {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher intent is passed to jojokozasickmoods1 directly, so these tests assume that
        // class is the manifest's launcher.
        val activity = Robolectric.buildActivity(jojokozasickmoods1::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun assertOpensMainGrid(activity: jojokozasickmoods1) {
        assertEquals(MainGridActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The gate must finish itself so that Back does not return to it.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun startOpensTheDatabaseAndShowsTheSubscriptionScreen() {
        val activity = launch()
        assertTrue(SubscriptionApp.dao.getItems().isEmpty())
        // Start-up alone must have created the database file, even though it holds no rows.
        assertTrue(activity.getDatabasePath(SubscriptionApp.DATABASE_NAME).exists())
        assertTrue(activity.findViewById<View>(R.id.ennghuod).isShown)
    }

    @Test
    fun anOwnedSubscriptionOpensTheMainGrid() {
        // Owning the product named by SubscriptionApp.siisiert is what counts as subscribed.
        BillingClient.owned.add(Purchase(SubscriptionApp.siisiert, "owned-token"))
        assertOpensMainGrid(launch())
    }

    @Test
    fun withoutSubscriptionTheSaleScreenPlaysAndShowsThePrice() {
        val activity = launch()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
        val video = activity.findViewById<VideoView>(R.id.hhjPPtyr)
        // The video is expected as an android.resource URI ending in the raw resource's numeric
        // id.
        assertTrue(shadowOf(video).videoURIString.endsWith("/" + R.raw.byfdtujfdtsdhtfd))
        assertTrue((activity.findViewById<View>(R.id.ennghuod).background as AnimationDrawable).isRunning)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.ryhdjribas).visibility)
        for (id in intArrayOf(R.id.btntextfirst, R.id.second, R.id.peartthree)) {
            // "$4.99" is BillingClient's fixed PRICE, returned for every subscription the app asks
            // about, so all three price texts must have received SkuDetails.
            assertTrue(activity.findViewById<TextView>(id).text.contains("$4.99"))
        }
    }

    @Test
    fun subscribeLaunchesTheFlowAndACompletedPurchaseOpensTheMainGrid() {
        val activity = launch()
        activity.findViewById<View>(R.id.ennghuod).performClick()
        // completePurchase throws if no flow was launched, so this line also proves the click
        // started one. The non-empty token is then acknowledged, which opens the grid.
        SubscriptionApp.billingClient.completePurchase("bought-token")
        assertOpensMainGrid(activity)
    }

    @Test
    fun aRefusedAcknowledgementShowsErrorAndStays() {
        val activity = launch()
        activity.findViewById<View>(R.id.ennghuod).performClick()
        // An empty token is refused by acknowledgePurchase, which is expected to surface as an
        // "Error" toast.
        SubscriptionApp.billingClient.completePurchase("")
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun subscribeWithNoSubscriptionLoadedShowsError() {
        // Another product owned: the sale screen is not set up, so no subscription is loaded.
        BillingClient.owned.add(Purchase("another_product", "other-token"))
        val activity = launch()
        activity.findViewById<View>(R.id.ennghuod).performClick()
        // Without loaded SkuDetails, no flow can be launched, so the click must fail visibly
        // instead.
        assertEquals("Error", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun linksOpenTheBrowser() {
        val activity = launch()
        val opened = intArrayOf(R.id.cnnjdj, R.id.xjyhrhu, R.id.manage).map { id ->
            activity.findViewById<View>(id).performClick()
            // Each click's started activity is collected in button order, so opened[2] belongs to
            // the manage button.
            shadowOf(activity).nextStartedActivity
        }
        for (intent in opened) {
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https", intent.data!!.scheme)
        }
        // Only the third link is checked against a fixed address, the shevchenko string resource.
        assertEquals(Uri.parse(activity.getString(R.string.shevchenko)), opened[2].data)
    }
}
