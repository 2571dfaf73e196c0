/*
 * Holds process-wide lists of countries, states and languages, plus the selected language key and
 * culture name, all as shared mutable state on one object. init() reads the language key from
 * application settings and starts two loads. Each load's callback fills its list, then requests a
 * fresh copy through WebApiClient; on success that copy is saved through ContactApi and replaces
 * the list again. The position-based getters index these lists directly, so filterStates must run
 * before the state getters are used. getStringForLocale resolves one string resource under a
 * locale parsed from a dash-separated code.
 */
package app.core

import android.app.Activity
import android.content.res.Configuration
import android.content.res.Resources
import app.network.WebApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.dornera.mainSDK.data.models.address.Country
import com.dornera.mainSDK.data.models.address.CountryState
import com.dornera.mainSDK.data.models.address.Language
import java.util.Locale

object LocaleManager {

	val countries = ArrayList<Country>()
	val states = ArrayList<CountryState>()
	private val languages = ArrayList<Language>()

	private var currentLangPk = -1
	private var cultureName =  "en-US"
	/**
	 * Read once from the system configuration; the init block below turns the underscore form,
	 * such as en_US, into en-US.
	 */
	private var deviceLocale : String = Resources.getSystem().configuration.locale.toString()

	init {
		deviceLocale = deviceLocale.replace("_", "-")
	}

	fun init() {
		currentLangPk = WebHelper.application.settings.languagePk
		ContactApi.instance.loadLanguages { newLanguages ->
			languages.clear()
			languages.addAll(newLanguages)
			fetchLanguages(true) {}
		}

		ContactApi.instance.loadCountries { newCountries ->
			countries.clear()
			countries.addAll(newCountries)
			loadCountries()
		}
	}

	fun isChineseRegion(): Boolean {
		val countryCode = WebHelper.application.resources?.configuration?.locale?.country.orEmpty()
		return countryCode.equals("CN", true) ||
				countryCode.equals("TW", true) ||
				countryCode.equals("HK", true) ||
				countryCode.equals("MO", true)
	}

	fun getStringForLocale(currentActivity: Activity, languageCode: String?, id: Int): String {
		var languageCodeStr = languageCode
		// Only codes containing a dash change the locale, so null or a plain code such as fr
		// leaves it English.
		if (languageCodeStr != null && languageCodeStr.isEmpty()) {
			languageCodeStr = Locale.getDefault().language
		}
		var locale = Locale("en")

		if (languageCodeStr != null && languageCodeStr.contains("-")) {
			val langParts = languageCodeStr.split("-".toRegex()).dropLastWhile { it2 -> it2.isEmpty() }
				.toTypedArray()
			if (langParts.isNotEmpty()) {
				var country = ""
				var variant = ""
				when {
					// For example, en-US gives Locale(en, US); a code with four or more parts
					// keeps only its first part, with empty country and variant.
					langParts.size == 2 -> {
						country = langParts[1]
					}
					langParts.size == 3 -> {
						// the third part becomes the country, the second the variant
						country = langParts[2]
						variant = langParts[1]
					}
				}
				locale = Locale(
					langParts[0],
					country,
					variant
				)
			}
		}

		val deviceConfig = currentActivity.resources.configuration
		// The activity's configuration is copied so only the locale differs, and the activity's
		// own resources stay unchanged.
		val newConfig = Configuration(deviceConfig)
		newConfig.setLocale(locale)

		val localizedContext = currentActivity.createConfigurationContext(newConfig)
		return localizedContext.resources.getString(id)
	}

	val langPk: Int get() = currentLangPk
	val cultureName2: String get() = cultureName
	val userCultureName: String get() = UserSessionManager.currentUser?.cultureName ?: "en-US"
	val locale: String get() = deviceLocale

	// The function forms callers use (LocaleManager.getLocale() ...).
	@JvmName("langPkOf") fun getLangPk(): Int = langPk
	@JvmName("cultureName2Of") fun getCultureName2(): String = cultureName2
	@JvmName("userCultureNameOf") fun getUserCultureName(): String = userCultureName
	@JvmName("localeOf") fun getLocale(): String = locale

