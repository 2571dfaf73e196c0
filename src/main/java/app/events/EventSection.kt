/*
 * Maps event sections to display labels; unknown labels resolve to UPCOMING.
 */
package app.events

enum class EventSection(val value: String) {
    UPCOMING("Upcoming"),
    PAST("Past");

    companion object {
        fun fromLabel(s: String) =
            EventSection.values().firstOrNull { f -> f.value == s } ?: UPCOMING
    }
}
