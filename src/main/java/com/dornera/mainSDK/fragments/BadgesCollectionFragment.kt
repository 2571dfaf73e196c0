/*
 * Shows badges from BadgesViewModel.collectionBadges in a grid and navigates when one is tapped.
 * If the fragment is created with a "badge" argument, the view model parses that JSON and its
 * callback sets the action bar title to the badge's name. A tap passes the cell index to
 * getCollectionBadgeDetails. Its callback then opens another BadgesCollectionFragment, opens
 * BadgeViewFragment, or shows a notice. The view model is obtained in onViewCreated, before the
 * click handler and observer that use it are attached.
 */
package com.dornera.mainSDK.fragments

import android.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.AppResources
import com.dornera.mainSDK.MainActivity
import com.dornera.mainSDK.adapters.BadgesAdapter
import com.dornera.mainSDK.base.SMFragment
import com.dornera.mainSDK.models.user.Badge
import com.dornera.mainSDK.viewmodels.user.BadgesViewModel

class BadgesCollectionFragment : SMFragment() {
    /**
     * Starts empty. The observer refills it each time the view model emits a non-null list.
     */
    var adapter: BadgesAdapter = BadgesAdapter(ArrayList())
    private lateinit var badgesViewModel: BadgesViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_badges_collection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBar("", true, true)

        badgesViewModel = ViewModelProviders.of(this).get(BadgesViewModel::class.java)

        // The safe call skips this wiring if the layout has no view with this id.
        requireView().findViewById<GridView>(AppResources.ViewIds.gv)?.adapter = adapter

        requireView().findViewById<GridView>(AppResources.ViewIds.gv)?.setOnItemClickListener { adapterView: AdapterView<*>, view1: View, i: Int, l: Long ->
            badgePressed(i)
        }

        // The observer is bound to the fragment's lifecycle, so LiveData drops it once the
        // fragment is destroyed. Null emissions are ignored.
        badgesViewModel.collectionBadges.observe(this, Observer<List<Badge>> {

            if (it != null) {

                // Copies the emitted list into a new ArrayList before handing it to the adapter.
                val list = ArrayList<Badge>()
                list.addAll(it)
                adapter.updateBadges(list)

            }
        })

        val args = arguments
        // badgePressed puts this key when it opens another instance of this fragment. Without it,
        // the title stays the empty string set above.
        if (args != null && args.containsKey("badge")) {
            badgesViewModel.parseBadgeJson(args.getString("badge")) { badge -> this.setActionBar(badge.name ?: "", true, true) }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        if (item?.itemId == android.R.id.home) {
            // The cast assumes the host is MainActivity. super is still called afterwards for
            // every item.
            activity?.let { (it as MainActivity).popBack() }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun badgePressed(badgeIndex: Int) {
        // goto is checked first: if both goto and e are true, another BadgesCollectionFragment
        // opens. badgeJson is forwarded under "badge" only when it is non-null.
        badgesViewModel.getCollectionBadgeDetails(badgeIndex) { e, badgeJson, goto ->

            val args = Bundle()

            badgeJson?.let { args.putString("badge", it) }

            lateinit var frag: SMFragment

            if (goto) {

                frag = BadgesCollectionFragment()
                activity?.let { (it as MainActivity).present(frag, args) }

            } else if (e) {

                // e alone opens the single-badge screen with the same arguments.
                frag = BadgeViewFragment()
                activity?.let { (it as MainActivity).present(frag, args) }

            } else {

                // Neither flag is set, so a notice dialog is shown instead of navigating. Its OK
                // button does nothing beyond closing it.
                val dialog = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                dialog.setTitle(getString(R.string.general_notice))
                dialog.setMessage(getString(R.string.mybadges_notearned))
                dialog.setPositiveButton(getString(R.string.general_ok), BadgeDialogOkListener)
                dialog.show()

            }
        }

    }

}
