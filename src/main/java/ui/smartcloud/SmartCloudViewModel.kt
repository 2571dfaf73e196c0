/*
 * Browses a remote folder tree one directory at a time. Each loadDirectory call fetches one
 * directory from the web API, parses it with Gson and posts a flat list of folders and files.
 * openItem turns a position in that list into either another directory load or a file callback.
 * reload and loadCurrentDirectory refetch the directory held in the last parsed cloud.
 * currentFolderName and localDir are set from outside and should be in place before a load, since
 * they name the back entry and decide which files get a local path.
 */
package ui.smartcloud

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.network.FileDownloader
import app.network.WebApiClient
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.smartCloud.SmartCloud
import com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile
import com.dornera.mainSDK.data.models.smartCloud.SmartCloudFolder
import java.io.File
import java.lang.reflect.Modifier

class SmartCloudViewModel : ViewModel() {

    /**
     * Mixed list with an optional back entry first, then folders, then files; getFileAt and
     * openItem index into it by position.
     */
    private val items = MutableLiveData<List<Any>>()
    /**
     * Last successfully parsed directory; null until a response parses, so reload and
     * loadCurrentDirectory do nothing before then.
     */
    private var cloud: com.dornera.mainSDK.data.models.smartCloud.SmartCloud? = null

    var currentDirectory = ""
    var position = 0

    var currentFolderName = ""
    var localDir = ""

    init {
        loadDirectory("", null)
    }

    val itemsLiveData: LiveData<List<Any>> get() = items

    private fun loadDirectory(dir: String, date: String?) {
        WebApiClient.getA3Items(dir, date) { response ->
            val newItems = mutableListOf<Any>()
            if (response.success && response.data != null) {
                try {
                    // Only fields marked with Expose that are not final, transient or static are
                    // read; serializeNulls affects output only.
                    val gson = GsonBuilder()
                        .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                        .excludeFieldsWithoutExposeAnnotation()
                        .serializeNulls().create()

                    val type = object : TypeToken<com.dornera.mainSDK.data.models.smartCloud.SmartCloud>() {}.type
                    cloud = gson.fromJson(response.data.toString(), type)

                    cloud?.let { c ->
                        currentDirectory = c.currentDirectory ?: ""

                        // Entry that leads back to the parent directory
                        if (c.directories.size > 1) {
                            // Synthetic back entry named currentFolderName and keyed by the
                            // parent; it is added only when directories has more than one element.
                            val folderViewItem = com.dornera.mainSDK.data.models.smartCloud.SmartCloudFolder().apply {
                                name = currentFolderName
                                c.parentDirectory?.let { key = it  }
                            }
                            newItems.add(folderViewItem)
                        }

                        if (c.folders.isNotEmpty()) {
                            newItems.addAll(c.folders)
                        }

                        if (c.files.isNotEmpty()) {
                            for (file in c.files) {
                                file.name?.let {
                                    val path = "$localDir/$it"
                                    // A name such as "../x" resolves outside localDir, so
                                    // localPath is not set from it.
                                    if (isInsideDirectory(localDir, path)) {
                                        file.localPath = path
                                    }
                                }
                                newItems.add(file)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            items.postValue(newItems)
        }
    }

    fun downloadFile(file: com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile) {
        FileDownloader().download(file)
    }

    fun getFileAt(position: Int, response: (com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile) -> Unit) {
        items.value?.let { currentList ->
            try {
                val item = currentList[position]
                if (item is com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile) {
                    response(item)
                }
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    fun openItem(position: Int, response: (com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile, Int) -> Unit) {
        items.value?.let { currentList ->
            try {
                val item = currentList[position]
                // Any folder whose name equals currentFolderName is handled as the back entry and
                // loads cloud's parentDirectory instead of its own key.
                if (item is com.dornera.mainSDK.data.models.smartCloud.SmartCloudFolder) {
                    if (item.name == currentFolderName) {
                        cloud?.parentDirectory?.let { parent ->
                            loadDirectory(parent, null)
                        }
                    } else {
                        item.key?.let { key ->
                            loadDirectory(key, null)
                        }
                    }
                }

                if (item is com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile) {
                    response(item, position)
                }
            } catch (e: Exception) {
                // ignore
            }
        }
    }

    fun reload() {
        cloud?.let { c ->
            c.currentDirectory?.let { loadDirectory(it, null) }
        }
    }

    /**
     * Throws IllegalArgumentException when the name resolves outside directoryPath; otherwise
     * copyTo overwrites an existing target.
     */
    fun copyFileTo(directoryPath: String, file: com.dornera.mainSDK.data.models.smartCloud.SmartCloudFile) {
        val target = File("$directoryPath/${file.name}")
        require(isInsideDirectory(directoryPath, target.path)) { "File name resolves outside the target directory" }
        File(file.localPath).copyTo(target, true)
    }

    private fun isInsideDirectory(baseDir: String, path: String): Boolean {
        val base = File("$baseDir/").canonicalFile
        val target = File(path).canonicalFile
        // Compares canonical paths by name elements. With base /data/x, /data/x/a passes, while
        // /data/x, /data/xy and paths that leave the base through ../ fail.
        return target != base && target.toPath().startsWith(base.toPath())
    }

    /**
     * The date goes to the web API together with the current directory; every other load sends
     * null.
     */
    fun loadCurrentDirectory(date: String?) {
        cloud?.currentDirectory?.let { loadDirectory(it, date) }
    }
}
