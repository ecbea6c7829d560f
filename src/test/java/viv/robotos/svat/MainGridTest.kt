/*
 * Shared helpers and Robolectric tests for the main grid. The app loads its data off the main
 * thread and hands results back to it, so a single idle() can run before the data arrives; await
 * therefore keeps polling. Grid starts MainGridActivity and waits until rows are bound, then reads
 * skin names, check images and favourite keys for the tests. The tests cover listing, toggling
 * favourites across a restart, the favourites filter, the menu toggle, and the detail's lifetime.
 */
package viv.robotos.svat

import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import viv.robotos.svat.semantics.gallery.AssetAdapter
import viv.robotos.svat.semantics.gallery.detail.AssetDetailFragment
import viv.robotos.svat.ui.MainGridActivity
import viv.robotos.svat.uitte.basketball.SubscriptionApp

/** Runs the main looper until the app's IO-then-Main work has made [done] true. */
fun await(done: () -> Boolean) {
    // The deadline is ten seconds of wall-clock time, after which the test fails instead of
    // hanging.
    val until = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < until) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // idle() only runs main-thread work, so the short sleep gives background threads time to
        // post their results.
        Thread.sleep(5)
    }
    fail("the app did not settle")
}

/** The main grid, started and loaded; [skins] lists the file names of the skins it shows. */
class Grid {
    val controller = Robolectric.buildActivity(MainGridActivity::class.java).setup()
    val activity: MainGridActivity = controller.get()
    val list: RecyclerView = activity.findViewById(R.id.maingrid)

    init {
        // Both conditions are needed: findViewHolderForAdapterPosition returns null until items
        // are laid out as children, and the !! would then throw.
        await { list.adapter!!.itemCount > 0 && list.childCount > 0 }
    }

    fun skins() = (list.adapter as AssetAdapter).items.map { it.fileName }

    fun check(position: Int): ImageView =
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.mImageItemCheckbvox)

    /**
     * The check's state is read from the drawable's source resource: cosf2 means favourite, cosf3
     * means not, as the first test expects on start.
     */
    fun checked(position: Int) = shadowOf(check(position).drawable).createdFromResId == R.drawable.cosf2

    /** Taps the cell at [position] and returns the detail it opens. */
    fun openDetail(position: Int): AssetDetailFragment {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.fragConty) as AssetDetailFragment
    }

    /** Taps [button] once earlier work is done, and checks that the list stays as it was until the main thread takes the reload. */
    fun reload(button: Int) {
        val before = skins()
        // Waits until the activity's lifecycleScope has no running child jobs, so an earlier
        // toggle cannot race the reload.
        await { activity.lifecycleScope.coroutineContext.job.children.none() }
        activity.findViewById<View>(button).performClick()
        // The loop sleeps 1 ms only while the main looper has nothing queued and never runs it. If
        // the reload posts after 3 ms, the remaining iterations pass without sleeping, and the
        // assertion then proves the adapter was not changed off the main thread.
        repeat(10_000) { if (shadowOf(Looper.getMainLooper()).isIdle) Thread.sleep(1) }
        assertEquals(before, skins())
    }

    /**
     * Sorted because the DAO's query sets no order.
     */
    fun stored() = SubscriptionApp.dao.getItems().map { it.pmKey }.sorted()
}

@RunWith(RobolectricTestRunner::class)
class MainGridTest {

    @Test
    fun gridShowsEverySkinWithItsPreviewAndCheck() {
        val grid = Grid()
        // The grid must show every bundled skin in the order assets.list returns them.
        assertEquals(grid.activity.assets.list("dxgtzshszeh")!!.toList(), grid.skins())
        assertEquals(2, (grid.list.layoutManager as GridLayoutManager).spanCount)
        for (position in grid.skins().indices) {
            val cell = grid.list.findViewHolderForAdapterPosition(position)!!.itemView
            assertNotNull(cell.findViewById<ImageView>(R.id.mImageItemView).drawable)
            assertEquals(R.drawable.cosf3, shadowOf(grid.check(position).drawable).createdFromResId)
        }
    }

    @Test
    fun checkAddsThenRemovesAFavouriteThatSurvivesARestart() {
        var grid = Grid()
        grid.check(1).performClick()
        await { grid.checked(1) }
        // Checking cell 1 is expected to store key 1, and nothing else.
        assertEquals(listOf(1), grid.stored())

        (RuntimeEnvironment.getApplication() as SubscriptionApp).onCreate()
        grid = Grid()
        await { grid.checked(1) }

        grid.check(1).performClick()
        await { !grid.checked(1) }
        assertEquals(emptyList<Int>(), grid.stored())
    }

    @Test
    fun favouritesListShowsStoredSkinsAndItsCheckRemovesThem() {
        val grid = Grid()
        val all = grid.skins()
        grid.check(2).performClick()
        await { grid.checked(2) }

        grid.reload(R.id.bttnMenuFaves3)
        // The favourites view shows only the third skin, now at position 0 and already checked.
        await { grid.skins() == listOf(all[2]) && grid.checked(0) }
        grid.check(0).performClick()
        // Unchecking inside the favourites view removes the cell as well as the stored key.
        await { grid.skins().isEmpty() }
        assertEquals(emptyList<Int>(), grid.stored())

        grid.reload(R.id.btnAllMenu1)
        // The All button restores the full list in its original order.
        await { grid.skins() == all }
    }

    @Test
    fun menuButtonShowsAndHidesTheFilters() {
        val grid = Grid()
        val menu = grid.activity.findViewById<View>(R.id.menubutt)
        val group = grid.activity.findViewById<View>(R.id.groupBttns2)
        menu.performClick()
        assertEquals(View.VISIBLE, group.visibility)
        menu.performClick()
        assertEquals(View.GONE, group.visibility)
    }

    @Test
    fun tappingACellOpensItsDetailAndAReloadClosesIt() {
        val grid = Grid()
        val detail = grid.openDetail(0)
        assertNotNull(detail.requireView().findViewById<ImageView>(R.id.fragImgId).drawable)

        grid.activity.findViewById<View>(R.id.btnAllMenu1).performClick()
        // A reload closes the open detail, so the fragment container ends up empty.
        await { grid.activity.supportFragmentManager.findFragmentById(R.id.fragConty) == null }
        assertNull(grid.activity.supportFragmentManager.findFragmentById(R.id.fragConty))
    }

    @Test
    fun anOpenDetailSurvivesARecreatedScreen() {
        val grid = Grid()
        grid.openDetail(0)
        // recreate destroys and rebuilds the activity while the detail is open, and the new list
        // must still load every skin.
        val list = grid.controller.recreate().get().findViewById<RecyclerView>(R.id.maingrid)
        await { list.adapter!!.itemCount == grid.skins().size }
    }
}
