/*
 * Models a tree of action paths, where each path holds ordered items and nested child paths and is
 * mapped from JSON keys through Gson annotations. Its computed properties walk the tree
 * recursively to derive completed item counts, completed hours, minimum and maximum totals, and
 * percentages built from those totals. toJSString serializes the same tree by hand into a JSON
 * string, with text placed under the current culture key from LocaleManager. All values are
 * recomputed on every access, so changes to the item or child lists show up right away.
 */
package com.dornera.mainSDK.data.models.actionpath

import android.util.Pair
import app.core.LocaleManager
import app.format.GsonProvider
import com.google.gson.annotations.SerializedName

data class PelraTecPath(
    @SerializedName("ActionPathPK")
    var actionPathPK: Int = 0,
    @SerializedName("PelraTecPathPK")
    var pelraTecPathPK: Long = 0,
    @SerializedName("ActionPathFK")
    var actionPathFK: Int = 0,
    @SerializedName("Name")
    var name: String? = null,
    @SerializedName("Description")
    var description: String? = null,
    @SerializedName("ActionPathItems")
    var actionItems: ArrayList<PelraTecPathItem> = arrayListOf(),
    @SerializedName("ChildActionPaths")
    var childPaths: ArrayList<PelraTecPath> = arrayListOf()
) {

    /**
     * Counts completed items in this path plus, recursively, every completed item in all
     * descendant paths.
     */
    val completedItems: Int
        get() {
            var completed = 0
            actionItems?.let { items ->
                for (item in items) {
                    if (item.isCompleted()) completed++
                }
            }
            childPaths?.let { paths ->
                for (childPath in paths) {
                    completed += childPath.completedItems
                }
            }
            return completed
        }

    /**
     * Divides the recursive completed count by the maximum total from minMaxCompletedItems; for
     * example, 2 completed against a maximum of 8 gives 25.0.
     */
    val completionPercentage: Double
        get() {
            val completedItems = completedItems.toDouble()
            // When that pair is (0, 0), for example after the first-item abandon check, the zero
            // guard below returns 0.0.
            val completedItemsCount = minMaxCompletedItems?.second?.toDouble() ?: return 0.0

            return if (completedItemsCount == 0.0)
                0.0
            else
                completedItems / completedItemsCount * 100
        }

    /**
     * Compares completed hours with the midpoint of the minimum and maximum hour totals; a
     * midpoint of 0.0 yields 0.0 instead of dividing.
     */
    val completionPercentageHours: Double
        get() {
            val completionHours = completionHours.toDouble()
            val averageCompletionTime = averageCompletionTime

            return if (averageCompletionTime == 0.0)
                0.0
            else
                completionHours / averageCompletionTime * 100
        }

    /**
     * Sums intervalHours of completed items here and in all descendants; incomplete items add
     * nothing.
     */
    val completionHours: Int
        get() {
            var completed = 0
            actionItems?.let { items ->
                for (item in items) {
                    if (item.isCompleted()) {
                        completed += item.intervalHours
                    }
                }
            }
            childPaths?.let { paths ->
                for (childPath in paths) {
                    completed += childPath.completionHours
                }
            }
            return completed
        }

    val averageCompletionTime: Double
        get() {
            val minMaxHours = minMaxHoursToComplete ?: return 0.0

            val minHours = minMaxHours.first
            val maxHours = minMaxHours.second

            // The sum is halved with integer division before conversion, so min 5 and max 8 give
            // 13 / 2 = 6, then 6.0.
            return ((minHours + maxHours) / 2).toDouble()
        }

    /**
     * Gives (minimum, maximum) item totals across alternative child branches: own item count plus
     * the smallest child minimum, and own item count plus the largest child maximum.
     */
    val minMaxCompletedItems: Pair<Int, Int>?
        get() {
            var currentlyCompletedItems = 0
            val totalItems = actionItems?.size ?: 0

            //  If the first item is not completed and is abandoned then return 0 completed and 0 total
            if (totalItems > 0) {
                currentlyCompletedItems = totalItems
                // Only the first item is checked, and it short-circuits all child branches.
                if (!actionItems[0].isCompleted() && actionItems[0].abandoned)
                    return Pair(0, 0)
            }

            // Example: 3 own items and children returning (2,4) and (1,5) give minimums [2,1] and
            // maximums [4,5], so the result is (4, 8).
            val minCompletedItems = arrayListOf<Int>()
            val maxCompletedItems = arrayListOf<Int>()

            childPaths?.let { paths ->
                for (childPath in paths) {
                    val childPathMinMaxCompletedItems = childPath.minMaxCompletedItems
                    if (childPathMinMaxCompletedItems != null) {
                        minCompletedItems.add(childPathMinMaxCompletedItems.first)
                        maxCompletedItems.add(childPathMinMaxCompletedItems.second)
                    }
                }
            }

            var minChildCompletedItems = 0
            if (minCompletedItems.size > 0) {
                minChildCompletedItems = minCompletedItems.minOrNull() ?: 0
            }

            var maxChildCompletedItems = 0
            if (maxCompletedItems.size > 0) {
                maxChildCompletedItems = maxCompletedItems.maxOrNull() ?: 0
            }
            return Pair(
                minChildCompletedItems + currentlyCompletedItems, totalItems +
                        maxChildCompletedItems
            )
        }

    /**
     * Same min/max branch logic as minMaxCompletedItems, but over intervalHours: own hours plus
     * the smallest or largest child hour total; with no children, both equal own hours.
     */
    val minMaxHoursToComplete: Pair<Int, Int>?
        get() {
            var totalHours = 0
            actionItems?.let { items ->
                for (item in items) {
                    totalHours += item.intervalHours
                }
            }

            val minChildHours = arrayListOf<Int>()
            val maxChildHours = arrayListOf<Int>()
            childPaths?.let { paths ->
                for (childPath_i in paths.indices) {
                    val childPath = paths[childPath_i]
                    val childPathCompletionRate = childPath.minMaxHoursToComplete
                    if (childPathCompletionRate != null) {
                        minChildHours.add(childPathCompletionRate.first)
                        maxChildHours.add(childPathCompletionRate.second)
                    }
                }
            }

            var minCompletionHoursRate = 0
            if (minChildHours.size > 0) {
                minCompletionHoursRate = minChildHours.minOrNull() ?: 0
            }

            var maxCompletionHoursRate = 0
            if (maxChildHours.size > 0) {
                maxCompletionHoursRate = maxChildHours.maxOrNull() ?: 0
            }
            return Pair(
                minCompletionHoursRate + totalHours, totalHours +
                        maxCompletionHoursRate
            )
        }

    /**
     * Builds the JSON text by string concatenation, so every separator below must be placed by
     * hand for the output to parse.
     */
    fun toJSString(): String {
        var js = ""
        js += "{"
        // The path ID is written as a quoted string, while item IDs below are bare numbers.
        js += "\"ID\":\"" + actionPathFK + "\","
        js += "\"TranslationContent\":{"
        js += "\"" + LocaleManager.cultureName2 + "\":{"
        // Gson encodes name and description as JSON string literals, so quotes and special
        // characters in them are escaped.
        js += "\"Name\":" + GsonProvider.getGson().toJson(name) + ","
        js += "\"Description\":" + GsonProvider.getGson().toJson(description)
        js += "}"
        js += "},"
        js += "\"ActionPathItems\":["
        actionItems?.let { items ->
            for (i in items.indices) {
                val item = items[i]
                js += "{"
                js += "\"ID\":" + item.actionPathItemFK + ","
                js += "\"Type\":\"" + item.type + "\","
                // SortOrder is the item's list index written as a string, so it follows the list
                // order rather than any stored field.
                js += "\"SortOrder\":\"" + i + "\","
                // Flags are written as 1 or 0 rather than JSON booleans.
                js += "\"Completed\":" + (if (item.isCompleted()) "1" else "0") + ","
                js += "\"Abandoned\":" + (if (item.abandoned) "1" else "0") + ","
                js += "\"Current\":" + (if (item.isCurrent()) "1" else "0") + ","
                js += "\"TranslationContent\":{"
                js += "\"" + LocaleManager.cultureName2 + "\":{"
                js += "\"Name\":" + GsonProvider.getGson().toJson(item.name) + ","
                js += "\"Description\":" + GsonProvider.getGson().toJson(item.description)
                js += "}"
                js += "}"
                js += "}"
                // A comma goes after every element except the last, so the array has no trailing
                // comma.
                js += if (i < items.size - 1) "," else ""
            }
        }
        js += "]"
        js += ","
        js += "\"ChildPaths\":["
        // Each child path is serialized by a recursive call, giving it the same structure,
        // including its own ChildPaths array.
        childPaths?.let { paths ->
            for (i in paths.indices) {
                val comma = if (i < paths.size - 1) "," else ""
                js += paths[i].toJSString() + comma
            }
        }
        js += "]"
        js += "}"

        return js
    }
}
