/*
 * Shows the current event's announcements in a list grouped under date headers. On creation it
 * sets the layout, binds the adapter to the shared announcements list, styles the screen, then
 * requests announcements for the current event. The response JSON is parsed and passed to
 * populateAnnouncements, which rebuilds the shared list in place and notifies the adapter. The
 * adapter and the list must therefore stay the same objects.
 */
package com.dornera.mainSDK.activities.Event

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ListView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.adapters.event.AnnouncementAdapter
import com.dornera.mainSDK.base.SMActivity
import com.dornera.mainSDK.data.EventHelper
import com.dornera.mainSDK.models.events.EventAnnouncement
import com.dornera.mainSDK.network.EventApi
import com.dornera.mainSDK.util.DateUtils

class EventAnnouncementActivity : SMActivity()
{

    /**
     * The adapter is built on this list, which is only cleared and refilled, never replaced, so
     * the adapter keeps seeing its contents.
     */
    val announcements = ArrayList<EventAnnouncement>()
    val adapter = AnnouncementAdapter(this, announcements)

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_event_announcement)
        setActivityActionBar(findViewById<Toolbar>(AppResources.id.toolbar), getString(R.string.eventannouncements_title), true)

        findViewById<ListView>(AppResources.id.lv)?.adapter = adapter

        customizeUI()

        getEventAnnouncements()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean
    {
        if(item?.itemId == android.R.id.home)
        {
            goBack()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun getEventAnnouncements()
    {
        // Without a current event nothing is requested and the progress dialog is not shown.
        val currentEventKey = EventHelper.getCurrentEvent()?.eventKey ?: return
        showMainProgressDialog()
        EventApi.getEventAnnouncements(currentEventKey){
            response ->
            removeMainProgressDialog()
            if (response.success)
            {
                if (response.data != null)
                {
                    // The payload is turned back into text and parsed as a JSON array; this local
                    // list shadows the field of the same name.
                    val announcements = Gson().fromJson<ArrayList<EventAnnouncement>>(response.data.toString(), object : TypeToken<ArrayList<EventAnnouncement>>(){}.type)
                    if (announcements != null)
                    {
                        populateAnnouncements(announcements)
                    }
                }
            }
        }
    }

    private fun customizeUI()
    {
        EventHelper.customizeToolbar(findViewById<Toolbar>(AppResources.id.toolbar), this)
        EventHelper.customizeBackground(findViewById<LinearLayout>(AppResources.id.ll_background))
    }

    private fun populateAnnouncements(announcements: ArrayList<EventAnnouncement>)
    {
        this.announcements.clear()

        // Sorting runs before grouping, so headers are inserted in the sorted order rather than by
        // date alone.
        announcements.sortWith(AnnouncementSeverityComparator)

        for (announcement in announcements)
        {
            announcement.announcementItem = EventAnnouncement.AnnouncementItem.ITEM
            // Only announcements with a non-empty start date get a header; the others are added as
            // plain rows under whatever row comes before them.
            if (announcement.startDate != null && announcement.startDate!!.isNotEmpty())
            {
                val headerGroup = EventAnnouncement()
                headerGroup.announcementItem = EventAnnouncement.AnnouncementItem.HEADER
                // The header's title is the formatted date, and the duplicate check compares
                // against that title.
                headerGroup.title = DateUtils.formatDate(announcement.startDate)

                var headerAlreadyExists = false
                for (addedAnnouncement in this.announcements)
                {
                    if (addedAnnouncement.announcementItem == EventAnnouncement.AnnouncementItem.HEADER)
                    {
                        headerAlreadyExists = addedAnnouncement.title?.equals(headerGroup.title) == true
                    }
                }
                if (!headerAlreadyExists)
                {
                    this.announcements.add(headerGroup)
                }
            }
            this.announcements.add(announcement)
        }
        this.adapter.notifyDataSetChanged()
    }
}
