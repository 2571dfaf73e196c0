package app.json

import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Date

/** The shared Gson reads server dates with DateTypeAdapter: they are UTC, and an empty date is none. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DateTypeAdapterTest {
    @Test
    fun serverDatesAreReadAsUtcAndEmptyDatesAsNull() {
        val gson = GsonBuilder().registerTypeAdapter(Date::class.java, DateTypeAdapter()).create()
        assertEquals(1588329000000L, gson.fromJson("\"2020-05-01T10:30:00\"", Date::class.java).time)
        assertEquals(1588329000000L, gson.fromJson("\"2020-05-01T10:30:00.123Z\"", Date::class.java).time)
        assertNull(gson.fromJson("\"\"", Date::class.java))
    }
}
