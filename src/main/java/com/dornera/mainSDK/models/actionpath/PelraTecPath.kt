/*
 * Models an action path as a tree in which each path holds its own ordered items and child paths,
 * filled from JSON through Gson's exposed, renamed fields. The min/max methods add a path's own
 * total to the smallest and largest child result, which treats children as alternative branches,
 * while the completion counters add up every child. The percentage methods divide completed totals
 * by these estimates, and toJSString writes the same tree back out as nested JSON.
 */
package com.dornera.mainSDK.models.actionpath

import android.util.Pair
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dornera.mainSDK.data.AppUtils
import com.dornera.mainSDK.util.GsonUtils
import java.util.ArrayList
import java.util.Collections

class PelraTecPath {

    @Expose
    @SerializedName("ActionPathPK")
    var actionPathPK: Long = 0

    @Expose
    @SerializedName("Name")
    var name: String? = null

    @Expose
    @SerializedName("Description")
    var description: String? = null

    /**
     * Each item's position in this list becomes its SortOrder in toJSString.
     */
    @Expose
    @SerializedName("ActionPathItems")
    var actionItems: ArrayList<PelraTecPathItem> = ArrayList<PelraTecPathItem>()

    @Expose
    @SerializedName("ChildActionPaths")
    var childPaths: ArrayList<PelraTecPath> = ArrayList<PelraTecPath>()

    /**
     * Own intervalHours always count, and of the children only the smallest minimum and the
     * largest maximum are added. Example: own items of 2 and 3 hours, with children giving (4,6)
     * and (1,10), yield (6,15).
     */
    fun getMinMaxHoursToComplete(): Pair<Int, Int> {

        var hoursToCompleteActionItems: Int = 0

        actionItems?.let { list ->
            for (item in list) {
                hoursToCompleteActionItems += item.intervalHours
            }
        }

        var minHours: ArrayList<Int> = ArrayList<Int>()
        var maxHours: ArrayList<Int> = ArrayList<Int>()

        childPaths?.let { list ->
            for (path in list) {
                val items = path.getMinMaxHoursToComplete()
                items?.let {
                    minHours.add(it.first)
                    maxHours.add(it.second)
                }
            }
        }

        return Pair(
            (if(minHours.size > 0)Collections.min(minHours) else 0) + hoursToCompleteActionItems,
            +hoursToCompleteActionItems + (if(maxHours.size > 0)Collections.max(maxHours) else 0))
    }

    /**
     * Counts every own item whatever its completion state, and takes the same min/max over
     * children.
     */
    fun getMinMaxCompletedItems(): Pair<Int, Int> {

        var completedItems: Int = 0

        actionItems?.let { list ->

            if(list.size > 0){
                val firstItem = list.get(0) as? PelraTecPathItem
                // An abandoned, uncompleted first item makes the whole path count as (0,0). Since
                // let is inline, this returns from the method and skips the children.
                if(firstItem != null && !firstItem.isCompleted() && firstItem.abandoned){
                    return Pair(0,0)
                }
            }

            completedItems = list.size
        }

        var minItems: ArrayList<Int> = ArrayList<Int>()
        var maxItems: ArrayList<Int> = ArrayList<Int>()

        childPaths?.let { list ->
            for (path in list) {
                val items = path.getMinMaxCompletedItems()
                items?.let {
                    minItems.add(it.first)
                    maxItems.add(it.second)
                }
            }
        }

        return Pair(
            (if(minItems.size > 0)Collections.min(minItems) else 0) + completedItems,
            completedItems + (if(maxItems.size > 0)Collections.max(maxItems) else 0))
    }

    /**
     * Hours of completed items are summed over all child paths, not over one branch as in the
     * min/max methods.
     */
    fun getCompletionHours(): Int {

        var hoursCompleted: Int = 0
        var hoursCompletedSub: Int = 0

        actionItems?.let { list ->
            for (item in list) {
                if (item.isCompleted()) {
                    hoursCompleted += item.intervalHours
                }
            }
        }

        childPaths?.let { list ->
            for (item in list) {
                hoursCompletedSub += item.getCompletionHours()
            }
        }

        return hoursCompleted + hoursCompletedSub
    }

