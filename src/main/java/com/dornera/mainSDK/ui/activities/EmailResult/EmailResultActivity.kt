/*
 * Shows the result of a send for each receiver in a vertical list with dividers; the data arrives
 * whole in the "ResultList" extra and is never reloaded.
 */
package com.dornera.mainSDK.ui.activities.EmailResult

import android.os.Bundle
import android.view.MenuItem
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.setActionBarTitle
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.sharable.ResultItem
import leads2.LeadEmailAdapter
import ui.BaseActivity

/** The outcome of a send, one row per receiver (the "ResultList" extra): sent or why not. */
class EmailResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_email_result)
        setActionBarTitle(this, getString(R.string.emailresult_title))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A missing extra, or one of another type, leaves the list empty. Entries that are not
        // ResultItem are dropped instead of failing a cast.
        val results = ArrayList<ResultItem>()
        (intent.getSerializableExtra("ResultList") as? ArrayList<*>)?.let { results.addAll(it.filterIsInstance<ResultItem>()) }

        findViewById<RecyclerView>(R.id.resultList).apply {
            layoutManager = LinearLayoutManager(this@EmailResultActivity)
            addItemDecoration(DividerItemDecoration(this@EmailResultActivity, DividerItemDecoration.VERTICAL))
            // LeadEmailAdapter draws each ResultItem; the list is handed over once and not changed
            // afterwards.
            adapter = LeadEmailAdapter(this@EmailResultActivity, results)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen, and super still runs after it.
        if (item.itemId == android.R.id.home) goBack()
        return super.onOptionsItemSelected(item)
    }
}
