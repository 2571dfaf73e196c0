/*
 * Browses a remote folder tree in a ListView, one directory at a time. getA3Items asks
 * WebApiClient for a directory's listing, optionally filtered by a search query, parses the
 * response into a SmartCloud and rebuilds cloudItems: a back entry when more than one directory
 * level is listed, then the folders, then the files. Tapping a folder loads it, the back entry
 * loads the parent, and tapping a file opens it when it exists locally or else downloads it once
 * storage permission is granted. indexToDownload carries the chosen row across the permission
 * request, and collapsing search reloads the current directory.
 */
package com.dornera.mainSDK.ui.fragments.Cloud

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.appcompat.widget.SearchView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView

import com.google.gson.GsonBuilder
import com.jeunesseglobal.JMobile.R
import app.ids.ViewIds
import app.ui.navigateUp
import ui.smartcloud.CloudAdapter
import ui.BaseActivity
import ui.BaseFragment
import com.dornera.mainSDK.data.MyFileProvider
import app.core.ThemeStyler
import com.dornera.mainSDK.data.models.network.WebAPIResponse
import com.dornera.mainSDK.data.models.smartCloud.SmartCloud
import com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile
import com.dornera.mainSDK.data.models.smartCloud.SmartCloudFolder
import app.network.WebApiClient
import app.network.FileDownloader
import app.ui.clearFragmentSubtitle
import app.ui.resetFragmentActionBar
import app.ui.setFragmentTitle
import ui.smartcloud.IndexCallback

import java.io.File
import java.lang.reflect.Modifier

class CloudFragment : BaseFragment(), SearchView.OnQueryTextListener, MenuItem.OnActionExpandListener, IndexCallback {

    var searchView: SearchView? = null

    val STORAGE_PERMISSION_REQUEST = 1

    /**
     * Holds SmartCloudFolder and SmartCloudFile objects, and the adapter is given this same list,
     * so getA3Items edits it in place and then calls notifyDataSetChanged.
     */
    var cloudItems = ArrayList<Any>()

    var adapter: CloudAdapter = CloudAdapter(cloudItems, this, this)
    var currentCloud: SmartCloud? = null

    /**
     * The row waiting to be downloaded. It is set by onIndex and attemptToDownloadItem and read
     * after the asynchronous permission result.
     */
    var indexToDownload = 0

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cloud, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setFragmentTitle(getString(R.string.smartcloud_title))

