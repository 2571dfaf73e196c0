package app.core

import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dornera.mainSDK.data.models.ThemeBase
import com.dornera.mainSDK.data.models.ThemeColors
import com.dornera.mainSDK.data.models.ThemeFeatures
import com.dornera.mainSDK.data.models.ThemeImages
import com.dornera.mainSDK.data.models.ThemePelraTec
import com.dornera.mainSDK.data.models.ThemeUrls
import com.dornera.mainSDK.data.models.images.ImageCachedType

/**
 * Singleton for managing theme configuration for the mobile app.
 * It handles loading, applying, caching, and notifying listeners about theme changes.
 */
public object ThemeManager2 {

    // External listener to be notified of theme changes.
    private var listener: ThemeListener? = null

    // Backing field for the current theme settings.
    private var theme: ThemeBase = ThemeBase()

    /**
     * Rebuilds all exposed theme component references from the current theme.
     * Called on init and whenever a new theme is applied.
     */
    private fun rebuildThemeComponents() {
        // New component objects are built each time, so references kept from earlier keep the old
        // theme.
        features = ThemeFeatures(theme)
        colors = ThemeColors(theme)
        images = ThemeImages(theme)
        urls = ThemeUrls(theme)
        rentaTra = theme.rentaTra
    }

    /**
     * Initializes the ThemeManager2 with default theme components.
     */
    init {
        // Sets the lateinit fields from an empty theme so reading them before load() does not
        // throw.
        rebuildThemeComponents()
    }

    public lateinit var features: ThemeFeatures

    public lateinit var colors: ThemeColors

    public lateinit var images: ThemeImages

    public lateinit var urls: ThemeUrls

    public lateinit var rentaTra: List<ThemePelraTec>

    // The function forms callers use (ThemeManager2.getFeatures() ...).
    @JvmName("featuresOf") fun getFeatures(): ThemeFeatures = features
    @JvmName("colorsOf") fun getColors(): ThemeColors = colors
    @JvmName("imagesOf") fun getImages(): ThemeImages = images
    @JvmName("urlsOf") fun getUrls(): ThemeUrls = urls
    @JvmName("rentaTraOf") fun getRentaTra(): List<ThemePelraTec> = rentaTra

    /**
     * Only one listener is kept; setting a new one replaces the old, and null removes it.
     */
    public fun setListener(listener: ThemeListener?) {
        this.listener = listener
    }

    /**
     * Caches all theme images using ImageCache.
     */
    private fun cacheThemeImages() {
        theme.images.forEach { value ->
            ImageCache.loadImageDrawable(value.key, value.value, ImageCachedType.APPTHEME)
        }
    }

    /**
     * Loads and applies the last cached theme from local storage.
     * @return True if a cached theme was found and applied; false otherwise.
     */
    private fun loadCachedTheme(): Boolean {
        val cachedTheme = ContactApi.instance.getCachedTheme()
        if (cachedTheme != null) {
            // Not saved again because it came from the same cache.
            applyTheme(cachedTheme, useNewThemeAndSaveLocally = false)
            return true
        }
        return false
    }

    /**
     * Fetches the latest active theme from the API and applies it.
     * Also triggers image caching.
     */
    private fun fetchTheme() {
        WebApiClient.getActiveMobileTheme(null, null) { response ->
            if (response.success && response.data != null) {
                try {
                    // A failed request or parse leaves the cached or default theme in place.
                    val newTheme = Gson().fromJson(response.data.toString(), ThemeBase::class.java)
                    applyTheme(newTheme, useNewThemeAndSaveLocally = true)
                    // Images are cached after applyTheme, so listeners may redraw before the
                    // images are ready.
                    this.cacheThemeImages()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    /**
     * Loads a default theme from assets (bundled JSON).
     */
    private fun loadDefaultTheme() {
        // Throws if the asset is missing or is not a JSON object, because only the Gson step is
        // inside the try.
        val inputStream = WebHelper.application.assets.open("default_theme.json")
        val jsonString = inputStream.bufferedReader().readText()
        val parser = JsonParser()
        val json = parser.parse(jsonString) as JsonObject
        val jsonStr = json.toString()

        try {
            val defaultTheme = Gson().fromJson(jsonStr, ThemeBase::class.java)
            applyTheme(defaultTheme, useNewThemeAndSaveLocally = false)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Applies the theme settings to the internal state, updates theme components
     * and notifies the listener.
     *
     * @param newTheme The new theme to apply.
     * @param useNewThemeAndSaveLocally Whether to save the theme locally to the cache.
     */
    private fun applyTheme(newTheme: ThemeBase, useNewThemeAndSaveLocally: Boolean = false) {
        theme = newTheme
        rebuildThemeComponents()
        // The listener is told before the theme is saved, so it sees the new components
        // immediately.
        listener?.onThemeChanged()

        if (useNewThemeAndSaveLocally) {
            ContactApi.instance.saveTheme(newTheme)
        }
    }

    /**
     * Loads the theme by trying the cache first and then falling back to the default theme if needed.
     * Always fetches the latest theme from the API afterward.
     */
    public fun load() {
        // The default asset is read only when no cached theme exists.
        if (!loadCachedTheme()) {
            loadDefaultTheme()
        }
        // Always fetches from the network, so a theme may be applied twice: first local, then
        // remote.
        fetchTheme()
    }
}
