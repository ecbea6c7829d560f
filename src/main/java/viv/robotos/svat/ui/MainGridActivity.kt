package viv.robotos.svat.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import viv.robotos.svat.R
import viv.robotos.svat.checklist.ChecklistPresenter
import viv.robotos.svat.checklist.SkinDataSource
import viv.robotos.svat.mmhuita.izzy.binhhde.AssetFile
import viv.robotos.svat.semantics.gallery.AssetAdapter
import viv.robotos.svat.semantics.gallery.detail.AssetDetailFragment
import viv.robotos.svat.uitte.basketball.SubscriptionApp

class MainGridActivity : AppCompatActivity(){

    lateinit var skinSource: SkinDataSource
    lateinit var adapter: AssetAdapter
    var menuExpanded = false
    var showingAll = true
    val colsizedef: Int = 2


    /**
     * Order matters: setupViews creates and binds the adapter before loadItems writes
     * adapter.items, since touching a lateinit adapter before setupAdapter throws.
     */
    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.roiie_berg)
        initSkinSource()
        setupViews()
        val recyclerView : RecyclerView = findViewById(R.id.maingrid)
        recyclerView.layoutManager = GridLayoutManager(this, colsizedef)
        loadItems()
    }

    private fun initSkinSource() {
        skinSource = ChecklistPresenter(this, SubscriptionApp.dao )
    }

    private fun setupViews() {
        setupMenuToggle()
        setupAdapter()
        bindAdapter()
        setupFilterButtons()
    }

    private fun loadItems() {
        // showingAll decides what a tap does in onCheckTapped, so it is set before the reload
        // starts.
        showingAll = true
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // The list is fetched off the main thread; the adapter gets it and is notified only
                // after switching back to Main, where RecyclerView updates must run.
                val packs = skinSource.loadSkinPacks(false)

                withContext(Dispatchers.Main) {
                    adapter.items = packs
                    adapter.notifyDataSetChanged()
                    // Reloading the list also dismisses any open detail; popBackStack does nothing
                    // when the back stack is empty.
                    closeDetail()
                }
            }
        }
    }

    private fun setupAdapter() {
        adapter = AssetAdapter(::onCheckTapped, ::openItem)
    }

    private fun setupFilterButtons() {

        findViewById<ImageView>(R.id.btnAllMenu1).setOnClickListener { loadItems() }

        findViewById<ImageView>(R.id.bttnMenuFaves3).setOnClickListener { loadFavorites() }
    }


    private fun bindAdapter() {
        val rc = findViewById<RecyclerView>(R.id.maingrid)
        rc.adapter = adapter
    }



    private fun loadFavorites() {
        // Sets favourites mode, so taps remove instead of toggling.
        showingAll = false
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val packs = fetchFavoritePacks()
                withContext(Dispatchers.Main) {
                    adapter.items = packs
                    adapter.notifyDataSetChanged()
                    closeDetail()
                }
            }
        }
    }

    private suspend fun fetchFavoritePacks(): List<AssetFile> {
        return skinSource.loadSkinPacks(true)
    }



    fun closeDetail() {
        supportFragmentManager.popBackStack()
    }



    // In the full list a tap toggles the item; in the favourites list it is removed and the list reloaded
    private fun onCheckTapped(item: AssetFile) {
        if(showingAll) {
            toggleFavorite(item)
        } else {
            skinSource.removeFavorite(item, lifecycleScope )
            loadFavorites()
        }
    }

    private fun toggleFavorite(item: AssetFile) {
        // Selected packs go through removeFavorite, others through addFavorite; either way the full
        // list is reloaded to show the new state.
        if (item.selected) {
            skinSource.removeFavorite(item, lifecycleScope)
            loadItems()
        } else {
            skinSource.addFavorite(item, lifecycleScope)
            loadItems()
        }
    }

    private fun openItem(item: AssetFile) {
        showDetailFragment(item)
    }

    private fun showDetailFragment(item: AssetFile) {
        supportFragmentManager.beginTransaction()
            .addToBackStack(null)
            .add(R.id.fragConty, AssetDetailFragment(item))
            .commit()
    }


    private fun setupMenuToggle() {
        findViewById<ImageView>(R.id.menubutt).setOnClickListener {
            // menuExpanded tracks whether groupBttns2 is visible; it starts false, so the first
            // tap shows the buttons.
            if (menuExpanded) {
                findViewById<RelativeLayout>(R.id.groupBttns2).apply { visibility = View.GONE }
                menuExpanded = false
            }
                else {
                    findViewById<RelativeLayout>(R.id.groupBttns2).apply { visibility = View.VISIBLE }
                menuExpanded = true
                }
        }
    }






}