        this.view!!.findViewById<ListView>(ViewIds.lv).adapter = adapter
        this.view!!.findViewById<ListView>(ViewIds.lv).setOnItemClickListener { adapterView, view, i, l ->
            itemPressed(i)
        }
        // Loads the starting listing with no search query.
        getA3Items("", null)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.search, menu)
        val searchItem = menu?.findItem(R.id.search)
        searchItem?.setOnActionExpandListener(this)
        searchView = searchItem?.actionView as SearchView
        searchView?.setOnQueryTextListener(this)
        if (searchView != null) {
            ThemeStyler.applySearchViewTheme(searchView!!)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                navigateUp()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The back entry is recognised only by its name matching the localised back string that
     * getA3Items gives it. It navigates with currentCloud's parentDirectory rather than the
     * folder's key.
     */
    fun itemPressed(i: Int) {
        val item = cloudItems[i]

        searchView?.clearFocus()

        if (item is SmartCloudFolder) {
            if (item.name == getString(R.string.general_back)) {
                if (currentCloud != null) currentCloud?.let {
                    if (it.parentDirectory != null) {
                        getA3Items(it.parentDirectory!!, null)
                    }
                }
            } else {
                if (item.key != null) item.key?.let {
                    getA3Items(it, null)
                }
            }
        }
        if (item is SmartCloudFile) {
            openFile(i)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE in the array
            // requested by attemptToDownloadItem.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                downloadItem(indexToDownload)
            } else {
                Log.d("Cloud Fragment", "Permissions were not granted. Cannot download files.")
            }
        }
    }

    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        return true
    }

    /**
     * Reloads the current directory without a query, which replaces any search results with the
     * full listing.
     */
    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        currentCloud?.let {
            if (it.currentDirectory != null) {
                getA3Items(it.currentDirectory!!, null)
            }
        }
        return true
    }

    /**
     * Null or empty queries are ignored, and the search runs inside the current directory.
     * Returning false lets the SearchView also perform its default action.
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        if (!query.isNullOrEmpty()) {
            currentCloud?.let {
                if (it.currentDirectory != null) {
                    searchView?.clearFocus()
                    it.currentDirectory?.let { directory ->
                        getA3Items(directory, query)
                    }
                }
            }
        }
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        return false
    }

    fun getA3Items(directory: String, query: String?) {
        clearFragmentSubtitle()

        WebApiClient.getA3Items(directory, query) callback@{ cloudResponse: WebAPIResponse ->
            if (!isAdded) return@callback
            resetFragmentActionBar()

            // The list is cleared before the success check, so a failed response leaves an empty
            // list on screen.
            cloudItems.clear()

            if (cloudResponse.success && cloudResponse.data != null)
            {
                // Reads only fields marked with @Expose and skips final, transient and static
                // fields.
                val gSon = GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                .excludeFieldsWithoutExposeAnnotation().serializeNulls().create()
                currentCloud = gSon.fromJson(cloudResponse.data.toString(), SmartCloudTypeToken().type)

                currentCloud?.let {
                    // With one directory level the root title is shown and there is no back row.
                    // With two or more levels the title becomes the current directory and a back
                    // row is added first.
                    if (it.directories.size > 1) {

                        if (it.currentDirectory != null) it.currentDirectory?.let {
                            setFragmentTitle(it)
                        }

                        val backFolder = SmartCloudFolder()
                        backFolder.name = getString(R.string.general_back)
                        if (it.parentDirectory != null)
                            it.parentDirectory?.let {
                                backFolder.key = it
                            }
                        cloudItems.add(backFolder)
                    }
                    else {
                        setFragmentTitle(getString(R.string.smartcloud_title))
                    }

                    if (!it.folders.isEmpty()) cloudItems.addAll(it.folders)

                    if (!it.files.isEmpty()) {
                        // The local folder is filesDir/temp on API 23 and later, and the public
                        // Downloads folder before that. For example, a file named "a.pdf" gets
                        // localPath "<folder>/a.pdf", while a name that resolves outside the
                        // folder leaves localPath unchanged.
                        it.files.forEach {
                            // From Marshmallow on, files go to app-private storage
                            val filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                File(context?.filesDir, "temp").path
                            } else {
                                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()
                            }
                            it.name?.let { name ->
                                if (isInsideFolder(filePath, name)) {
                                    it.localPath = "$filePath/$name"
                                }
                            }
                            cloudItems.add(it)
                        }
                    }
                }
            }

            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Canonical paths resolve ".." and links before the comparison. Appending the separator keeps
     * a sibling such as "/x/temp2/f" from passing for base "/x/temp".
     */
    private fun isInsideFolder(folder: String, name: String): Boolean {
        val base = File(folder).canonicalFile
        val target = File(base, name).canonicalFile
        return target.path.startsWith(base.path + File.separator)
    }

    /**
     * Expects the row to be a SmartCloudFile. If the row's view is bound, it switches to the
     * progress state at "0" before the download starts.
     */
    fun downloadItem(index: Int) {
        val item = adapter.getItem(index) as SmartCloudFile
        val itemView = item.view
        itemView?.let {
            it.findViewById<ImageView>(R.id.btnFileAction).setImageResource(R.drawable.jm_iconleft_delete)
            item.btnVisiblity(View.INVISIBLE)
            item.pbVisibility(View.VISIBLE)
            item.lblVisibility(View.VISIBLE)
            item.setTextProgress("0")
        }
        val downloader = FileDownloader()
        downloader.download(item)
    }

    /**
     * Only records the index and does not start a download.
     */
    override fun onIndex(index: Int) {
        indexToDownload = index
    }

    /** CloudAdapter asks through here for the storage permission a download needs. */
    fun requestStoragePermissions(permissions: Array<String>, requestCode: Int) {
        requestPermissions(permissions, requestCode)
    }

    /**
     * The index is stored before the request so onRequestPermissionsResult can resume the
     * download. Only the write permission is checked, but both read and write are requested.
     */
    fun attemptToDownloadItem(index: Int) {
        indexToDownload = index
        val activity = activity as BaseActivity
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)
        } else {
            downloadItem(index)
        }
    }

    fun openFile(index: Int) {
         if (cloudItems[index] is SmartCloudFile) {
            var file = cloudItems[index] as? SmartCloudFile
            // exists() decides between opening the local copy and starting a download.
            if (file!!.exists()) {
                var uri: Uri
                // API 23 and later get a content URI from MyFileProvider, and older versions get a
                // plain file URI. The intent grants read access to the receiving app.
                if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
                    uri = MyFileProvider.buildUri("com.jeunesseglobal.JMobile.fileprovider", File(file!!.localPath))
                } else {
                    uri = Uri.fromFile(File(file.localPath))
                }

                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                val i = Intent.createChooser(intent, getString(R.string.open_file))
                try {
                    startActivity(i)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
            } else {
                attemptToDownloadItem(index)
            }
        }
    }
}