    fun getCompletedItems(): Int {

        var completedItems: Int = 0
        var completedItemsSub: Int = 0

        actionItems?.let { list ->
            for (item in list) {
                if (item.isCompleted()) {
                    completedItems += 1
                }
            }
        }

        childPaths?.let { list ->
            for (item in list) {
                completedItemsSub += item.getCompletedItems()
            }
        }

        return completedItems + completedItemsSub
    }

    fun getAverageCompletionTime(): Double {

        val minMaxHours = getMinMaxHoursToComplete()

        var averages = 0.0
        minMaxHours?.let {
            averages = ((it.first + it.second)/2).toDouble()
        }

        return averages;
    }

    fun getCompletionPercentageHours(): Double {

        val completionHours = getCompletionHours()
        val completionTime = getAverageCompletionTime()

        var rt = 0.0

        // A zero average keeps the result at 0.0. Otherwise 5 completed hours against 10.0 gives
        // 50.0.
        if(completionTime != 0.0){
            rt = (completionHours.toDouble()/completionTime)*100
        }

        return rt

    }

    fun getCompletionPercentage(): Double {

        val completitedItems = getCompletedItems()
        // The denominator is the largest item count of any branch.
        val items = getMinMaxCompletedItems()?.second

        var rt = 0.0

        items?.let {
            // An empty tree, or one zeroed by an abandoned first item, yields 0.0 instead of
            // dividing by zero.
            if(it != 0){
                rt = (completitedItems.toDouble()/it.toDouble())*100
            }
        }

        return rt

    }

    /**
     * The string is built by concatenation. Only Name and Description pass through Gson, which
     * quotes and escapes them, while IDs, types and flags are inserted as raw text.
     */
    fun toJSString(): String {

        var rt = ""

        rt += "{\"ID\":"+"\""+this.actionPathPK+"\","
        rt += "\"TranslationContent\":{"
        // The translation block has a single entry, keyed by the current language from AppUtils.
        rt += "\""+AppUtils.getLanguageKey()+"\":{"
        rt += "\"Name\":"+GsonUtils.getGson().toJson(this.name)+","
        rt += "\"Description\":"+GsonUtils.getGson().toJson(this.description)
        rt += "}"
        rt += "}"

        rt += ","
        rt += "\"ActionPathItems\":["

        this.actionItems?.let {
            var index = 0
            while (index < it.size) {
                val item = it.get(index)
                rt += "{"
                rt += "\"ID\":"+item.actionPathItemFK+","
                rt += "\"Type\":"+"\""+item.type+"\","
                rt += "\"SortOrder\":"+"\""+index.toString()+"\","
                // Boolean states are written as bare 1 or 0.
                rt += "\"Completed\":"+(if(item.isCompleted()) "1" else "0")+","
                rt += "\"Abandoned\":"+(if(item.abandoned) "1" else "0")+","
                rt += "\"Current\":"+(if(item.isCurrent()) "1" else "0")+","
                rt += "\"TranslationContent\":{"
                rt += "\""+AppUtils.getLanguageKey()+"\":{"
                rt += "\"Name\":"+GsonUtils.getGson().toJson(item.name)+","
                rt += "\"Description\":"+GsonUtils.getGson().toJson(item.description)
                rt += "}"
                rt += "}"
                // A comma follows every element but the last, which keeps the array valid.
                rt += "}"+if(index < it.size - 1) "," else ""
                index++
            }
        }

        rt += "]"

        rt += ","
        rt += "\"ChildPaths\":["

        this.childPaths?.let {
            var index = 0
            while (index < it.size) {
                val item = it.get(index)
                // Each child writes its full object, including its own ChildPaths, so the output
                // nests as deep as the tree.
                rt += item.toJSString()+if(index < it.size - 1) "," else ""
                index++
            }
        }

        rt += "]"
        rt += "}"
        return rt
    }


}
