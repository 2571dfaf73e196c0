/*
 * Adapts a list of EmailMessage to two-line platform rows and reuses recycled row views. It reads
 * the caller's list on every call, so the count and the rows follow the list's current contents.
 */
package com.dornera.mainSDK.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.core.ThemeStyler
import com.dornera.mainSDK.data.models.messages.EmailMessage

/**
 * Rows of the corporate emails list: the message name over its subject (or description).
 * Shows the caller's list itself, so the caller changes it and calls notifyDataSetChanged.
 */
class MessageListAdapter(private val messages: ArrayList<EmailMessage>) : BaseAdapter() {

    override fun getCount(): Int = messages.size

    override fun getItem(position: Int): Any = messages[position]

    /**
     * Ids are positions, so a row's id changes when items are inserted or removed before it.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused as it is; both text views are set again below, so no earlier
        // row's text is left behind.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_2, parent, false)
        val message = messages[position]
        view.findViewById<TextView>(android.R.id.text1).apply {
            text = message.name ?: ""
            ThemeStyler.applyStandardTextMedium(this)
        }
        view.findViewById<TextView>(android.R.id.text2).apply {
            // A null subject falls back to the description, and both null gives empty text. For
            // example, subject null and description "Hi" shows Hi.
            text = message.subject ?: message.description ?: ""
            ThemeStyler.applyStandardTextLight(this)
        }
        return view
    }
}