	private fun loadCountries() {
		WebApiClient.getCountriesAndStates(true) { response ->
			if (response.success && response.data != null) {
				try {
					val listType = object : TypeToken<ArrayList<Country>>() {}.type
					// The response data is turned back into text and parsed as a list; a parse
					// failure is printed and leaves countries as they were.
					val data = Gson().fromJson<ArrayList<Country>>(response.data!!.toString(), listType)
					ContactApi.instance.saveCountries(data)
					countries.clear()
					countries.addAll(data)
				} catch (ex: Exception) {
					ex.printStackTrace()
				}
			}
		}
	}

	fun getCountry(position: Int): Country
	{
		return countries[position]
	}

	fun getCountryName(position: Int): String?
	{
		return countries[position].name
	}

	fun getCountryCode(position: Int): String
	{
		return countries[position].countryCode.orEmpty()
	}

	fun getState(position: Int): CountryState
	{
		return states[position]
	}

	fun getStateName(position: Int): String
	{
		return states[position].name.orEmpty()
	}

	fun getStateCode(position: Int): String
	{
		return states[position].stateCode.orEmpty()
	}

	fun filterStates(countryCode2: String?)
	{
		// Clearing first means a country code that matches no country leaves states empty, and a
		// code shared by several countries gathers all of their states.
		states.clear()
		for (country in countries) {
			if (countryCode2 == country.countryCode) {
				states.addAll(country.states)
			}
		}
	}

	/**
	 * Takes the user's culture name, or en-US when there is no current user, as the value that
	 * getSelectedLanguageIndex matches against.
	 */
	fun updateCultureName()
	{
		cultureName = userCultureName
	}

	fun setLangPk(langPk: Int)
	{
		currentLangPk = langPk
		// Writes through to the settings, which is where init() reads the key back from.
		WebHelper.application.settings.languagePk = langPk
	}

	fun getLanguageNames(): MutableList<String?>
	{
		val list: ArrayList<String?> = ArrayList<String?>()
		for (language in languages) {
			list.add(language.name)
		}
		return list
	}

	fun getSelectedLanguageIndex(): Int
	{
		// Starting at 0 makes an unmatched culture name select the first entry; because the loop
		// never stops early, the last duplicate match wins.
		var selectedIndex = 0
		languages.let {
			for ((index, language) in it.withIndex()) {
				if (cultureName == language.cultureName) selectedIndex = index
			}
		}
		return selectedIndex
	}

	fun selectLanguage(index: Int)
	{
		languages.let {
			// An empty list makes this a no-op, while an index outside a nonempty list throws.
			if (it.isNotEmpty()) {
				setLangPk(it[index].langPK)
				cultureName = it[index].cultureName ?: "en-US"
			}
		}
	}

	fun getLanguageName(selectedCulture: String?): String? {
		var languageName = ""
		if (selectedCulture != null) {
			for (language in languages) {
				val cultureName = language.cultureName ?: ""
				// Compares case-insensitively, so en-us matches en-US; null input or no match
				// returns the empty string.
				if (selectedCulture.lowercase(Locale.getDefault()) == cultureName.lowercase(
						Locale.getDefault())) {

					languageName = language.name ?: ""
				}
			}
		}
		return languageName
	}

	fun fetchLanguages(refresh: Boolean = false, response: (ArrayList<Language>) -> Unit) {
		// Cached languages are returned at once unless refresh is set; otherwise the callback
		// receives the list after the request, unchanged if the request failed.
		if (languages.isNotEmpty() && !refresh) {
			response(languages)
		} else {
			WebApiClient.getLanguages { result ->
				if (result.success && result.data != null) {
					try {
						val listType = object : TypeToken<ArrayList<Language>>() {}.type
						val data = Gson().fromJson<ArrayList<Language>>(result.data.toString(), listType)
						ContactApi.instance.saveLanguages(data)
						this.languages.clear()
						this.languages.addAll(data)
					} catch (ex: Exception) {
						ex.printStackTrace()
					}
				}
				response(this.languages)
			}
		}
	}
}
