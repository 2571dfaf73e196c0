/*
 * Reads every ImageCached row from the app's Realm database into items, most recently accessed
 * first, and shows them through ImageCacheAdapter. items is the adapter's own backing list, so
 * every change is made to it first and then announced with notifyDataSetChanged. Deletions go to
 * ImageCache, and the list is edited locally rather than reloaded.
 */
package com.dornera.mainSDK.ui.activities.ImageCache

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ListView
import app.core.ImageCache
import app.core.WebHelper
import app.ids.ViewIds
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.images.ImageCached
import com.dornera.mainSDK.data.models.images.ImageCachedType
import imagecache.ImageCacheAdapter
import ui.BaseActivity

/**
 * Debug screen listing the cached images (identifier and last access date). A row can be
 * deleted, or the whole cache emptied from the menu.
 */
class ImageCacheActivity : BaseActivity() {

    private val items = ArrayList<ImageCached>()
    /**
     * Built at construction with the same list object, so later edits to items appear after a
     * notify.
     */
    private val adapter = ImageCacheAdapter(this, items)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_cache)
        setActionBarTitle(getString(R.string.imagecache_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        adapter.setClickListener(object : ImageCacheAdapter.ItemClickListener {
            override fun onItemClicked(position: Int) {
                adapter.toggleSelection(position)
            }

            override fun onDeleteClicked(position: Int) {
                deleteItem(position)
            }
        })
        findViewById<ListView>(ViewIds.listView).adapter = adapter
        loadItems()
    }

    private fun loadItems() {
        val realm = WebHelper.getApplication().realmDB
        items.clear()
        // copyFromRealm gives unmanaged copies, so the list stays readable apart from the live
        // Realm results.
        items.addAll(realm.copyFromRealm(realm.where(ImageCached::class.java).findAll()))
        // Most recently accessed first.
        items.sortByDescending { it.dateLastAccessed }
        adapter.notifyDataSetChanged()
    }

    private fun deleteItem(position: Int) {
        // A stale position past the end is ignored.
        if (position < items.size) {
            val item = items.removeAt(position)
            // item.type is used as an index into ImageCachedType's constants, so it has to be one
            // of their ordinals.
            ImageCache.removeImages(item.identifier, ImageCachedType.values()[item.type])
            // The selection is cleared because the positions after the removed row shift down by
            // one.
            adapter.clearSelection()
            adapter.notifyDataSetChanged()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.remove_all, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> goBack()
            R.id.remove_all -> {
                // The cache is emptied first and then the local list, so the screen shows nothing
                // without reading the database again.
                ImageCache.clearImageCache()
                items.clear()
                adapter.clearSelection()
                adapter.notifyDataSetChanged()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
