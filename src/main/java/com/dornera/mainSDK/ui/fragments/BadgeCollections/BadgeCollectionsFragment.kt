/*
 * Shows the badge collections passed in the fragment arguments as a vertical list. Tapping an
 * earned badge opens the badge detail destination with that badge, and tapping an unearned one
 * shows a notice dialog. onCreate must load the parcelable from "badge_collections" into the
 * fragment-scoped view model before onViewCreated reads the collections for the adapter.
 */
package com.dornera.mainSDK.ui.fragments.BadgeCollections

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.ui.navigateToDestination
import app.ui.navigateUp
import badges.BadgeClickListener
import badges.BadgeCollectionAdapter
import badges.BadgesViewModel
import com.jeunesseglobal.JMobile.R
import com.dornera.mainSDK.data.models.user.Badge
import com.dornera.mainSDK.data.models.user.BadgesAndCollections
import ui.BaseFragment

/**
 * Implements BadgeClickListener so it can pass itself to the adapter, which reports badge taps
 * back through onBadgeClick.
 */
class BadgeCollectionsFragment : BaseFragment(), BadgeClickListener {
    private lateinit var badgesViewModel: BadgesViewModel
    private lateinit var adapter: BadgeCollectionAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logEvent("", true, true)
        badgesViewModel = ViewModelProviders.of(this).get(BadgesViewModel::class.java)
        // With no arguments the view model is left unchanged, and the list shows whatever
        // getSortedCollections returns for it.
        arguments?.let { args ->
            badgesViewModel.updateBadgesAndCollections(args.getParcelable<BadgesAndCollections>("badge_collections"))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_badge_collections, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home also falls through to the superclass call, so its return value is what the
            // framework receives.
            android.R.id.home -> {
                navigateUp(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBadgeClick(badge: Badge) {
        // The earned flag alone decides between opening the detail screen and showing the notice.
        if (badge.isEarned) {
            val bundle = Bundle()
            // "badgeKey" is the same key BadgeViewFragment checks before reading the badge.
            bundle.putParcelable("badgeKey", badge)
            navigateToDestination(this, R.id.navigation_badge_view, bundle)
        } else {
            val builder = AlertDialog.Builder(activity, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.general_notice))
            builder.setMessage(getString(R.string.mybadges_notearned))
            // The positive button only forwards to onPositiveClick, which does nothing, so the
            // dialog just closes.
            builder.setPositiveButton(getString(R.string.general_ok)) { dialogInterface, i ->
                onPositiveClick(
                    dialogInterface,
                    i
                )
            }
            builder.show()
        }
    }

    private fun onPositiveClick(dialog: DialogInterface, which: Int) {}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val hostActivity = activity
        // This depends on onCreate having already passed the arguments to the view model.
        val collections = badgesViewModel.getSortedCollections()
        adapter = BadgeCollectionAdapter(hostActivity, collections, this)
        // If the layout has no view with recycler_view, both calls are skipped and no list
        // appears, without an error.
        view.findViewById<RecyclerView>(ViewIds.recycler_view)?.layoutManager =
            LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false)
        view.findViewById<RecyclerView>(ViewIds.recycler_view)?.adapter = adapter
    }

    companion object
}
