/*
 * Checks the shared Gson from GsonProvider in two ways: how it reads date text into Date values,
 * and how it maps capitalised JSON keys onto the address models.
 */
package app.format

import com.dornera.mainSDK.data.models.address.Country
import com.dornera.mainSDK.data.models.address.CountryState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** Every server answer is read with the shared Gson: its dates are UTC, and an empty date is none. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class GsonProviderTest {
    @Test
    fun serverDatesAreReadAsUtcAndEmptyDatesAsNull() {
        val gson = GsonProvider.getGson()
        // 1588329000000 ms is this clock time taken as UTC. The second string adds milliseconds
        // and a Z yet gives the same value, so the fraction of a second is dropped.
        assertEquals(1588329000000L, gson.fromJson("\"2020-05-01T10:30:00\"", Date::class.java).time)
        assertEquals(1588329000000L, gson.fromJson("\"2020-05-01T10:30:00.123Z\"", Date::class.java).time)
        assertNull(gson.fromJson("\"\"", Date::class.java))
    }

    @Test
    fun aCountryKeepsItsStatesWithTheirNamesAndCodes() {
        val country = GsonProvider.getGson().fromJson(
            """{"Name":"United States","CountryCode":"US","States":[{"Name":"California","StateCode":"CA"}]}""", Country::class.java)
        assertEquals(listOf(CountryState("California", "CA")), country.states)
    }
}
