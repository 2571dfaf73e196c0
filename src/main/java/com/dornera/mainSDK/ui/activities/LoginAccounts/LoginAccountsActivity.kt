/*
 * Shows the users kept in the app's security settings as a list in which each row can be deleted.
 * onCreate builds the adapter over the shared accounts list and then loads it. When the adapter
 * reports a delete, the user is removed from both the security settings and that list, and the
 * view is refreshed.
 */
package com.dornera.mainSDK.ui.activities.LoginAccounts

import app.accounts.AccountListAdapter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import ui.BaseActivity
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.user.LoggedUser
import com.dornera.mainSDK.customElements.RefreshSwipeListView.RefreshSwipeListView
import app.ui.clearActionBarSubtitle
import app.ui.resetActionBarIfAble
import app.ui.setActionBarTitle

class LoginAccountsActivity : BaseActivity(), AccountListAdapter.DeleteListener {

    /**
     * This backing list is shared with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private val accounts = ArrayList<LoggedUser>()

    private var accountList: RefreshSwipeListView? = null
    private var accountAdapter: AccountListAdapter? = null

    private fun removeAccount(position: Int) {
        // Positions at or past the end are ignored; for example, position 3 with 3 accounts does
        // nothing.
        if (position < accounts.size) {
            application?.securitySettings?.removeUser(accounts[position])
            accounts.removeAt(position)
            accountAdapter!!.notifyDataSetChanged()
        }
    }

    private fun loadAccounts() {
        clearActionBarSubtitle(this)

        val userList = application?.securitySettings?.loggedUsers ?: ArrayList<LoggedUser>()
        // An empty user list leaves the current rows as they are instead of clearing them.
        if (!userList.isEmpty()) {
            accounts.clear()
            accounts.addAll(userList)
            accountAdapter!!.notifyDataSetChanged()
        }

        resetActionBarIfAble(this)

    }

    override fun onDeleteClick(position: Int) {
        removeAccount(position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_accounts)
        setActionBarTitle(this, getString(R.string.login_my_accounts))

        accountList = findViewById<View>(R.id.lvAccounts) as RefreshSwipeListView

        accountAdapter = AccountListAdapter(this, accounts)
        accountAdapter!!.setClickListener(this)
        accountList!!.setAdapter(accountAdapter)
        loadAccounts()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home ->
                navigateBack()
        }
        return super.onOptionsItemSelected(item)
    }
}
